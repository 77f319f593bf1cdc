/*
 * Runs the game through Games.start with the weatherglass.autotest system property set and
 * standard error captured, then checks the log the run wrote. The game must stop by itself within
 * 20000 ticks. It must log the film count, positive drop and runner counts after 30 s of rain and
 * zero drops 33 s after it, and leave 19 autotest_ screenshots.
 */
package com.garnetor.weatherglass.dev;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.garnetor.weatherglass.Games;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

class WeatherGlassAutoTestTest {
    @Test
    void rainScenarioBuildsTheHouseCountsItsFilmsAndDropsTakesItsShotsAndStops() throws Exception {
        System.setProperty("weatherglass.autotest", "true");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // Standard error goes to an autoflushing stream over a byte buffer so the log can be
        // searched afterwards; the finally restores the old stream even if start or run throws.
        System.setErr(new PrintStream(log, true));
        Main game;
        try {
            game = Games.start("fabric");
            game.run(20000);
        } finally {
            System.setErr(err);
        }
        String text = log.toString();
        // false means stop was called during the run rather than the game still running when the
        // 20000 ticks ran out; each assertion passes the whole log as its message, so a failure
        // prints it.
        assertFalse(game.minecraft.isRunning(), text);

        // 16 sides of the four windows before the canopies are built, 12 after: they shelter two of them.
        assertTrue(text.contains("[AUTOTEST] films emitted 28 "), text);
        // Group 1 and group 2 are the two counts logged after 30 s of rain, and both must be above
        // zero.
        Matcher rain = Pattern.compile("after 30 s of rain: (\\d+), running (\\d+)").matcher(text);
        assertTrue(rain.find(), text);
        assertTrue(Integer.parseInt(rain.group(1)) > 0 && Integer.parseInt(rain.group(2)) > 0, rain.group());
        assertTrue(text.contains("[AUTOTEST] on the glass 33 s after the rain: 0"), text);

        // Files.list holds the directory open until its stream is closed, hence the
        // try-with-resources; the path is relative to the working directory.
        try (var shots = Files.list(Path.of("screenshots"))) {
            assertEquals(19, shots.filter(shot -> shot.getFileName().toString().startsWith("autotest_")).count());
        }
        assertTrue(text.contains("screenshot Saved screenshot as autotest_rain64_out_glass.png"), text);
    }
}
