package com.garnetor.weatherglass;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/**
 * Registers the Weather Glass config screen with Mod Menu.
 */
public class ModMenuIntegration implements ModMenuApi {
    /**
     * The config screen's constructor takes the parent screen, so it can serve as the factory
     * directly.
     */
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return WeatherGlassConfigScreen::new;
    }
}
