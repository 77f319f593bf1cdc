/* Stand-in for Minecraft's Heightmap: only what Weather Glass calls. */
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public final class Heightmap {
    private Heightmap() {
    }

    public enum Types {
        MOTION_BLOCKING;

        /** The blocks this heightmap stops at: those that block motion. */
        public Predicate<BlockState> isOpaque() {
            return state -> state.getBlock().blocksMotion();
        }
    }
}
