/*
 * Adds weather film overlay quads on top of a glass block's existing model. collectParts lets the
 * wrapped model add its own parts first. It then asks FilmLayout which film faces apply at this
 * position and turns each set of emitted vertices into a BakedQuad, using the sprite's material
 * info from the shared map. All of those quads are appended as one extra part. The info is taken
 * straight from the map, so the map must hold every film sprite; WeatherGlassNeoForge builds it
 * from all film arrays.
 */
package com.garnetor.weatherglass.neoforge;

import com.garnetor.weatherglass.client.FilmLayout;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.DelegateBlockStateModel;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * The glass block model with its weather films, as a NeoForge delegate wrapping
 * the original baked model.
 */
public final class NeoGlassModel extends DelegateBlockStateModel {

    /**
     * True for pane states; it is passed to both FilmLayout.collect and FilmLayout.quads, which
     * shape the films by it.
     */
    private final boolean pane;
    private final FilmLayout.Films films;
    /**
     * Keyed by the baked film sprite that FilmLayout hands back; the values carry the sprite and
     * translucency used for each quad.
     */
    private final Map<Material.Baked, BakedQuad.MaterialInfo> infos;

    public NeoGlassModel(BlockStateModel delegate, boolean pane, FilmLayout.Films films,
                         Map<Material.Baked, BakedQuad.MaterialInfo> infos) {
        super(delegate);
        this.pane = pane;
        this.films = films;
        this.infos = infos;
    }

    @Override
    public void collectParts(BlockAndTintGetter blockView, BlockPos pos, BlockState state,
                             RandomSource random, List<BlockStateModelPart> parts) {
        // The delegate's parts go in first, so the film part always comes after the glass's own
        // quads.
        super.collectParts(blockView, pos, state, random, parts);
        // A one-element array, because the lambda cannot reassign a local. It stays null until the
        // first quad arrives, so a position with no films adds no part at all.
        QuadCollection.Builder[] built = new QuadCollection.Builder[1];
        // The side test is true for a real direction whose face Block.shouldRenderFace would not
        // draw against the neighbour there. A null side always gives false.
        FilmLayout.collect(blockView, pos, state, pane,
                side -> side != null
                        && !Block.shouldRenderFace(state, blockView.getBlockState(pos.relative(side)), side),
                films, (face, facePlane, from, to, sprite, exposure) -> {
                    BakedQuad.MaterialInfo info = infos.get(sprite);
                    FilmLayout.quads(face, facePlane, from, to, exposure, pane, (vertices, normal, cullFace) -> {
                        if (built[0] == null) built[0] = new QuadCollection.Builder();
                        // Each callback carries four vertices; the sprite inside info decides the
                        // atlas UVs.
                        BakedQuad quad = quad(vertices, normal, info);
                        // Quads with a cull face are filed under that direction in the builder;
                        // those with a null cull face go in the unculled list.
                        if (cullFace == null) built[0].addUnculledFace(quad);
                        else built[0].addCulledFace(cullFace, quad);
                    });
                });
        if (built[0] != null) {
            // The film part reuses the delegate's particle material for this position and state.
            parts.add(new FilmPart(built[0].build(), delegate.particleMaterial(blockView, pos, state)));
        }
    }

    /**
     * Positions and UVs come from the flat vertex array in order 0 to 3, paired with the given
     * normal and material info.
     */
    private static BakedQuad quad(float[] vertices, Direction normal, BakedQuad.MaterialInfo info) {
        TextureAtlasSprite sprite = info.sprite();
        return new BakedQuad(position(vertices, 0), position(vertices, 1),
                position(vertices, 2), position(vertices, 3),
                uv(vertices, 0, sprite), uv(vertices, 1, sprite),
                uv(vertices, 2, sprite), uv(vertices, 3, sprite),
                normal, info);
    }

    private static Vector3f position(float[] vertices, int index) {
        // Each vertex takes five floats: x, y, z, u, v. For index 2, the position reads
        // vertices[10], [11] and [12].
        return new Vector3f(vertices[index * 5], vertices[index * 5 + 1], vertices[index * 5 + 2]);
    }

    private static long uv(float[] vertices, int index, TextureAtlasSprite sprite) {
        // Reads u and v at offsets 3 and 4 (vertices[13] and [14] for index 2). getU/getV map them
        // into the sprite's atlas area, and both are packed into one long.
        return UVPair.pack(sprite.getU(vertices[index * 5 + 3]), sprite.getV(vertices[index * 5 + 4]));
    }

    @Override
    @Deprecated
    public int materialFlags() {
        // ORs in 1, so the lowest bit is set whatever the delegate reports.
        return super.materialFlags() | 1;
    }

    @Override
    public int materialFlags(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        return super.materialFlags(level, pos, state) | 1;
    }

    /**
     * Holds the film quads as a separate model part with its own particle and flags.
     */
    private record FilmPart(QuadCollection quads, Material.Baked particle)
            implements BlockStateModelPart {

        @Override
        public List<BakedQuad> getQuads(@Nullable Direction side) {
            return quads.getQuads(side);
        }

        @Override
        public boolean useAmbientOcclusion() {
            // Film quads are drawn without ambient occlusion, unlike whatever the delegate's parts
            // choose.
            return false;
        }

        @Override
        public Material.Baked particleMaterial() {
            return particle;
        }

        @Override
        public int materialFlags() {
            // Flags come from the built quad collection, not from the delegate.
            return quads.materialFlags();
        }
    }
}
