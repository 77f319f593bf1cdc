/* Stand-in for Minecraft's MaterialBaker: only what Weather Glass calls. */
package net.minecraft.client.resources.model.sprite;

import java.util.function.Supplier;

@FunctionalInterface
public interface MaterialBaker {
    Material.Baked get(Material material, Supplier<String> debugName);
}
