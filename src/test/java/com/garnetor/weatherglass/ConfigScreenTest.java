/*
 * Drives the Weather Glass config screen by pressing its child widgets by index. Each test then
 * checks the live config, the saved properties file, the screen that comes back, or whether chunk
 * meshes were rebuilt. One fabric game is started for all tests, so config values and the joined
 * world carry over from test to test. For that reason each test sets the fields it depends on
 * before opening the screen. open puts a title screen up first so that Done and Cancel have a
 * screen to return to.
 */
package com.garnetor.weatherglass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biomes;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigScreenTest {
    /**
     * Positions in the screen's children list, in the order the screen adds its buttons; if the
     * screen adds them in another order, these indices must change with it.
     */
    private static final int RAIN = 0, STYLE = 1, RAIN_PIXELS = 2, SNOW = 3, SNOW_PIXELS = 4, INSIDE_FROST = 5, BREATH = 6,
            DONE = 7, CANCEL = 8;

    private static Main game;

    @BeforeAll
    static void start() throws Exception {
        game = Games.start("fabric");
    }

    /** Opens the screen from Mod Menu's config button over the title screen. */
    private static List<AbstractWidget> open() {
        game.minecraft.gui.setScreen(new TitleScreen());
        Screen screen = game.openConfigScreen();
        assertInstanceOf(WeatherGlassConfigScreen.class, screen);
        return screen.children();
    }

    /** Presses the button and tells whether the chunks were meshed again on the next tick. */
    private static boolean remeshes(List<AbstractWidget> widgets, int button) {
        // The count is taken before the press, so a rise after the next tick is due to this press
        // and not to earlier changes.
        int meshed = game.minecraft.levelExtractor.meshedSections();
        widgets.get(button).onPress();
        // The rebuild shows up only after a tick, so without it every call would report false.
        game.tick();
        return game.minecraft.levelExtractor.meshedSections() > meshed;
    }

    @Test
    void modMenuOpensTheScreenWhoseButtonsCycleTheLiveConfigAndDoneSavesAndReturns() throws Exception {
        // Starting from Normal makes the sequence of cycled values predictable, whatever an
        // earlier test left behind.
        WeatherGlassConfig.get().rainAmount = WeatherGlassConfig.NORMAL;
        List<AbstractWidget> widgets = open();
        assertEquals("Rain: Normal", widgets.get(RAIN).getMessage().getString());
        List<Integer> amounts = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            widgets.get(RAIN).onPress();
            amounts.add(WeatherGlassConfig.get().rainAmount);
        }
        // From Normal (2) the presses give 3, then wrap to 0, then 1 and 2: the value goes up by
        // one and wraps after 3, so four presses return to the start.
        assertEquals(List.of(3, 0, 1, 2), amounts);
        // One snow press; the file check below expects snow_amount=3, one step above the default
        // Normal (2).
        widgets.get(SNOW).onPress();
        widgets.get(DONE).onPress();
        assertInstanceOf(TitleScreen.class, game.minecraft.gui.screen());
        assertTrue(Files.readString(Path.of("config", "weatherglass.properties")).contains("snow_amount=3"));
    }

    @Test
    void onlyChangesTheMeshesDependOnRebuildTheChunks() {
        Games.world(game, Biomes.PLAINS);
        Scene.window(0);
        // Snow at Normal and rain at Light give every press below a known starting point.
        WeatherGlassConfig.get().snowAmount = WeatherGlassConfig.NORMAL;
        WeatherGlassConfig.get().rainAmount = WeatherGlassConfig.LIGHT;
        List<AbstractWidget> widgets = open();
        // This tick lets the meshing from opening the world and screen settle, so the counts taken
        // in remeshes start from rest.
        game.tick();
        // Style and breath leave the meshes alone. Both pixel sizes and inside frost rebuild them.
        // Snow going from Normal to Heavy keeps snow on, so it does not rebuild.
        assertEquals(List.of(false, false, true, true, true, false),
                List.of(remeshes(widgets, STYLE), remeshes(widgets, BREATH), remeshes(widgets, RAIN_PIXELS),
                        remeshes(widgets, SNOW_PIXELS), remeshes(widgets, INSIDE_FROST),
                        remeshes(widgets, SNOW) /* normal to heavy: still on */));
        // Rain starts at Light (1): the first two presses go to Normal and Heavy with no rebuild,
        // and the third goes from Heavy to Off, which rebuilds.
        assertEquals(List.of(false, false, true), List.of(remeshes(widgets, RAIN), remeshes(widgets, RAIN),
                remeshes(widgets, RAIN) /* heavy to off */));
        // Cancel puts back everything changed above, so later tests see the values from before.
        widgets.get(CANCEL).onPress();
    }

    @Test
    void cancelPutsEverySettingBackAndDoneClampsWhatItSaves() throws Exception {
        WeatherGlassConfig config = WeatherGlassConfig.get();
        // Snapshot of the seven settings that the buttons RAIN to BREATH cycle.
        List<Object> before = List.of(config.rainAmount, config.rainStyle, config.rainPixels, config.snowAmount,
                config.snowPixels, config.insideFrost, config.breath);
        List<AbstractWidget> widgets = open();
        // Presses each setting button once, so every setting is moved before Cancel has to undo
        // it.
        for (int button = RAIN; button <= BREATH; button++) {
            widgets.get(button).onPress();
        }
        widgets.get(CANCEL).onPress();
        assertEquals(before, List.of(config.rainAmount, config.rainStyle, config.rainPixels, config.snowAmount,
                config.snowPixels, config.insideFrost, config.breath));
        assertInstanceOf(TitleScreen.class, game.minecraft.gui.screen());

        widgets = open();
        // The value is set directly, not through a button; pressing Done brings it back to 32, and
        // that clamped value is what the file holds.
        config.rainPixels = 48;
        widgets.get(DONE).onPress();
        assertEquals(32, config.rainPixels);
        assertTrue(Files.readString(Path.of("config", "weatherglass.properties")).contains("rain_pixels=32"));
    }

    @Test
    void thePreviewsFollowTheirEffectsPixels() {
        // Opening the screen creates its previews; the pixel settings change only afterwards, so
        // the tick below has to resize the preview films.
        open();
        WeatherGlassConfig.get().rainPixels = 64;
        WeatherGlassConfig.get().snowPixels = 32;
        game.tick();
        // The open screen's rain and snow previews, each a tile of 2 x 2 blocks.
        assertEquals(List.of(128, 64), filmSizes());
        // Swapping the settings swaps the widths: 32 × 2 = 64 for rain and 64 × 2 = 128 for snow.
        WeatherGlassConfig.get().rainPixels = 32;
        WeatherGlassConfig.get().snowPixels = 64;
        game.tick();
        assertEquals(List.of(64, 128), filmSizes());
    }

    /** The sizes of the registered preview films: closed previews release theirs, so the open screen's. */
    private static List<Integer> filmSizes() {
        List<Integer> sizes = new ArrayList<>();
        // Probes preview ids 1 to 99 in order and skips ids with no texture, so the list follows
        // id order; the expected lists show rain's preview numbered before snow's.
        for (int preview = 1; preview < 100; preview++) {
            DynamicTexture film = game.minecraft.getTextureManager()
                    .getTexture(Identifier.fromNamespaceAndPath("weatherglass", "preview/film_" + preview));
            if (film != null) {
                sizes.add(film.getPixels().getWidth());
            }
        }
        return sizes;
    }
}
