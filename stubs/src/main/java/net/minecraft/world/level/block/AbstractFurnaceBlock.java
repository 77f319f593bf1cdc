/* Stand-in for Minecraft's AbstractFurnaceBlock: only its properties. */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public final class AbstractFurnaceBlock {
    public static final Property<Direction> FACING = StairBlock.facing();
    public static final Property<Boolean> LIT = Property.bool("lit");

    private AbstractFurnaceBlock() {
    }
}
