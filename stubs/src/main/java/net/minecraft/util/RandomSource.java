/* Stand-in for Minecraft's RandomSource: only what Weather Glass calls. */
package net.minecraft.util;

import java.util.Random;

@FunctionalInterface
public interface RandomSource {
    int nextInt(int bound);

    static RandomSource create(long seed) {
        return new Random(seed)::nextInt;
    }
}
