/*
 * Unit checks on the rain, snow and frost pixel surfaces, each read back through painted, which
 * counts pixels whose alpha byte is non-zero in an RGBA array. The rain and snow tests run a wet
 * phase, with the first tick argument at 1, and then a dry phase at 0. They expect the counts and
 * painted pixels to return to zero. The frost test draws edge masks into one 32 by 32 buffer and
 * checks which rows got alpha.
 */
package com.garnetor.weatherglass.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnetor.weatherglass.WeatherGlassConfig;

import org.junit.jupiter.api.Test;

class SurfacesTest {
    /**
     * Counts pixels from index from up to, but not including, to. i starts on the alpha byte of
     * pixel from, which is offset 3 of its 4-byte group, and steps 4 to each later alpha byte; for
     * example, from = 31 * 32 = 992 starts at byte 3971.
     */
    private static int painted(byte[] rgba, int from, int to) {
        int painted = 0;
        for (int i = from * 4 + 3; i < to * 4; i += 4) {
            painted += rgba[i] != 0 ? 1 : 0;
        }
        return painted;
    }

    @Test
    void rainDropsLandMergeIntoRunnersAndDryOnceTheRainStops() {
        RainSurface rain = new RainSurface(RainSurface.Detail.PIXELS_32);
        int running = 0;
        for (int tick = 0; tick < 600; tick++) {
            rain.tick(1, 1, WeatherGlassConfig.STYLE_DROPS);
            // The peak is kept because the assertion is on whether runners appeared at any point
            // during the 600 ticks, not on the last tick alone.
            running = Math.max(running, rain.running());
        }
        assertTrue(rain.count() > 0);
        assertTrue(running > 0);
        for (int tick = 0; tick < 700; tick++) {
            rain.tick(0, 1, WeatherGlassConfig.STYLE_DROPS);
        }
        assertEquals(0, rain.count());
        for (int strip = 0; strip < RainSurface.STRIPS; strip++) {
            assertEquals(0, painted(rain.pixels(strip), 0, 32 * 32 * RainSurface.SLICES));
        }
        // Once everything has dried, a further tick with no rain is expected to return false.
        assertFalse(rain.tick(0, 1, WeatherGlassConfig.STYLE_DROPS));
    }

    @Test
    void snowfallStopsAtTheFlakeCapAndMeltsAfterwards() {
        SnowSurface snow = new SnowSurface(32);
        for (int tick = 0; tick < 1000; tick++) {
            snow.tick(1, 1);
        }
        // 8 * 140 = 1120 flakes: after 1000 wet ticks the count must sit exactly at this cap, not
        // above it.
        assertEquals(8 * 140, snow.count());
        for (int tick = 0; tick < 1300; tick++) {
            snow.tick(0, 1);
        }
        assertEquals(0, snow.count());
        // Only strip 0 is read, over 32 * 128 = 4096 pixels.
        assertEquals(0, painted(snow.pixels(0), 0, 32 * 128));
    }

    @Test
    void frostGrowsInFromTheOpenEdgesAndTheLedgeSitsOnTheBottomOne() {
        byte[] frost = new byte[32 * 32 * 4];
        // TOP with arguments 1, 1 must put alpha in row 0 (pixels 0 to 31) and none in row 31
        // (pixels 992 to 1023).
        FrostPattern.draw(frost, 32, FrostPattern.TOP, 1, 1);
        assertTrue(painted(frost, 0, 32) > 0);
        assertEquals(0, painted(frost, 31 * 32, 32 * 32));
        // Redrawn into the same buffer, so the top-half check also proves the earlier TOP frost
        // was replaced rather than added to: the 32 pixels of row 31 are all painted and rows 0 to
        // 15 are empty.
        FrostPattern.draw(frost, 32, FrostPattern.BOTTOM, 0, 1);
        assertEquals(32, painted(frost, 31 * 32, 32 * 32));
        assertEquals(0, painted(frost, 0, 16 * 32));
        // With both last arguments at 0, nothing is painted at all, even on the bottom edge that
        // filled a whole row before.
        FrostPattern.draw(frost, 32, FrostPattern.BOTTOM | FrostPattern.LEFT, 0, 0);
        assertEquals(0, painted(frost, 0, 32 * 32));
    }
}
