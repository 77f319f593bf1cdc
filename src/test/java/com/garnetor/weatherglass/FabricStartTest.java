/*
 * Starts a game with the fabric loader and checks what its client entrypoint set up. The config
 * file must be written with its defaults. Glass panes and tinted glass must get WeatherGlassModel
 * while stone does not. The film tick must advance once per game tick in a joined world. The biome
 * used for meshing must be the level's own biome object.
 */
package com.garnetor.weatherglass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.garnetor.weatherglass.client.FilmSprites;
import com.garnetor.weatherglass.client.RainExposure;
import com.garnetor.weatherglass.fabric.WeatherGlassModel;

import net.minecraft.client.main.Main;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class FabricStartTest {
    @Test
    void clientEntrypointLoadsConfigWrapsGlassAndTicksTheFilms() throws Exception {
        Main game = Games.start("fabric");

        // Games.start deleted the config folder, so this file was written on load with the default
        // rain amount of 2.
        assertTrue(Files.readString(Path.of("config", "weatherglass.properties")).contains("rain_amount=2"));
        ModelManager models = game.minecraft.getModelManager();
        // Every state of the pane is checked, since a pane has one state for each combination of
        // joined arms.
        for (BlockState glass : Blocks.GLASS_PANE.possibleStates()) {
            assertInstanceOf(WeatherGlassModel.class, models.model(glass));
        }
        assertInstanceOf(WeatherGlassModel.class, models.model(Blocks.TINTED_GLASS.defaultBlockState()));
        assertFalse(models.model(Blocks.STONE.defaultBlockState()) instanceof WeatherGlassModel);

        Games.world(game, Biomes.SNOWY_PLAINS);
        // FilmSprites.ticks is static and keeps counting across tests, so only the step of one is
        // asserted.
        int ticks = FilmSprites.ticks;
        game.tick();
        assertEquals(ticks + 1, FilmSprites.ticks);
        // Meshing takes the biome from Fabric's biome access on the view.
        BlockPos pos = new BlockPos(0, 1, 0);
        // assertSame demands the very same Biome object, not just an equal one.
        assertSame(game.minecraft.level.getBiome(pos).value(), RainExposure.meshBiomes.at(game.minecraft.level, pos));
    }
}
