/* Stand-in for Minecraft's DoorBlock: only its properties. */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Minecraft's door also has open, hinge and powered properties.
 */
public final class DoorBlock {
    public static final Property<Direction> FACING = StairBlock.facing();
    public static final Property<DoubleBlockHalf> HALF = Property.of("half", DoubleBlockHalf.LOWER, DoubleBlockHalf.UPPER);

    private DoorBlock() {
    }
}
