/*
 * Keeps the rain and snow settings in one process-wide instance that get() builds lazily on first
 * use, reading it from config/weatherglass.properties. Other code reads and writes the public
 * volatile fields directly. load() reads the file, falls back from the per-effect keys to older
 * shared keys, clamps every value and rewrites the file when it is in the old format. When the
 * file is missing, load() writes the defaults out instead. factor() turns an amount level into a
 * multiplier, and save() writes every field back with a header that explains the keys.
 */
package com.garnetor.weatherglass;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public final class WeatherGlassConfig {
    /* off / light / normal / heavy — one knob per effect; 0 switches that effect off */
    public static final int OFF = 0;
    public static final int LIGHT = 1;
    public static final int NORMAL = 2;
    public static final int HEAVY = 3;

    /**
     * Rain styles; clampAll keeps rainStyle between these two values.
     */
    public static final int STYLE_DROPS = 0;
    public static final int STYLE_STREAKS = 1;

    /**
     * A relative path, so it resolves against the working directory of the process.
     */
    private static final Path FILE = Path.of("config", WeatherGlass.MOD_ID + ".properties");
    /**
     * Volatile so get() can read it without locking once it has been published.
     */
    private static volatile WeatherGlassConfig instance;

    public volatile int rainAmount = NORMAL;
    public volatile int rainStyle = STYLE_DROPS;
    /**
     * Pixels per block; clampAll snaps this and snowPixels to 32 or 64.
     */
    public volatile int rainPixels = 64;
    public volatile int snowAmount = NORMAL;
    public volatile int snowPixels = 32;
    /** Whether frost also grows on the inside of windows. */
    public volatile boolean insideFrost = true;
    /** Whether breathing on cold glass fogs it a little. */
    public volatile boolean breath = true;

    private WeatherGlassConfig() {
    }

    public static WeatherGlassConfig get() {
        // Reads the volatile field once into a local. The check is repeated inside the lock so
        // that two threads racing on the first call load, and possibly save, only once.
        WeatherGlassConfig config = instance;
        if (config == null) {
            synchronized (WeatherGlassConfig.class) {
                config = instance;
                if (config == null) {
                    config = load();
                    instance = config;
                }
            }
        }
        return config;
    }

    public boolean rainOn() {
        return this.rainAmount != OFF;
    }

    public boolean snowOn() {
        return this.snowAmount != OFF;
    }

    /** Whether any effect is enabled. */
    public boolean enabled() {
        return rainOn() || snowOn();
    }

    /** Amount factor for the rain effect (0 = off). */
    public float rainFactor() {
        return factor(this.rainAmount);
    }

    /** Amount factor for the snow effect (0 = off). */
    public float snowFactor() {
        return factor(this.snowAmount);
    }

    /**
     * Any value that is not OFF, LIGHT or HEAVY maps to 1.0, NORMAL included; LIGHT gives 0.5,
     * which is half of NORMAL.
     */
    private static float factor(int amount) {
        return switch (amount) {
            case OFF -> 0.0f;
            case LIGHT -> 0.5f;
            case HEAVY -> 1.7f;
            default -> 1.0f;
        };
    }

    private static WeatherGlassConfig load() {
        WeatherGlassConfig config = new WeatherGlassConfig();
        if (Files.exists(FILE)) {
            Properties props = new Properties();
            try (Reader reader = Files.newBufferedReader(FILE)) {
                props.load(reader);
            } catch (IOException e) {
                // Returns the defaults without saving, so an unreadable file is not overwritten.
                WeatherGlass.LOG.warn("Could not read {}, using defaults", FILE, e);
                return config;
            }
            /* keep backwards compatibility with the old shared "amount"/"style" keys */
            config.rainAmount = parseInt(props, "rain_amount", parseInt(props, "amount", config.rainAmount));
            config.rainStyle = parseInt(props, "rain_style", parseInt(props, "style", config.rainStyle));
            config.rainPixels = parseInt(props, "rain_pixels", config.rainPixels);
            /* old configs had a "snow" on/off toggle; migrate it onto the snow amount */
            boolean oldSnow = Boolean.parseBoolean(props.getProperty("snow", "true").trim());
            config.snowAmount = parseInt(props, "snow_amount", oldSnow ? config.snowAmount : OFF);
            config.snowPixels = parseInt(props, "snow_pixels", config.snowPixels);
            // Any value other than "true" (case ignored) reads as false, and a missing key reads
            // as true.
            config.insideFrost = Boolean.parseBoolean(props.getProperty("inside_frost", "true").trim());
            config.breath = Boolean.parseBoolean(props.getProperty("breath", "true").trim());
            // Clamps before the save below, so out-of-range values are never written back.
            config.clampAll();
            // A file without rain_amount is in the old format. save() builds a fresh Properties
            // holding only the new keys, so rewriting drops the legacy ones.
            if (!props.containsKey("rain_amount")) {
                config.save(); /* migrate old config files to the per-effect format */
            }
        } else {
            config.save(); /* write the defaults out */
        }
        return config;
    }

    private static int parseInt(Properties props, String key, int fallback) {
        // A missing key goes through the fallback's string form, and a non-numeric value returns
        // the fallback. " 5 " trims to 5, which clampAll later caps at HEAVY (3).
        try {
            return Integer.parseInt(props.getProperty(key, Integer.toString(fallback)).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Clamps every field into its valid range. */
    public void clampAll() {
        this.rainAmount = Math.max(OFF, Math.min(HEAVY, this.rainAmount));
        this.rainStyle = Math.max(STYLE_DROPS, Math.min(STYLE_STREAKS, this.rainStyle));
        /* anything below 64 falls back to 32 */
        this.rainPixels = this.rainPixels >= 64 ? 64 : 32;
        this.snowAmount = Math.max(OFF, Math.min(HEAVY, this.snowAmount));
        this.snowPixels = this.snowPixels >= 64 ? 64 : 32;
    }

    public void save() {
        // Replaces the whole file with the current fields. I/O failures are only logged, so the
        // in-memory values stay in effect.
        Properties props = new Properties();
        props.setProperty("rain_amount", Integer.toString(this.rainAmount));
        props.setProperty("rain_style", Integer.toString(this.rainStyle));
        props.setProperty("rain_pixels", Integer.toString(this.rainPixels));
        props.setProperty("snow_amount", Integer.toString(this.snowAmount));
        props.setProperty("snow_pixels", Integer.toString(this.snowPixels));
        props.setProperty("inside_frost", Boolean.toString(this.insideFrost));
        props.setProperty("breath", Boolean.toString(this.breath));
        try {
            // Creates the config directory first in case it does not exist yet.
            Files.createDirectories(FILE.getParent());
            try (Writer writer = Files.newBufferedWriter(FILE)) {
                props.store(writer, "Weather Glass. rain_amount / snow_amount: 0 off, 1 light, " +
                        "2 normal, 3 heavy; rain_style: 0 drops, 1 streaks; rain_pixels / " +
                        "snow_pixels: 32 or 64 per block; inside_frost: frost on the inside of " +
                        "windows too; breath: breathing on cold glass fogs it a little");
            }
        } catch (IOException e) {
            WeatherGlass.LOG.warn("Could not write {}", FILE, e);
        }
    }
}
