/* Stand-in for Minecraft's FlatLevelGeneratorSettings: the layers and the biome of a flat world. */
package net.minecraft.world.level.levelgen.flat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

public class FlatLevelGeneratorSettings {
    private final Holder<Biome> biome;
    private final List<FlatLayerInfo> layersInfo = new ArrayList<>();
    private List<BlockState> layers = List.of();

    public FlatLevelGeneratorSettings(Optional<?> structureOverrides, Holder<Biome> biome, List<?> lakes) {
        this.biome = biome;
    }

    public List<FlatLayerInfo> getLayersInfo() {
        return layersInfo;
    }

    /** Turns the layer infos into one block state per height, from the bottom up. */
    public void updateLayers() {
        List<BlockState> states = new ArrayList<>();
        for (FlatLayerInfo info : layersInfo) {
            states.addAll(Collections.nCopies(info.height(), info.block().defaultBlockState()));
        }
        layers = states;
    }

    public List<BlockState> getLayers() {
        return layers;
    }

    public Holder<Biome> getBiome() {
        return biome;
    }
}
