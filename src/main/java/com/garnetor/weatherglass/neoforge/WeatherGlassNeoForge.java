/*
 * Client-only mod entry point that hooks the weather film overlays into NeoForge. The constructor
 * registers a model-baking listener, a per-tick sprite update and the config screen. It adds a
 * second tick hook when the autotest property is set. When baked models are modified,
 * wrapGlassModels bakes every film sprite array once and builds one shared sprite-to-material map.
 * It then swaps each glass block state's model for a NeoGlassModel that shares both.
 */
package com.garnetor.weatherglass.neoforge;

import com.garnetor.weatherglass.WeatherGlassConfig;
import com.garnetor.weatherglass.WeatherGlassConfigScreen;
import com.garnetor.weatherglass.client.BreathFog;
import com.garnetor.weatherglass.client.FilmLayout;
import com.garnetor.weatherglass.client.FilmSprites;
import com.garnetor.weatherglass.client.FrostPattern;
import com.garnetor.weatherglass.client.GlassBlocks;
import com.garnetor.weatherglass.dev.WeatherGlassAutoTest;
import com.mojang.blaze3d.platform.Transparency;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.MaterialBaker;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "weatherglass", dist = Dist.CLIENT)
public final class WeatherGlassNeoForge {

    public WeatherGlassNeoForge(IEventBus modBus, ModContainer container) {
        WeatherGlassConfig.get(); // load the config up front
        // The listener's event type, ModifyBakingResult, is taken from the method's parameter; it
        // is added to the mod bus.
        modBus.addListener(WeatherGlassNeoForge::wrapGlassModels);
        // Film sprites are updated after every client tick on the game event bus.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) ->
                FilmSprites.tick(Minecraft.getInstance()));
        // The factory receives the parent screen, which the config screen is built around.
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (mod, parent) -> new WeatherGlassConfigScreen(parent));
        // Boolean.getBoolean is true only when the JVM system property weatherglass.autotest
        // equals "true", ignoring case. Only then does the autotest start and get its own
        // post-tick hook.
        if (Boolean.getBoolean("weatherglass.autotest")) {
            WeatherGlassAutoTest.start();
            NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) ->
                    WeatherGlassAutoTest.tick(Minecraft.getInstance()));
        }
    }

    /** Wraps every glass state model with the weather film overlays. */
    private static void wrapGlassModels(ModelEvent.ModifyBakingResult event) {
        // Every film sprite is requested from this baker during the same baking pass.
        MaterialBaker sprites = event.getMaterialBaker();
        // Ten arrays: rain and snow use FilmSprites.COUNT entries, both frost kinds use
        // FrostPattern.MASKS, and breath uses BreathFog.SLOTS, each at sizes 32 and 64. Their
        // order must match the Films constructor.
        FilmLayout.Films films = new FilmLayout.Films(
                bake(sprites, FilmSprites.COUNT, i -> FilmSprites.rainId(32, i)),
                bake(sprites, FilmSprites.COUNT, i -> FilmSprites.rainId(64, i)),
                bake(sprites, FilmSprites.COUNT, i -> FilmSprites.snowId(32, i)),
                bake(sprites, FilmSprites.COUNT, i -> FilmSprites.snowId(64, i)),
                bake(sprites, FrostPattern.MASKS, i -> FilmSprites.frostId(32, i)),
                bake(sprites, FrostPattern.MASKS, i -> FilmSprites.frostId(64, i)),
                bake(sprites, FrostPattern.MASKS, i -> FilmSprites.insideFrostId(32, i)),
                bake(sprites, FrostPattern.MASKS, i -> FilmSprites.insideFrostId(64, i)),
                bake(sprites, BreathFog.SLOTS, i -> FilmSprites.breathId(32, i)),
                bake(sprites, BreathFog.SLOTS, i -> FilmSprites.breathId(64, i)));
        Map<Material.Baked, BakedQuad.MaterialInfo> infos = new HashMap<>();
        // Walks every array from films.all(), so each baked film sprite gets an entry marked
        // translucent.
        for (Material.Baked[] kind : films.all()) {
            for (Material.Baked film : kind) {
                infos.put(film, BakedQuad.MaterialInfo.of(film, Transparency.TRANSLUCENT, -1, null, 0));
            }
        }
        // Non-glass states keep their model. Each glass state gets its own NeoGlassModel, but all
        // of them share the same films and infos.
        event.getBakingResult().blockStateModels().replaceAll((state, model) -> GlassBlocks.is(state)
                ? new NeoGlassModel(model, GlassBlocks.isPane(state), films, infos)
                : model);
    }

    /**
     * Returns count baked materials, where entry i is built from id.apply(i); a count of 0 gives
     * an empty array.
     */
    private static Material.Baked[] bake(MaterialBaker sprites, int count, IntFunction<Identifier> id) {
        Material.Baked[] baked = new Material.Baked[count];
        for (int i = 0; i < count; i++) {
            // Each material is requested with its identifier and a supplier of the label
            // "weatherglass film".
            baked[i] = sprites.get(new Material(id.apply(i), true), () -> "weatherglass film");
        }
        return baked;
    }
}
