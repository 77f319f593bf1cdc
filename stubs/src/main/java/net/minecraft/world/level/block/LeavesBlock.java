/* Stand-in for Minecraft's LeavesBlock: only its property. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public final class LeavesBlock {
    /**
     * Lacks distance, waterlogged.
     */
    public static final Property<Boolean> PERSISTENT = Property.bool("persistent");

    private LeavesBlock() {
    }
}
