/*
 * Starts a game with the neoforge loader and checks what the mod constructor set up. The config
 * file must be written with its defaults. Glass and every stained glass pane must get
 * NeoGlassModel while a fence does not. The film tick must advance once per game tick in a joined
 * world. The config screen the mod list offers must open over the current screen and return to it.
 */
package com.garnetor.weatherglass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.garnetor.weatherglass.client.FilmSprites;
import com.garnetor.weatherglass.neoforge.NeoGlassModel;

import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.main.Main;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class NeoForgeStartTest {
    @Test
    void modConstructorLoadsConfigWrapsGlassTicksTheFilmsAndOffersTheConfigScreen() throws Exception {
        Main game = Games.start("neoforge");

        // The config folder was deleted by Games.start, so this is the file written on load with
        // the default snow amount of 2.
        assertTrue(Files.readString(Path.of("config", "weatherglass.properties")).contains("snow_amount=2"));
        ModelManager models = game.minecraft.getModelManager();
        // One block per stained glass colour, each checked in its default state.
        for (var glass : Blocks.STAINED_GLASS_PANE.asList()) {
            assertInstanceOf(NeoGlassModel.class, models.model(glass.defaultBlockState()));
        }
        assertInstanceOf(NeoGlassModel.class, models.model(Blocks.GLASS.defaultBlockState()));
        assertFalse(models.model(Blocks.OAK_FENCE.defaultBlockState()) instanceof NeoGlassModel);

        Games.world(game, Biomes.PLAINS);
        // The tick counter is static and shared with other tests, so only the step of one is
        // checked.
        int ticks = FilmSprites.ticks;
        game.tick();
        assertEquals(ticks + 1, FilmSprites.ticks);

        // The mod list's config button: the screen over the current one, Cancel returns to it.
        game.minecraft.gui.setScreen(new TitleScreen());
        assertInstanceOf(WeatherGlassConfigScreen.class, game.openConfigScreen());
        // The last child is pressed as Cancel; the title screen coming back shows that it returns
        // to the screen underneath.
        game.minecraft.gui.screen().children().getLast().onPress();
        assertInstanceOf(TitleScreen.class, game.minecraft.gui.screen());
    }
}
