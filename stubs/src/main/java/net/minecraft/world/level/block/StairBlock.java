/* Stand-in for Minecraft's StairBlock: only its property. */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public final class StairBlock {
    /**
     * Lacks half, shape, waterlogged.
     */
    public static final Property<Direction> FACING = facing();

    private StairBlock() {
    }

    /** A horizontal facing property. */
    static Property<Direction> facing() {
        return Property.of("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    }
}
