/* Stand-in for Minecraft's Registry: only its type is used by Weather Glass. */
package net.minecraft.core;

public interface Registry<T> {
}
