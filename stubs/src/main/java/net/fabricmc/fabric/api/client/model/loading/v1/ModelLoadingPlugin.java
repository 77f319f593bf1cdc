/* Stand-in for Fabric API's ModelLoadingPlugin: plugins registered here take part in every bake. */
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only the after-bake block event is offered here, while Fabric API's Context offers further model
 * hooks besides this one.
 */
public interface ModelLoadingPlugin {
    void initialize(Context context);

    static void register(ModelLoadingPlugin plugin) {
        Bake.PLUGINS.add(plugin);
    }

    interface Context {
        Event<ModelModifier.AfterBakeBlock> modifyBlockModelAfterBake();
    }

    /** The loader's part of the bake: each plugin initialised, then its after-bake modifiers over every state. */
    final class Bake {
        private static final List<ModelLoadingPlugin> PLUGINS = new ArrayList<>();

        private Bake() {
        }

        public static void run(Map<BlockState, BlockStateModel> models, ModelBaker baker) {
            Event<ModelModifier.AfterBakeBlock> afterBake = Event.of(modifiers -> (model, context) -> {
                for (ModelModifier.AfterBakeBlock modifier : modifiers) {
                    model = modifier.modifyModelAfterBake(model, context);
                }
                return model;
            });
            for (ModelLoadingPlugin plugin : PLUGINS) {
                plugin.initialize(() -> afterBake);
            }
            record Baking(BlockState state, ModelBaker baker) implements ModelModifier.AfterBakeBlock.Context {
            }
            models.replaceAll((state, model) ->
                    afterBake.invoker().modifyModelAfterBake(model, new Baking(state, baker)));
        }
    }
}
