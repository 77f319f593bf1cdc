package com.garnetor.weatherglass.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Snowflakes settling on glass.
 *
 * <p>Flakes land at random spots while it snows, up to a cap that scales with the snowfall. Once it stops, each flake gets a random
 * lifetime, fades out and shrinks to a finer kind before it disappears.</p>
 *
 * <p>Each flake is a small compound of dots (a centre, optionally with arms on the axes and the diagonals). The cover is rendered
 * into several RGBA strips, each with its own flakes.</p>
 */
public final class SnowSurface {
    /**
     * Time step of one tick; it turns the per-unit landing rate in Strip.tick into flakes per
     * tick.
     */
    private static final float DT = 0.05F;

    private static final int WHITE = 0xFFFFFF;
    /** Slightly tinted snow for the arms of the middle kind. */
    private static final int POWDER = 0xECFBFB;
    /** Icier snow for the outer dots of the largest kind. */
    private static final int ICE = 0xBCD4FF;

    /**
     * The dots of each flake kind, from finest to largest: x offset, y offset, colour and opacity in percent.
     */
    private static final int[][][] SHAPES = {
            {{0, 0, WHITE, 90}},
            {{0, 0, WHITE, 90}, {1, 1, POWDER, 75}},
            {{0, 0, WHITE, 95}, {-1, 0, POWDER, 80}, {1, 0, POWDER, 80}, {0, -1, POWDER, 80}, {0, 1, POWDER, 80}},
            {{0, 0, WHITE, 95}, {-1, 0, WHITE, 85}, {1, 0, WHITE, 85}, {0, -1, WHITE, 85}, {0, 1, WHITE, 85},
                    {-2, 0, ICE, 70}, {2, 0, ICE, 70}, {0, -2, ICE, 70}, {0, 2, ICE, 70},
                    {-1, -1, ICE, 60}, {1, -1, ICE, 60}, {-1, 1, ICE, 60}, {1, 1, ICE, 60}}};

    private final int width;
    private final int height;
    /**
     * A 32-wide page gives k = 1 and a 64-wide page k = 2, so rates and caps, which go by k², are
     * four times higher at 64.
     */
    private final float k;
    private final float[] kinds;
    /**
     * pixels(int) takes an index into this array, so valid strips are 0 to 7.
     */
    private final Strip[] strips = new Strip[8];
    /** True while there's nothing to render and nothing to clear. */
    private boolean empty = true;

    public SnowSurface(int width) {
        this.width = width;
        // Each strip is four pages tall; a 32-wide strip is 32 × 128 pixels.
        this.height = width * 4;
        // Scale relative to a 32-pixel-wide page.
        this.k = width / 32f;
        // Fewer fine crystals at the higher resolution. The weights sum to 1.
        this.kinds = width >= 64 ? new float[]{0.45F, 0.25F, 0.2F, 0.1F} : new float[]{0.6F, 0.25F, 0.12F, 0.03F};
        for (int i = 0; i < strips.length; i++) {
            // Seeded per strip and per width, so the strips don't repeat each other.
            strips[i] = new Strip(new Random(23055L + 104729L * i + width));
        }
    }

    public int width() {
        return width;
    }

    /**
     * @return true when any pixel changed (a texture upload is due)
     */
    public boolean tick(float snow, float amount) {
        // After clear() this falls through: every strip then renders its empty pixels once and
        // returns false, and changed stays true for that one upload.
        if (amount <= 0f) {
            // No exposure: nothing to do if already empty, otherwise drop all flakes and render the clean strips once.
            if (empty) {
                return false;
            }
            clear();
        }
        boolean any = false;
        for (Strip strip : strips) {
            any |= strip.tick(snow, amount);
        }
        // Also true on the tick a surface goes empty, so the cleared texture still gets uploaded.
        boolean changed = any || !empty;
        empty = !any;
        return changed;
    }

    public void clear() {
        for (Strip strip : strips) {
            strip.flakes.clear();
        }
    }

    /**
     * @return the RGBA pixels of the given strip
     */
    public byte[] pixels(int strip) {
        // This is the live array, overwritten by the next tick.
        return strips[strip].rgba;
    }

    public int count() {
        int n = 0;
        for (Strip strip : strips) {
            n += strip.flakes.size();
        }
        return n;
    }

    private static final class Flake {
        int x;
        int y;
        /** Index into {@code SHAPES}; lower means finer. */
        int kind;
        /** Ticks left before the flake melts; {@code -1} while it's snowing. */
        int life = -1;
        int lifeTotal;
    }

    /**
     * One strip of the cover, with its own flakes and pixels.
     */
    private final class Strip {
        final Random random;
        final List<Flake> flakes = new ArrayList<>();
        final float[] alpha;
        final int[] color;
        final byte[] rgba;
        /** Fractional flake owed, so a low rate still lands its flakes instead of flooring to zero every tick. */
        float carry;
        /** Set once this strip has been rendered empty: an empty tick is then free, instead of re-painting a clean strip. */
        boolean renderedEmpty;

        Strip(Random random) {
            this.random = random;
            this.alpha = new float[width * height];
            this.color = new int[alpha.length];
            this.rgba = new byte[alpha.length * 4];
        }

        boolean tick(float snow, float amount) {
            boolean snowing = snow > 0.05f;
            if (snowing) {
                float level = Math.min(snow, 1.4f);
                // Flakes per tick; k² keeps the rate proportional to the page area.
                carry += 6.0f * k * k * amount * level * DT;
                // Upper bound on the flakes this strip may hold.
                int cap = (int) (140.0f * k * k * amount * level);
                while (carry >= 1.0f) {
                    carry--;
                    // A flake over the cap is dropped, not owed.
                    if (flakes.size() < cap) {
                        land();
                    }
                }
            }
            // Backwards, so removing one doesn't shift the ones not yet visited.
            for (int i = flakes.size() - 1; i >= 0; i--) {
                Flake flake = flakes.get(i);
                if (snowing) {
                    // Snow returning resets melting flakes, so they stay at full strength again.
                    flake.life = -1;
                } else if (flake.life < 0) {
                    // Lifetimes run from 20 × 20 = 400 to 20 × 60 = 1200 ticks.
                    flake.lifeTotal = 20 * (20 + random.nextInt(41));
                    flake.life = flake.lifeTotal;
                } else if (--flake.life <= 0) {
                    flakes.remove(i);
                }
            }
            // An empty strip is rendered once, then skipped until flakes come back.
            if (flakes.isEmpty()) {
                if (renderedEmpty) {
                    return false;
                }
                renderedEmpty = true;
            } else {
                renderedEmpty = false;
            }
            return render();
        }

        void land() {
            float r = random.nextFloat();
            int kind = 0;
            float sum = kinds[0];
            // Picks a kind by the cumulative weights; the last kind takes any remainder.
            while (kind < kinds.length - 1 && r >= sum) {
                kind++;
                sum += kinds[kind];
            }
            Flake flake = new Flake();
            flake.kind = kind;
            // The largest kind reaches two pixels out, so it keeps a wider margin from the sides.
            int margin = kind >= 3 ? 3 : 2;
            // x falls in [margin, width - margin), so the width must exceed 2 × margin or nextInt
            // throws.
            flake.x = margin + random.nextInt(width - 2 * margin);
            // No vertical margin: render wraps y around the strip's height.
            flake.y = random.nextInt(height);
            flakes.add(flake);
        }

        boolean render() {
            Arrays.fill(alpha, 0.0f);
            for (Flake flake : flakes) {
                float fade = 1.0f;
                int kind = flake.kind;
                if (flake.life >= 0) {
                    // A flake with 200 of 1000 ticks left has left = 0.2, so fade = 0.5 and it has
                    // already shrunk to kind 1 at most.
                    float left = (float) flake.life / flake.lifeTotal;
                    // Full opacity until 40% of the lifetime is left, then a linear fade to zero.
                    fade = Math.min(1.0f, left / 0.40f);
                    // Near the end a melting flake shrinks to at most kind 1.
                    if (left < 0.25f) {
                        kind = Math.min(kind, 1);
                    }
                }
                for (int[] dot : SHAPES[kind]) {
                    int px = flake.x + dot[0];
                    // Dots past a side are dropped rather than wrapped.
                    if (px < 0 || px >= width) {
                        continue;
                    }
                    int py = Math.floorMod(flake.y + dot[1], height);
                    int i = py * width + px;
                    float a = dot[3] / 100.0f * fade;
                    // The most opaque dot wins where dots overlap.
                    if (a > alpha[i]) {
                        alpha[i] = a;
                        color[i] = dot[2];
                    }
                }
            }
            boolean any = false;
            for (int i = 0; i < alpha.length; i++) {
                float a = alpha[i];
                // Pixels with no dot carry white with zero alpha.
                int c = a > 0.0f ? color[i] : WHITE;
                int o = i * 4;
                rgba[o] = (byte) (c >> 16);
                rgba[o + 1] = (byte) (c >> 8);
                rgba[o + 2] = (byte) c;
                // The opacities top out at 95%, so alpha never exceeds 242.
                rgba[o + 3] = (byte) Math.round(a * 255.0f);
                any |= a > 0.0f;
            }
            // True only when some pixel is visible; an empty strip renders clear and still returns
            // false.
            return any;
        }
    }
}
