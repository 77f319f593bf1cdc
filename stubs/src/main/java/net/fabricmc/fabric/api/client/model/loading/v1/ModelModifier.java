/* Stand-in for Fabric API's ModelModifier: only what Weather Glass calls. */
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.world.level.block.state.BlockState;

public final class ModelModifier {
    private ModelModifier() {
    }

    @FunctionalInterface
    public interface AfterBakeBlock {
        BlockStateModel modifyModelAfterBake(BlockStateModel model, Context context);

        interface Context {
            BlockState state();

            ModelBaker baker();
        }
    }
}
