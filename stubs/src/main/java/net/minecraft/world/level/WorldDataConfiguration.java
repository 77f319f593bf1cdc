/* Stand-in for Minecraft's WorldDataConfiguration: only what Weather Glass calls. */
package net.minecraft.world.level;

public final class WorldDataConfiguration {
    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration();
}
