/*
 * Sets up the client. It loads the config, installs the biome lookup used while meshing, registers
 * the glass model plugin and a sprite update on every client tick. When the system property asks
 * for it, it also starts the autotest and ticks it at the end of each client tick.
 */
package com.garnetor.weatherglass.fabric;

import com.garnetor.weatherglass.WeatherGlassConfig;
import com.garnetor.weatherglass.client.FilmSprites;
import com.garnetor.weatherglass.client.RainExposure;
import com.garnetor.weatherglass.dev.WeatherGlassAutoTest;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;

public final class WeatherGlassFabric implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Load the config up front.
        WeatherGlassConfig.get();

        // Biome lookup for meshing, through Fabric's biome access on the render view.
        RainExposure.meshBiomes =
                (level, pos) -> level.hasBiomes() ? level.getBiomeFabric(pos).value() : null;

        // The plugin has to be registered here so the glass models are wrapped when models are
        // baked.
        ModelLoadingPlugin.register(new GlassModels());
        ClientTickEvents.END_CLIENT_TICK.register(client -> FilmSprites.tick(client));

        // Boolean.getBoolean is true only when the JVM property holds "true", ignoring case, for
        // example -Dweatherglass.autotest=true.
        if (Boolean.getBoolean("weatherglass.autotest")) {
            WeatherGlassAutoTest.start();
            ClientTickEvents.END_CLIENT_TICK.register(client -> WeatherGlassAutoTest.tick(client));
        }
    }
}
