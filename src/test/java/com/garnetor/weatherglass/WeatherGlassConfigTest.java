/*
 * Checks how WeatherGlassConfig reads and writes config/weatherglass.properties. load writes the
 * given text, or no file at all, and clears the cached instance so get() reads the file again. The
 * tests cover a missing file written with defaults, old shared keys moved to the new ones, and
 * clamping or defaults for bad values. saved reads the file back as Properties so values are
 * compared by key.
 */
package com.garnetor.weatherglass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class WeatherGlassConfigTest {
    private static final Path FILE = Path.of("config", "weatherglass.properties");

    /** Loads the config afresh from the file, as on a new start of the game. */
    private static WeatherGlassConfig load(String file) throws Exception {
        // The folder may be gone after Games.start, so it is created before the file is written.
        Files.createDirectories(FILE.getParent());
        Files.deleteIfExists(FILE);
        if (file != null) {
            Files.writeString(FILE, file);
        }
        // Clears the private static cached config so get() loads from the file again, as a new
        // game start would.
        Field instance = WeatherGlassConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return WeatherGlassConfig.get();
    }

    private static Properties saved() throws Exception {
        Properties props = new Properties();
        try (Reader reader = Files.newBufferedReader(FILE)) {
            props.load(reader);
        }
        return props;
    }

    @Test
    void missingFileIsWrittenWithTheDefaultsAndItsComment() throws Exception {
        WeatherGlassConfig config = load(null);
        assertEquals(WeatherGlassConfig.NORMAL, config.rainAmount);
        assertEquals(64, config.rainPixels);
        assertEquals(32, config.snowPixels);
        Properties saved = saved();
        assertEquals("2", saved.getProperty("rain_amount"));
        assertEquals("0", saved.getProperty("rain_style"));
        assertEquals("64", saved.getProperty("rain_pixels"));
        assertEquals("2", saved.getProperty("snow_amount"));
        assertEquals("32", saved.getProperty("snow_pixels"));
        assertEquals("true", saved.getProperty("inside_frost"));
        assertEquals("true", saved.getProperty("breath"));
        // The file opens with a comment line, which Properties marks with "#".
        assertTrue(Files.readString(FILE).startsWith("#Weather Glass. rain_amount / snow_amount: 0 off"));
    }

    @Test
    void oldSharedKeysAreMigratedAndTheFileRewrittenInTheNewOnes() throws Exception {
        // Old keys: amount 1 becomes rain Light, style 1 becomes streaks, and snow=false becomes
        // snow Off.
        WeatherGlassConfig config = load("amount=1\nstyle=1\nsnow=false\n");
        assertEquals(WeatherGlassConfig.LIGHT, config.rainAmount);
        assertEquals(WeatherGlassConfig.STYLE_STREAKS, config.rainStyle);
        assertEquals(WeatherGlassConfig.OFF, config.snowAmount);
        assertFalse(config.snowOn());
        Properties saved = saved();
        assertEquals("1", saved.getProperty("rain_amount"));
        assertEquals("1", saved.getProperty("rain_style"));
        assertEquals("0", saved.getProperty("snow_amount"));
        assertFalse(saved.containsKey("amount"));
        assertFalse(saved.containsKey("snow"));
    }

    @Test
    void outOfRangeValuesAreClampedAndBadNumbersFallBackToTheDefault() throws Exception {
        // 9 clamps to HEAVY and -3 to STYLE_DROPS. 48 comes back as 32 and 100 as 64. "x" is not a
        // number, so snow falls back to NORMAL.
        String file = "rain_amount=9\nrain_style=-3\nrain_pixels=48\nsnow_amount=x\nsnow_pixels=100\n";
        WeatherGlassConfig config = load(file);
        assertEquals(WeatherGlassConfig.HEAVY, config.rainAmount);
        assertEquals(WeatherGlassConfig.STYLE_DROPS, config.rainStyle);
        assertEquals(32, config.rainPixels);
        assertEquals(WeatherGlassConfig.NORMAL, config.snowAmount);
        assertEquals(64, config.snowPixels);
        // A file already in the new keys is not rewritten on load.
        assertEquals(file, Files.readString(FILE));
    }
}
