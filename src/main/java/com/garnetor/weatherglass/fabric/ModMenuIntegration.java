package com.garnetor.weatherglass.fabric;

import com.garnetor.weatherglass.WeatherGlassConfigScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/**
 * Opens the config screen from Mod Menu's config button.
 */
public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The constructor takes the parent screen, matching the factory's single argument.
        return WeatherGlassConfigScreen::new;
    }
}
