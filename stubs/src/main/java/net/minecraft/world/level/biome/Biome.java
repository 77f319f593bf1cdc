/* Stand-in for Minecraft's Biome: what falls from its sky. */
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    private final Precipitation precipitation;

    public Biome(Precipitation precipitation) {
        this.precipitation = precipitation;
    }

    public Precipitation getPrecipitationAt(BlockPos pos, int seaLevel) {
        return precipitation;
    }

    public enum Precipitation {
        NONE, RAIN, SNOW
    }
}
