/*
 * Holds the mod identifier, which names the config file, and the shared logger.
 */
package com.garnetor.weatherglass;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WeatherGlass {
    public static final String MOD_ID = "weatherglass";
    public static final Logger LOG = LoggerFactory.getLogger(MOD_ID);

    private WeatherGlass() {
    }
}
