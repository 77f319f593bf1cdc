package com.garnetor.weatherglass.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

/**
 * Decides whether a pane can take rain or snow from <em>the block it currently faces</em>, and which
 * of its edges are open.
 */
public final class RainExposure {
    /** How many cells the ray walks out from the pane's face. */
    public static final int REACH = 3;

    /**
     * Flag bits, combined with or.
     */
    public static final int OPEN = 1;
    public static final int REACHED = 2;
    public static final int COLD = 4;
    /** The biome rains here rather than snows. */
    public static final int RAINY = 8;

    private RainExposure() {
    }

    /**
     * Exposure flags for the face on {@code side}: 0 if the facing block is glass or blocks rain,
     * otherwise {@link #OPEN} plus the precipitation kind and {@link #REACHED} when the sky is hit.
     */
    public static int check(BlockAndTintGetter view, BlockPos pos, Direction side) {
        // Without a loaded level, nothing is exposed.
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return 0;
        }
        BlockPos origin = pos.relative(side);
        BlockState facing = view.getBlockState(origin);
        if (GlassBlocks.is(facing) || blocksRain(facing)) {
            return 0;
        }
        int flags = OPEN;
        // The mesh lookup is tried first. The default lookup always returns null, so the level's
        // biome is used.
        Biome biome = meshBiomes.at(view, origin);
        if (biome == null) {
            biome = level.getBiome(origin).value();
        }
        Biome.Precipitation precipitation = biome.getPrecipitationAt(origin, level.getSeaLevel());
        if (precipitation == Biome.Precipitation.SNOW) {
            flags |= COLD;
        } else if (precipitation == Biome.Precipitation.RAIN) {
            flags |= RAINY;
        } else {
            // Biomes with no precipitation get OPEN alone and no ray is cast, so REACHED is never
            // set for them.
            return flags;
        }
        // The first step tests origin itself, which already passed the blocker check. Later steps
        // move out first, so a REACH of 3 covers origin plus two cells beyond it.
        BlockPos.MutableBlockPos cursor = origin.mutable();
        for (int i = 1; i <= REACH; i++) {
            if (i > 1) {
                cursor.move(side);
                // A blocking cell further out shelters the pane.
                if (blocksRain(view.getBlockState(cursor))) {
                    return flags;
                }
            }
            // Open to the sky once at or above the motion-blocking heightmap.
            if (cursor.getY() >= level.getHeight(Heightmap.Types.MOTION_BLOCKING, cursor.getX(), cursor.getZ())) {
                return flags | REACHED;
            }
        }
        return flags;
    }

    /**
     * Whether this pane's face is <em>outdoors</em>: the sky is reached within {@link #SKY_SEARCH}
     * cells on this side, and no farther than on the opposite side.
     */
    public static boolean outside(BlockAndTintGetter view, BlockPos pos, Direction side) {
        int here = skyDistance(view, pos, side);
        // Ties count as outdoors. When neither side reaches the sky, both distances are SKY_SEARCH
        // + 1 and the result is false.
        return here <= SKY_SEARCH && here <= skyDistance(view, pos, side.getOpposite());
    }

    /** How many cells the sky search walks before giving up. */
    public static final int SKY_SEARCH = 8;

    /** Which pane edges have no neighbouring glass, as edge bits. */
    public static int windowEdges(BlockAndTintGetter view, BlockPos pos, Direction side) {
        int open = 0;
        // Edges are taken in the plane of the face: the neighbour clockwise from side counts as
        // LEFT, and the one counter-clockwise as RIGHT.
        if (!GlassBlocks.is(view.getBlockState(pos.above()))) {
            open |= FrostPattern.TOP;
        }
        if (!GlassBlocks.is(view.getBlockState(pos.below()))) {
            open |= FrostPattern.BOTTOM;
        }
        if (!GlassBlocks.is(view.getBlockState(pos.relative(side.getClockWise())))) {
            open |= FrostPattern.LEFT;
        }
        if (!GlassBlocks.is(view.getBlockState(pos.relative(side.getCounterClockWise())))) {
            open |= FrostPattern.RIGHT;
        }
        return open;
    }

    /**
     * Cells along {@code side} to the first one open to the sky, or {@code SKY_SEARCH + 1} when blocked
     * or not found.
     */
    private static int skyDistance(BlockAndTintGetter view, BlockPos pos, Direction side) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return SKY_SEARCH + 1;
        }
        BlockPos.MutableBlockPos cursor = pos.mutable();
        // Unlike check, the cursor moves before testing, so a neighbour open to the sky gives a
        // distance of 1.
        for (int i = 1; i <= SKY_SEARCH; i++) {
            cursor.move(side);
            BlockState state = view.getBlockState(cursor);
            // Stopped by the same blockers as the rain ray, and by glass.
            if (blocksRain(state) || GlassBlocks.is(state)) {
                return SKY_SEARCH + 1;
            }
            if (cursor.getY() >= level.getHeight(Heightmap.Types.MOTION_BLOCKING, cursor.getX(), cursor.getZ())) {
                return i;
            }
        }
        return SKY_SEARCH + 1;
    }

    /** Biome lookup used while meshing, tried before the level's own. */
    @FunctionalInterface
    public interface MeshBiomes {
        /** The biome at this position, or null to fall back to the level. */
        @Nullable
        Biome at(BlockAndTintGetter view, BlockPos pos);
    }

    /**
     * Replaceable. The default returns null, so the level's biome is used.
     */
    public static MeshBiomes meshBiomes = (view, pos) -> null;

    private static boolean blocksRain(BlockState state) {
        // Uses the heightmap's own opacity test, so a blocker here is the same kind of block that
        // raises the MOTION_BLOCKING height used in the sky checks.
        return Heightmap.Types.MOTION_BLOCKING.isOpaque().test(state);
    }
}
