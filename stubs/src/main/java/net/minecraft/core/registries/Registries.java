/* Stand-in for Minecraft's Registries: only what Weather Glass calls. */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

public final class Registries {
    public static final ResourceKey<Registry<Biome>> BIOME = ResourceKey.create("worldgen/biome");

    private Registries() {
    }
}
