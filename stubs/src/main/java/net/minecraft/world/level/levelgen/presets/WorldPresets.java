/* Stand-in for Minecraft's WorldPresets: only what Weather Glass calls. */
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.levelgen.WorldDimensions;

public final class WorldPresets {
    private WorldPresets() {
    }

    /** The normal overworld, whose noise generator the stand-in does not have. */
    public static WorldDimensions createNormalWorldDimensions(HolderLookup.Provider registries) {
        // Ignores registries, unlike Minecraft.
        return new WorldDimensions(null);
    }
}
