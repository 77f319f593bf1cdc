/*
 * Watches the film sprites painted into the block atlas over many game ticks. Under a rain command
 * the rain builds up. While paused it holds still, and in clear weather it dries to nothing. On a
 * neoforge game in a snowy biome, rain weather grows frost and fills the snow and inside-frost
 * frames. Games.painted counts non-transparent pixels at one mip level over all the ids that the
 * ids helper builds.
 */
package com.garnetor.weatherglass;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.IntStream;

import com.garnetor.weatherglass.client.FilmSprites;

import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.main.Main;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.biome.Biomes;

import org.junit.jupiter.api.Test;

class FilmSpritesTest {
    /**
     * Builds one id for each index from 0 to count - 1, which is how each test covers every frame
     * of a film.
     */
    private static Identifier[] ids(int count, java.util.function.IntFunction<Identifier> id) {
        return IntStream.range(0, count).mapToObj(id).toArray(Identifier[]::new);
    }

    @Test
    void rainIsPaintedIntoTheAtlasWithItsMipsFreezesWhenPausedAndDriesAfterwards() throws Exception {
        Main game = Games.start("fabric");
        Games.world(game, Biomes.PLAINS);
        Scene.window(0);
        Identifier[] rain = ids(FilmSprites.COUNT, i -> FilmSprites.rainId(64, i));
        game.minecraft.player.connection.sendCommand("weather rain");
        game.run(300);
        // Mip 2 is checked along with mip 0, so the smaller mips are painted as well as the base
        // level.
        assertTrue(Games.painted(0, rain) > 0);
        assertTrue(Games.painted(2, rain) > 0);

        // The pause screen stops the film tick, so both the counter and the first sprite's pixels
        // must stay exactly as they were over 40 ticks.
        game.minecraft.gui.setScreen(new PauseScreen());
        int ticks = FilmSprites.ticks;
        byte[] frozen = Games.sprite(rain[0], 0);
        game.run(40);
        assertEquals(ticks, FilmSprites.ticks);
        assertArrayEquals(frozen, Games.sprite(rain[0], 0));
        game.minecraft.gui.setScreen(null);

        game.minecraft.player.connection.sendCommand("weather clear");
        // After 1200 ticks of clear weather, mips 0 and 3 must both be fully transparent.
        game.run(1200);
        assertEquals(0, Games.painted(0, rain));
        assertEquals(0, Games.painted(3, rain));
    }

    @Test
    void snowSettlesOnTheSnowSpritesAndFrostGrowsOnTheFrostFrames() throws Exception {
        Main game = Games.start("neoforge");
        Games.world(game, Biomes.SNOWY_PLAINS);
        Scene.window(0);
        game.run(2);
        // The frost level and painted frost pixels are taken in clear weather, as the baseline for
        // the growth expected after 400 ticks of snowfall.
        float clearDay = FilmSprites.frost();
        int frostBefore = Games.painted(0, ids(16, i -> FilmSprites.frostId(32, i)));
        game.minecraft.player.connection.sendCommand("weather rain");
        game.run(400);
        assertTrue(FilmSprites.frost() > clearDay);
        assertTrue(Games.painted(0, ids(16, i -> FilmSprites.frostId(32, i))) > frostBefore);
        assertTrue(Games.painted(0, ids(16, i -> FilmSprites.insideFrostId(32, i))) > 0);
        assertTrue(Games.painted(0, ids(FilmSprites.COUNT, i -> FilmSprites.snowId(32, i))) > 0);
    }
}
