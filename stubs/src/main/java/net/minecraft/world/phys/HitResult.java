/* Stand-in for Minecraft's HitResult: only what Weather Glass calls. */
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type {
        MISS, BLOCK
    }
}
