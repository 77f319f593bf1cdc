/* Stand-in for Minecraft's RotatedPillarBlock: only its property. */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public final class RotatedPillarBlock {
    public static final Property<Direction.Axis> AXIS = Property.of("axis", Direction.Axis.Y, Direction.Axis.X, Direction.Axis.Z);

    private RotatedPillarBlock() {
    }
}
