/* Stand-in for NeoForge's ModelEvent: only the bake's result, posted on the mod bus. */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.client.resources.model.sprite.MaterialBaker;
import net.neoforged.bus.api.Event;

public abstract class ModelEvent extends Event {
    public static class ModifyBakingResult extends ModelEvent {
        private final ModelBakery.BakingResult result;
        private final MaterialBaker materials;

        public ModifyBakingResult(ModelBakery.BakingResult result, MaterialBaker materials) {
            this.result = result;
            this.materials = materials;
        }

        public MaterialBaker getMaterialBaker() {
            return materials;
        }

        public ModelBakery.BakingResult getBakingResult() {
            return result;
        }
    }
}
