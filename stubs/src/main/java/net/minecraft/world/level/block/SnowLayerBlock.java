/* Stand-in for Minecraft's SnowLayerBlock: only its property. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

public final class SnowLayerBlock {
    public static final Property<Integer> LAYERS = Property.of("layers", 1, 2, 3, 4, 5, 6, 7, 8);

    private SnowLayerBlock() {
    }
}
