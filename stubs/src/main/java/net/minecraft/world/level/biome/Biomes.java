/* Stand-in for Minecraft's Biomes: plains rain, snowy plains snow. */
package net.minecraft.world.level.biome;

import java.util.Map;

import net.minecraft.resources.ResourceKey;

public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = ResourceKey.create("plains");
    public static final ResourceKey<Biome> SNOWY_PLAINS = ResourceKey.create("snowy_plains");

    private static final Map<ResourceKey<Biome>, Biome> BIOMES = Map.of(
            PLAINS, new Biome(Biome.Precipitation.RAIN),
            SNOWY_PLAINS, new Biome(Biome.Precipitation.SNOW));

    private Biomes() {
    }

    /**
     * Only these two keys give a biome; Minecraft's Biomes holds keys only.
     */
    public static Biome get(ResourceKey<Biome> key) {
        Biome biome = BIOMES.get(key);
        if (biome == null) {
            throw new IllegalStateException("Missing biome " + key);
        }
        return biome;
    }
}
