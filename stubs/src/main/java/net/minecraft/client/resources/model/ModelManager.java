/* Stand-in for Minecraft's ModelManager: a plain model for every block state, handed to the loader's hook at bake
   time (Fabric's model loading plugins, or NeoForge's ModifyBakingResult on the mod bus). */
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.MaterialBaker;
import net.minecraft.core.BlockPos;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ModelEvent;

public class ModelManager {
    private final Minecraft minecraft;
    private final Map<BlockState, BlockStateModel> models = new HashMap<>();
    private boolean fabric;

    public ModelManager(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The baked model of a state. */
    public BlockStateModel model(BlockState state) {
        return models.get(state);
    }

    /** Whether the models were baked, and so are meshed, the Fabric way. */
    public boolean fabric() {
        return fabric;
    }

    public void bakeFabric() {
        fabric = true;
        MaterialBaker materials = materials();
        ModelLoadingPlugin.Bake.run(plain(materials), () -> materials);
    }

    public void bakeNeoForge(IEventBus modBus) {
        fabric = false;
        MaterialBaker materials = materials();
        modBus.post(new ModelEvent.ModifyBakingResult(new ModelBakery.BakingResult(plain(materials)), materials));
    }

    /** Gives each material its sprite in the block atlas. */
    private MaterialBaker materials() {
        return (material, debugName) -> new Material.Baked(material,
                minecraft.getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS).getSprite(material.texture()));
    }

    private Map<BlockState, BlockStateModel> plain(MaterialBaker materials) {
        models.clear();
        for (Block block : Blocks.all()) {
            String name = block.name();
            Material.Baked particle = materials.get(new Material(Identifier.withDefaultNamespace("block/" + name), false),
                    () -> name);
            for (BlockState state : block.possibleStates()) {
                models.put(state, new Plain(particle));
            }
        }
        return models;
    }

    /** A block's own model: it adds no quads here, only its particle. */
    private record Plain(Material.Baked particle) implements BlockStateModel {
        @Override
        public Material.Baked particleMaterial(BlockAndTintGetter level, BlockPos pos, BlockState state) {
            return particle;
        }
    }
}
