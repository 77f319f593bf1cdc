/*
 * Emits the wrapped model's quads, then asks FilmLayout for the film pieces of this block and
 * emits each of their quads. For every film quad it copies four vertices from a flat float array
 * and applies fixed material settings. Both flag queries report the translucent flag on top of the
 * wrapped model's flags.
 */
package com.garnetor.weatherglass.fabric;

import com.garnetor.weatherglass.client.FilmLayout;

import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.model.loading.v1.wrapper.WrapperBlockStateModel;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The wrapped model draws the glass itself; this adds the film quads on top, on the translucent layer.
 */
public final class WeatherGlassModel extends WrapperBlockStateModel {
    /**
     * Passed to FilmLayout both when collecting the pieces and when shaping their quads.
     */
    private final boolean pane;
    private final FilmLayout.Films films;

    public WeatherGlassModel(BlockStateModel wrapped, boolean pane, FilmLayout.Films films) {
        super(wrapped);
        this.pane = pane;
        this.films = films;
    }

    @Override
    public void emitQuads(QuadEmitter emitter, BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random,
                          Predicate<@Nullable Direction> cullTest) {
        // The glass first, then the films over it.
        super.emitQuads(emitter, level, pos, state, random, cullTest);
        // collect reports each film piece with its side, plane, extent, material and gap. quads
        // turns one piece into quads and hands back each quad's vertex data, its face and its cull
        // face.
        FilmLayout.collect(level, pos, state, pane, cullTest, films, (side, plane, from, to, film, gap) ->
                FilmLayout.quads(side, plane, from, to, gap, pane, (quad, face, cull) -> {
                    // Each vertex is five floats: x, y, z, u, v.
                    for (int i = 0; i < 4; i++) {
                        // Vertex i starts at index i * 5, so vertex 2 reads quad[10] to quad[14].
                        emitter.pos(i, quad[i * 5], quad[i * 5 + 1], quad[i * 5 + 2]);
                        emitter.uv(i, quad[i * 5 + 3], quad[i * 5 + 4]);
                    }
                    // Runs only after all four vertices are set, because emit commits whatever the
                    // emitter currently holds.
                    finish(emitter, film, face, cull);
                }));
    }

    private static void finish(QuadEmitter emitter, Material.Baked film, Direction face, @Nullable Direction cull) {
        emitter.nominalFace(face);
        emitter.cullFace(cull);
        // Normalized UVs are taken as 0 to 1 within the film sprite and remapped onto its place in
        // the atlas.
        emitter.materialBake(film, QuadEmitter.BAKE_NORMALIZED);
        // -1 has all bits set, meaning opaque white, so the texture colours pass through
        // unchanged, and tint index -1 turns off tinting.
        emitter.color(-1, -1, -1, -1);
        emitter.tintIndex(-1);
        // Films always go to the translucent layer, whatever layer the glass itself uses.
        emitter.chunkLayer(ChunkSectionLayer.TRANSLUCENT);
        emitter.ambientOcclusion(TriState.FALSE);
        emitter.emissive(false);
        emitter.emit();
    }

    /** No geometry key, so the quads aren't cached per state. */
    public @Nullable Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
        return null;
    }

    /** Material flag this model adds to the wrapped model's flags. */
    private static final int TRANSLUCENT = 1;

    @Override
    public int materialFlags() {
        // The OR keeps every flag of the wrapped model and adds bit 1, so
        // hasMaterialFlag(TRANSLUCENT) is always true.
        return super.materialFlags() | TRANSLUCENT;
    }

    @Override
    public int materialFlags(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random) {
        return super.materialFlags(level, pos, state, random) | TRANSLUCENT;
    }

    /**
     * True when the flag shares any bit with the model's flags, so a mask of several flags matches
     * if just one of them is set.
     */
    public boolean hasMaterialFlag(int flag) {
        return (this.materialFlags() & flag) != 0;
    }

    public boolean hasMaterialFlag(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, int flag) {
        return (this.materialFlags(level, pos, state, random) & flag) != 0;
    }
}
