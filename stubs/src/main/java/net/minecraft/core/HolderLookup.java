/* Stand-in for Minecraft's HolderLookup: only what Weather Glass calls. */
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    interface Provider {
        <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key);
    }

    @FunctionalInterface
    interface RegistryLookup<T> {
        Holder<T> getOrThrow(ResourceKey<T> key);
    }
}
