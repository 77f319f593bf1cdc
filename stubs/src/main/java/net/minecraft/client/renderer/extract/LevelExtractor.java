/* Stand-in for Minecraft's LevelExtractor (the chunk mesher): sections made dirty are meshed once per client tick
   through the loader's path (Fabric: emitQuads into a recording emitter; NeoForge: collectParts, then getQuads),
   and the latest quads of each block are kept. */
package net.minecraft.client.renderer.extract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.util.TriState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.builders.UVPair;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class LevelExtractor {
    private final Minecraft minecraft;
    private final Set<Level.Section> dirty = new HashSet<>();
    private final Map<BlockPos, List<Quad>> quads = new HashMap<>();
    /**
     * One random, seeded once, is shared by every block and never reseeded. Minecraft reseeds the
     * model random from each block's position, so in this stub the chosen model variants depend on
     * meshing order.
     */
    private final RandomSource random = RandomSource.create(42);
    private boolean all;
    private int meshed;

    public LevelExtractor(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void allChanged() {
        all = true;
    }

    public void setBlocksDirty(int x0, int y0, int z0, int x1, int y1, int z1) {
        for (int x = x0 >> 4; x <= x1 >> 4; x++) {
            for (int y = y0 >> 4; y <= y1 >> 4; y++) {
                for (int z = z0 >> 4; z <= z1 >> 4; z++) {
                    dirty.add(new Level.Section(x, y, z));
                }
            }
        }
    }

    /** The quads of a block from its section's latest meshing. */
    public List<Quad> quads(BlockPos pos) {
        return quads.getOrDefault(pos, List.of());
    }

    /** Every block's latest quads. */
    public Map<BlockPos, List<Quad>> allQuads() {
        return quads;
    }

    /** How many sections have been meshed so far. */
    public int meshedSections() {
        return meshed;
    }

    public void meshDirty() {
        ClientLevel level = minecraft.level;
        if (level == null) {
            quads.clear();
        } else {
            for (Level.Section section : all ? Set.copyOf(level.sections()) : Set.copyOf(dirty)) {
                quads.keySet().removeIf(pos -> Level.Section.of(pos).equals(section));
                level.blocksIn(section).forEach((pos, state) -> {
                    List<Quad> out = mesh(level, pos, state);
                    if (!out.isEmpty()) {
                        quads.put(pos, out);
                    }
                });
                meshed++;
            }
        }
        all = false;
        dirty.clear();
    }

    private List<Quad> mesh(ClientLevel level, BlockPos pos, BlockState state) {
        BlockStateModel model = minecraft.getModelManager().model(state);
        List<Quad> out = new ArrayList<>();
        Predicate<@Nullable Direction> culled =
                side -> side != null && !Block.shouldRenderFace(state, level.getBlockState(pos.relative(side)), side);
        if (minecraft.getModelManager().fabric()) {
            model.emitQuads(new Recorder(out), level, pos, state, random, culled);
        } else {
            List<BlockStateModelPart> parts = new ArrayList<>();
            model.collectParts(level, pos, state, random, parts);
            for (BlockStateModelPart part : parts) {
                for (Direction side : Direction.values()) {
                    if (!culled.test(side)) {
                        part.getQuads(side).forEach(quad -> out.add(Quad.of(quad, side)));
                    }
                }
                part.getQuads(null).forEach(quad -> out.add(Quad.of(quad, null)));
            }
        }
        return out;
    }

    /** A meshed quad: corner positions in the block (x, y, z each), atlas UVs (u, v each), faces, sprite, layer. */
    public record Quad(float[] positions, float[] uvs, Direction face, @Nullable Direction cullFace,
                       TextureAtlasSprite sprite, @Nullable ChunkSectionLayer layer) {
        static Quad of(BakedQuad quad, @Nullable Direction cullFace) {
            float[] positions = new float[12];
            float[] uvs = new float[8];
            for (int i = 0; i < 4; i++) {
                positions[i * 3] = quad.position(i).x();
                positions[i * 3 + 1] = quad.position(i).y();
                positions[i * 3 + 2] = quad.position(i).z();
                uvs[i * 2] = UVPair.unpackU(quad.packedUV(i));
                uvs[i * 2 + 1] = UVPair.unpackV(quad.packedUV(i));
            }
            return new Quad(positions, uvs, quad.direction(), cullFace, quad.materialInfo().sprite(),
                    quad.materialInfo().transparency() != null ? ChunkSectionLayer.TRANSLUCENT : null);
        }
    }

    /** Fabric's emitter: keeps each emitted quad, UVs baked into the sprite's place in the atlas. */
    private static final class Recorder implements QuadEmitter {
        private final List<Quad> out;
        private final float[] positions = new float[12];
        private final float[] uvs = new float[8];
        private Direction face;
        private @Nullable Direction cullFace;
        private Material.Baked material;
        private boolean normalized;
        private @Nullable ChunkSectionLayer layer;

        Recorder(List<Quad> out) {
            this.out = out;
        }

        @Override
        public void pos(int vertex, float x, float y, float z) {
            positions[vertex * 3] = x;
            positions[vertex * 3 + 1] = y;
            positions[vertex * 3 + 2] = z;
        }

        @Override
        public void uv(int vertex, float u, float v) {
            uvs[vertex * 2] = u;
            uvs[vertex * 2 + 1] = v;
        }

        @Override
        public void nominalFace(Direction face) {
            this.face = face;
        }

        @Override
        public void cullFace(@Nullable Direction face) {
            this.cullFace = face;
        }

        @Override
        public void materialBake(Material.Baked material, int bakeFlags) {
            this.material = material;
            // Only BAKE_NORMALIZED is read here. Fabric's emitter also rotates, flips or locks UVs
            // for its other bake flags, which this stub ignores.
            this.normalized = (bakeFlags & BAKE_NORMALIZED) != 0;
        }

        /**
         * This recorder drops vertex colours, tint index, ambient occlusion and emissive state,
         * unlike Fabric's emitter, which keeps them on the quad.
         */
        @Override
        public void color(int c0, int c1, int c2, int c3) {
        }

        @Override
        public void tintIndex(int tintIndex) {
        }

        @Override
        public void chunkLayer(ChunkSectionLayer layer) {
            this.layer = layer;
        }

        @Override
        public void ambientOcclusion(TriState ao) {
        }

        @Override
        public void emissive(boolean emissive) {
        }

        @Override
        public void emit() {
            TextureAtlasSprite sprite = material.sprite();
            float[] atlas = uvs.clone();
            if (normalized) {
                for (int i = 0; i < 4; i++) {
                    atlas[i * 2] = sprite.getU(uvs[i * 2]);
                    atlas[i * 2 + 1] = sprite.getV(uvs[i * 2 + 1]);
                }
            }
            out.add(new Quad(positions.clone(), atlas, face, cullFace, sprite, layer));
            // Only cull face and layer are reset after emit in this stub. Fabric's emitter clears
            // all quad data on emit, whereas here positions, UVs, face and material carry over to
            // the next quad.
            cullFace = null;
            layer = null;
        }
    }
}
