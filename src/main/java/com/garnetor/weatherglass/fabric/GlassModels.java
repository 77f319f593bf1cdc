/*
 * Registers a hook that runs after each block state model is baked and replaces the model of each
 * glass state with a WeatherGlassModel, passing whether the state is a pane and a shared set of
 * film materials; other states come back unchanged. The film materials cover rain, snow, outside
 * frost, inside frost and breath, each at widths 32 and 64. They are baked from the current
 * material baker and cached until a different baker instance shows up. Both cache fields are read
 * and written only inside one synchronized method.
 */
package com.garnetor.weatherglass.fabric;

import com.garnetor.weatherglass.client.BreathFog;
import com.garnetor.weatherglass.client.FilmLayout;
import com.garnetor.weatherglass.client.FilmSprites;
import com.garnetor.weatherglass.client.FrostPattern;
import com.garnetor.weatherglass.client.GlassBlocks;

import java.util.function.IntFunction;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.MaterialBaker;
import net.minecraft.resources.Identifier;

/**
 * Wraps the baked model of each glass block state so that it also emits the weather films.
 */
public final class GlassModels implements ModelLoadingPlugin {
    /**
     * The baker the cached films came from. It is compared by identity, so any new baker instance
     * causes a full re-bake. It starts null.
     */
    private MaterialBaker bakerOfFilms;

    /**
     * The ten arrays last baked, shared by every model wrapped while the same baker is in use.
     */
    private FilmLayout.Films films;

    @Override
    public void initialize(ModelLoadingPlugin.Context context) {
        context.modifyBlockModelAfterBake().register((model, ctx) -> wrap(model, ctx));
    }

    private BlockStateModel wrap(BlockStateModel model, ModelModifier.AfterBakeBlock.Context ctx) {
        // Non-glass states keep their baked model as it is.
        if (!GlassBlocks.is(ctx.state())) {
            return model;
        }
        return new WeatherGlassModel(model, GlassBlocks.isPane(ctx.state()), films(ctx.baker().materials()));
    }

    /** Bakes the film materials again whenever the baker changes. */
    private synchronized FilmLayout.Films films(MaterialBaker materials) {
        // The baker is recorded only after all ten arrays are baked, so a bake that throws leaves
        // the old baker recorded, and the next call tries again.
        if (materials != bakerOfFilms) {
            films = new FilmLayout.Films(
                    bake(materials, FilmSprites.COUNT, i -> FilmSprites.rainId(32, i)),
                    bake(materials, FilmSprites.COUNT, i -> FilmSprites.rainId(64, i)),
                    bake(materials, FilmSprites.COUNT, i -> FilmSprites.snowId(32, i)),
                    bake(materials, FilmSprites.COUNT, i -> FilmSprites.snowId(64, i)),
                    bake(materials, FrostPattern.MASKS, i -> FilmSprites.frostId(32, i)),
                    bake(materials, FrostPattern.MASKS, i -> FilmSprites.frostId(64, i)),
                    bake(materials, FrostPattern.MASKS, i -> FilmSprites.insideFrostId(32, i)),
                    bake(materials, FrostPattern.MASKS, i -> FilmSprites.insideFrostId(64, i)),
                    bake(materials, BreathFog.SLOTS, i -> FilmSprites.breathId(32, i)),
                    bake(materials, BreathFog.SLOTS, i -> FilmSprites.breathId(64, i)));
            bakerOfFilms = materials;
        }
        return films;
    }

    /**
     * Resolves count materials, named by applying naming to the indices 0 to count - 1, into an
     * array in the same order. A count of 0 gives an empty array.
     */
    private static Material.Baked[] bake(MaterialBaker materials, int count, IntFunction<Identifier> naming) {
        Material.Baked[] baked = new Material.Baked[count];
        for (int i = 0; i < count; i++) {
            baked[i] = materials.get(new Material(naming.apply(i), true), () -> "weatherglass film");
        }
        return baked;
    }
}
