/* Stand-in for Minecraft's BlockStateModel, with the meshing paths Fabric (emitQuads) and NeoForge (collectParts,
   particleMaterial) add to it. */
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Fabric's own default emitQuads emits the model's parts; this one emits nothing.
 */
public interface BlockStateModel {
    /** Fabric: emits this model's quads; a plain model has none. */
    default void emitQuads(QuadEmitter emitter, BlockAndTintGetter level, BlockPos pos, BlockState state,
                           RandomSource random, Predicate<@Nullable Direction> cullTest) {
    }

    /** NeoForge: adds this model's parts; a plain model has none. */
    default void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random,
                              List<BlockStateModelPart> parts) {
    }

    default int materialFlags() {
        return 0;
    }

    /** NeoForge: the particle material at a position. */
    default Material.@Nullable Baked particleMaterial(BlockAndTintGetter level, BlockPos pos, BlockState state) {
        return null;
    }
}
