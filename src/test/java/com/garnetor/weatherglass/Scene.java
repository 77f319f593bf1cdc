package com.garnetor.weatherglass;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Builds test scenes on the server side of the joined world, as the autotest does. */
public final class Scene {
    private Scene() {
    }

    public static ServerLevel level() {
        // Scenes are built on the integrated server. UPDATE_CLIENTS sends each change to the
        // client level that checks and meshing read.
        return Minecraft.getInstance().getSingleplayerServer().overworld();
    }

    public static void fill(int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        // Both corners are inclusive: equal bounds set a single block.
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    level().setBlock(new BlockPos(x, y, z), block.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /** Joins panes to their neighbours, as the autotest does after setting them. */
    public static void join(int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        // Only this block's shape is recomputed from its neighbours. Setting with UPDATE_CLIENTS
        // alone does not reshape panes.
        level().setBlock(pos, Block.updateFromNeighbourShapes(level().getBlockState(pos), level(), pos), Block.UPDATE_CLIENTS);
    }

    /**
     * A wall along z = 0 from x0 to x0 + 5, 3 high, under a roof over the inside (z -3 to 0) so only its south side
     * sees the sky; in its middle row glass at x0 + 1, two panes at x0 + 2 and x0 + 3, light blue stained glass at x0 + 4.
     */
    public static void window(int x0) {
        fill(x0, 1, 0, x0 + 5, 3, 0, Blocks.STONE);
        fill(x0, 4, -3, x0 + 5, 4, 0, Blocks.STONE);
        fill(x0 + 1, 2, 0, x0 + 1, 2, 0, Blocks.GLASS);
        fill(x0 + 2, 2, 0, x0 + 3, 2, 0, Blocks.GLASS_PANE);
        fill(x0 + 4, 2, 0, x0 + 4, 2, 0, Blocks.STAINED_GLASS.asList().get(3));
        // Each pane is joined after both are placed, so each sees the other.
        join(x0 + 2, 2, 0);
        join(x0 + 3, 2, 0);
    }
}
