/*
 * Hooks Fabric model loading so that, after each block state's model bakes, glass states get their
 * model wrapped in a WeatherGlassModel. Other states pass through unchanged. All wrapped models
 * share one Films record of baked film sprites. That record is cached together with the material
 * baker that produced it, and the method that builds it is synchronized so concurrent bake
 * callbacks see one consistent pair.
 */
package com.garnetor.weatherglass.client;

import java.util.function.IntFunction;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.MaterialBaker;
import net.minecraft.resources.Identifier;

/**
 * Wraps the baked model of every glass block in a {@link WeatherGlassModel} that adds the weather films.
 *
 * <p>The film sprites are baked again only when the material baker instance changes.</p>
 */
public final class GlassModels implements ModelLoadingPlugin {
    /**
     * Null until the first glass model bakes, so the first call always builds the films.
     */
    private MaterialBaker bakerOfFilms;
    private WeatherGlassModel.Films films;

    @Override
    public void initialize(Context context) {
        context.modifyBlockModelAfterBake().register(this::wrap);
    }

    private BlockStateModel wrap(BlockStateModel model, ModelModifier.AfterBakeBlock.Context context) {
        if (!GlassBlocks.is(context.state())) {
            return model;
        }
        // The pane flag makes the wrapper place films along the pane's arms rather than on the
        // full-block faces.
        return new WeatherGlassModel(model, GlassBlocks.isPane(context.state()),
                films(context.baker().materials()));
    }

    /** Resolves the baked film sets, re-resolving them when the material baker changes. */
    private synchronized WeatherGlassModel.Films films(MaterialBaker materials) {
        if (materials != bakerOfFilms) {
            // Rain and snow sets hold FilmSprites.COUNT sprites indexed by strip; frost sets hold
            // FrostPattern.MASKS sprites indexed by window-edge mask.
            films = new WeatherGlassModel.Films(
                    bake(materials, FilmSprites.COUNT, i -> FilmSprites.rainId(32, i)),
                    bake(materials, FilmSprites.COUNT, i -> FilmSprites.rainId(64, i)),
                    bake(materials, FilmSprites.COUNT, i -> FilmSprites.snowId(32, i)),
                    bake(materials, FilmSprites.COUNT, i -> FilmSprites.snowId(64, i)),
                    bake(materials, FrostPattern.MASKS, i -> FilmSprites.frostId(32, i)),
                    bake(materials, FrostPattern.MASKS, i -> FilmSprites.frostId(64, i)),
                    bake(materials, FrostPattern.MASKS, i -> FilmSprites.insideFrostId(32, i)),
                    bake(materials, FrostPattern.MASKS, i -> FilmSprites.insideFrostId(64, i)));
            // Set only after every set bakes, so if a bake throws, the old films and baker stay
            // paired.
            bakerOfFilms = materials;
        }
        return films;
    }

    private static Material.Baked[] bake(MaterialBaker materials, int count, IntFunction<Identifier> ids) {
        Material.Baked[] baked = new Material.Baked[count];
        for (int i = 0; i < count; i++) {
            // For example, index 3 of the 64-pixel rain set resolves FilmSprites.rainId(64, 3).
            baked[i] = materials.get(new Material(ids.apply(i), true), () -> "weatherglass film");
        }
        return baked;
    }
}
