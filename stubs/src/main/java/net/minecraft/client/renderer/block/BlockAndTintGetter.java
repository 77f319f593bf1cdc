/* Stand-in for Minecraft's BlockAndTintGetter, with the two biome members Fabric adds to it. */
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public interface BlockAndTintGetter {
    BlockState getBlockState(BlockPos pos);

    /** Fabric: whether this view can give biomes. */
    default boolean hasBiomes() {
        return false;
    }

    /** Fabric: the biome at a position, when {@link #hasBiomes()}. */
    default @Nullable Holder<Biome> getBiomeFabric(BlockPos pos) {
        return null;
    }
}
