/* Stand-in for Minecraft's ModelBaker: only what Weather Glass calls. */
package net.minecraft.client.resources.model;

import net.minecraft.client.resources.model.sprite.MaterialBaker;

@FunctionalInterface
public interface ModelBaker {
    MaterialBaker materials();
}
