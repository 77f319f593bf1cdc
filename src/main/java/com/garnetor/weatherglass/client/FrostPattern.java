package com.garnetor.weatherglass.client;

/**
 * Paints the frost frames of a pane: ice growing in from the edges set in the mask,
 * and a snow ledge along the bottom edge. The noise is deterministic, so the same
 * inputs always give the same frame.
 */
public final class FrostPattern {

    public static final int TOP = 1;
    public static final int BOTTOM = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    /**
     * Four edge bits give 16 combinations, from no edge (0) to all edges (15).
     */
    public static final int MASKS = 16; // number of edge masks

    private static final int[] DENSE = {236, 246, 255};
    private static final int[] CRYSTAL = {200, 220, 255};
    private static final int[] ICE = {161, 195, 255};
    private static final int[] SPARKLE = {255, 255, 255};
    private static final int[] SNOW = {244, 252, 252};
    private static final int[] SNOW_SHADE = {220, 236, 246};

    private FrostPattern() {}

    /**
     * Paints one frame into an RGBA buffer (straight alpha): mask is any combination of
     * the edge bits, frost the ice amount in 0..1, snow the ledge amount in 0..1.
     */
    public static void draw(byte[] out, int size, int mask, float frost, float snow) {
        // The scale is relative to the 32-pixel design, so k is 2 at 64 pixels.
        float k = size / 32f;
        // The 0.5 floor keeps falloff from dividing by zero when frost is 0. For example, at frost
        // 1 and 32 pixels the reach is 6, so the cold 6 pixels in is e^-1, about 0.37.
        float reach = Math.max(0.5f, frost * 6 * k); // falloff distance in pixels, scaled from 32
        float snowHeight = snow * 3 * k;

        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int o = (y * size + x) * 4;
                int[] c = null;
                float a = 0;

                // the cold this pixel gets from every edge in the mask
                float field = 0;
                if ((mask & TOP) != 0) field += falloff(y, reach);
                if ((mask & BOTTOM) != 0) field += falloff(size - 1 - y, reach);
                if ((mask & LEFT) != 0) field += falloff(x, reach);
                if ((mask & RIGHT) != 0) field += falloff(size - 1 - x, reach);

                // Cold from two edges adds up, so corners frost deeper than the middle of an edge.
                if (frost > 0.02f && field > 0) {
                    // coarse and fine noise break the field into crystals
                    float n = 0.6f * hash(x / 2, y / 2, 17) + 0.4f * hash(x, y, 91);
                    // The noise n lies in 0..1, so v is the field scaled by a factor from 0.55 to
                    // 1.45.
                    float v = field * (0.55f + n * 0.9f);

                    if (v > 0.6f) {
                        if (v > 1.25f)      { c = DENSE;   a = 0.85f; }
                        else if (v > 0.85f) { c = CRYSTAL; a = 0.65f; }
                        else                { c = ICE;     a = 0.45f; }

                        // scattered glints
                        if (hash(x, y, 7) > 0.96f) { c = SPARKLE; a = 0.95f; }
                    }
                }

                // the snow ledge along the bottom edge, with a bumpy top and a shaded top row
                if ((mask & BOTTOM) != 0 && snowHeight > 0.3f) {
                    // Each 2-pixel column gets one bump of up to ±0.8 * k pixels.
                    float bump = (hash(x / 2, 0, 33) - 0.5f) * 1.6f * k;
                    float top = snowHeight + bump;
                    float fromBottom = size - 1 - y;
                    if (fromBottom < top) {
                        // Snow is checked after frost and overwrites it.
                        c = fromBottom > top - 1f ? SNOW_SHADE : SNOW;
                        a = 0.95f;
                    }
                }

                if (c == null) {
                    // fully transparent, but with the ice colour so filtering doesn't bleed dark
                    out[o] = (byte) 236;
                    out[o + 1] = (byte) 246;
                    out[o + 2] = (byte) 255;
                    out[o + 3] = 0;
                } else {
                    out[o] = (byte) c[0];
                    out[o + 1] = (byte) c[1];
                    out[o + 2] = (byte) c[2];
                    out[o + 3] = (byte) Math.round(a * 255);
                }
            }
        }
    }

    /** Exponential fade of the cold {@code distance} pixels in from an edge. */
    private static float falloff(int distance, float reach) {
        return (float) Math.exp(-distance / reach);
    }

    /** Cheap deterministic 0..1 noise for an integer cell. */
    private static float hash(int x, int y, int salt) {
        int h = x * 0x27D4EB2D ^ y * 0x165667B1 ^ salt * 0x9E3779B9;
        h ^= h >>> 15;
        h *= 0x85EBCA77;
        h ^= h >>> 13;
        // The low 16 bits map onto 0..1 with both ends included.
        return (h & 0xFFFF) / 65535f;
    }
}
