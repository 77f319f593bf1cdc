/* Stand-in for Minecraft's Abilities: only what Weather Glass calls. */
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
}
