/*
 * Simulates rain on a glass pane as eight vertical strips, each with its own seeded random
 * sequence, and turns each strip into an RGBA byte buffer that the caller reads through pixels().
 * Each tick() call advances every strip in one of two styles and then renders it. In the drop
 * style, drops land, merge and run down leaving a trail; in the streak style, trickles end in
 * beads and small beads land. Changing the style clears every strip, and an amount of zero or less
 * clears the pane once and then reports no change. Per-second rates are multiplied by 0.05, so one
 * tick counts as a twentieth of a second, and pixel lengths scale by Detail.k().
 */
package com.garnetor.weatherglass.client;

import com.garnetor.weatherglass.WeatherGlassConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * A pane of glass with water on it, split into {@link #STRIPS} vertical strips, each
 * {@link #SLICES} widths tall. Every strip simulates its own drops, trickles and trail and
 * renders them into its own RGBA pixel buffer.
 */
public final class RainSurface {

    /** Height of a strip in multiples of its width. */
    public static final int SLICES = 4;
    /** Independent strips across the pane, each with its own random sequence. */
    public static final int STRIPS = 8;

    /**
     * Per-resolution tuning: drop size odds, size thresholds for running, and rain rates.
     * Things measured in pixels are scaled by {@link #k()}.
     */
    public record Detail(int width, float[] sizes, int maxSize, int runSize, int runStart, int runMax, int runStop,
                         float dropsPerSecond, int maxDrops) {
        /**
         * Size odds cover sizes 1 to 4 in order and sum to 1. Only merging grows a drop past them,
         * up to maxSize 5, which is also the size at which a drop starts running.
         */
        public static final Detail PIXELS_32 = new Detail(32, new float[]{0.45f, 0.35f, 0.15f, 0.05f}, 5, 5, 2, 4, 2, 12f, 110);
        /**
         * Size odds cover sizes 1 to 6. At k = 2, each rate and length measured in pixels is
         * doubled by the code that uses it.
         */
        public static final Detail PIXELS_64 = new Detail(64, new float[]{0.30f, 0.28f, 0.22f, 0.12f, 0.06f, 0.02f}, 7, 7, 3, 6, 3, 26f, 240);

        /**
         * Any resolution below 64 gets the 32-pixel tuning, and anything at or above 64 gets the
         * 64-pixel one. For example, 128 still yields PIXELS_64 with width 64.
         */
        public static Detail of(int resolution) {
            return resolution >= 64 ? PIXELS_64 : PIXELS_32;
        }

        /** Multiplier for things measured in pixels at 32 px. */
        float k() {
            // Gives 1 for 32-pixel tuning and 2 for 64-pixel tuning.
            return width / 32f;
        }
    }

    /** Drawn shapes, top row first: L = glint, B = body, D = shadow, . = empty. */
    private static final String[][] DRAWINGS = {
        null,
        {"B"},
        {"LB", "DD"},
        {".L.", "LBB", ".D."},
        {".LB.", "LBBB", "BBBB", ".DD."},
        {".LBB.", "LBBBB", "BBBBB", "BBBBB", ".DDD."},
        {"..LB..", ".LBBB.", "LBBBBB", "BBBBBB", ".BBBD.", "..DD.."},
        {"..LBB..", ".LBBBB.", "LBBBBBB", "BBBBBBB", "BBBBBBD", ".BBBBD.", "..DDD.."},
        {"..LLBB..", ".LBBBBB.", "LBBBBBBB", "BBBBBBBB", "BBBBBBBB", "BBBBBBBD", ".BBBBBD.", "..DDDD.."}
    };

    /**
     * Indexed by drop size, with index 0 left null because no size-0 shape is drawn. Each cell is
     * {column, row, kind}, where kind 0 is body, 1 is glint and 2 is shadow, so sizes 1 to 8 have
     * shapes.
     */
    private static final int[][][] SHAPES = new int[DRAWINGS.length][][];

    static {
        // Starts at 1 to skip the null entry at index 0.
        for (int size = 1; size < DRAWINGS.length; size++) {
            SHAPES[size] = shape(DRAWINGS[size]);
        }
    }

    /**
     * Packed as 0xRRGGBB with no alpha. Opacity comes from the per-pixel alpha that render
     * computes separately.
     */
    private static final int BODY = rgb(109, 133, 189);
    private static final int LIGHT = rgb(232, 240, 255);
    private static final int DARK = rgb(60, 88, 166);

    /** One drop of water on the pane. */
    private static final class Drop {
        float x, y;
        int size;
        float water;            // squared size; merging adds the water of both drops
        boolean running;        // running drops slide down and leave a trail
        /**
         * speed is in pixels per second, moved as speed * pace * 0.05 each tick. budget is the
         * number of rows still to run before the drop shrinks by one size.
         */
        float speed, budget;
        boolean bright;
        /**
         * -1 means no time limit. Beads left by finished trickles get a countdown in ticks.
         */
        int life = -1;
        /**
         * Its bits choose the sideways shift of each row when drawRunner draws a running drop.
         */
        int seed;
        int runAt;              // size at which this drop starts running
        float pace = 1;         // running drops surge and stop
        int paceTicks;
        float lean, leanLeft;   // sideways drift per row and rows until it changes
        int jitter, jitterLeft; // trail width wobble and rows until it changes
        int dryTicks = -1;      // -1 = not drying
        int dryTotal;
    }

    /** A thin stream of water, 1 or 2 pixels wide, that wanders sideways as it falls. */
    private static final class Trickle {
        int x;
        int width;
        float y, speed;
        /**
         * left is the number of rows still to wet before the trickle turns into a bead. nextStep
         * is the number of rows until it may step one column sideways.
         */
        float left;
        float nextStep;
    }

    private final Detail detail;
    private final int width;
    private final int height;
    private final Strip[] strips = new Strip[STRIPS];

    /**
     * Starts at -1 so that the first tick always sees a style change and clears.
     */
    private int style = -1;
    /**
     * True when the last tick left every strip with no visible pixel.
     */
    private boolean empty = true;

    public RainSurface(Detail detail) {
        this.detail = detail;
        this.width = detail.width();
        this.height = width * SLICES;
        for (int i = 0; i < STRIPS; i++) {
            // The seed depends on the strip index and the width, so each strip repeats the same
            // sequence on every run at a given resolution, and no two strips share a seed.
            strips[i] = new Strip(new Random(0x5eed + i * 7919L + width));
        }
    }

    public int width() {
        return width;
    }

    /**
     * @param rain   rain strength, 0..1 (may exceed 1 during a storm's peak)
     * @param amount how much water the pane takes; zero or less clears it
     * @return true if any strip's pixels changed, so the caller knows to re-upload
     */
    public boolean tick(float rain, float amount, int style) {
        // Clearing on a style switch keeps drops made by one style from being ticked and drawn by
        // the other.
        if (style != this.style) {
            clear();
            this.style = style;
        }
        // Strips are rendered right after clearing so their buffers become fully transparent.
        // Later ticks with no water return false without touching any buffer.
        if (amount <= 0) {
            if (empty) return false;
            for (Strip strip : strips) {
                strip.clear();
                strip.render(style);
            }
            empty = true;
            return true;
        }
        boolean filled = false;
        for (Strip strip : strips) {
            if (style == WeatherGlassConfig.STYLE_STREAKS) strip.tickStreaks(rain, amount);
            else strip.tickDrops(rain, amount);
            // An idle strip is rendered only on its first idle tick. renderedEmpty then skips the
            // full-buffer work on every following tick.
            if (strip.idle()) {
                // Nothing moves and nothing is on the pane: render once so stale pixels go.
                if (!strip.renderedEmpty) {
                    strip.render(style);
                    strip.renderedEmpty = true;
                }
            } else {
                strip.renderedEmpty = false;
                filled |= strip.render(style);
            }
        }
        // A strip that was drawn last tick must still be replaced. For example, if drops were
        // visible last tick and have all dried now, filled is false but empty is still false, so
        // this returns true once and then empty becomes true.
        boolean dirty = filled || !empty;
        empty = !filled;
        return dirty;
    }

    public void clear() {
        for (Strip strip : strips) strip.clear();
    }

    /**
     * Returns the strip's own buffer, which the next render overwrites. It holds w*h pixels, row
     * by row, 4 bytes each as R, G, B, A.
     */
    public byte[] pixels(int column) {
        return strips[column].rgba;
    }

    /** Total drops and trickles across all strips. */
    public int count() {
        int n = 0;
        for (Strip strip : strips) n += strip.drops.size() + strip.trickles.size();
        return n;
    }

    public int running() {
        int n = 0;
        for (Strip strip : strips) for (Drop d : strip.drops) n += d.running ? 1 : 0;
        return n;
    }

    private static int rgb(int r, int g, int b) {
        // Combines three 0..255 channels into one int, with red in bits 16 to 23.
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Any character other than L, B or D, such as '.', adds no cell. Column and row count from the
     * drawing's top-left corner.
     */
    private static int[][] shape(String[] rows) {
        List<int[]> cells = new ArrayList<>();
        for (int row = 0; row < rows.length; row++) {
            for (int col = 0; col < rows[row].length(); col++) {
                switch (rows[row].charAt(col)) {
                    case 'L' -> cells.add(new int[]{col, row, 1});
                    case 'B' -> cells.add(new int[]{col, row, 0});
                    case 'D' -> cells.add(new int[]{col, row, 2});
                    default -> {
                    }
                }
            }
        }
        return cells.toArray(new int[0][]);
    }

    /** One vertical strip of the pane with its own drops, trickles, trail and pixels; wraps vertically. */
    private final class Strip {
        final Random random;
        final float[] trail, alpha;
        final int[] color;
        final byte[] rgba;
        final List<Drop> drops = new ArrayList<>();
        final List<Trickle> trickles = new ArrayList<>();
        final int w;
        final int h;
        final Detail d;
        final float k;
        /**
         * These accumulate fractional spawn counts across ticks. One item is spawned each time a
         * value reaches 1, and the remainder carries over.
         */
        float dropCarry, trickleCarry, beadCarry;
        /**
         * Stays true while any trail pixel may still be above 0. fadeTrail clears it once a full
         * scan finds none.
         */
        boolean trailLeft;
        boolean renderedEmpty;

        Strip(Random random) {
            this.random = random;
            this.w = RainSurface.this.width;
            this.h = RainSurface.this.height;
            this.d = RainSurface.this.detail;
            this.k = RainSurface.this.detail.k();
            this.trail = new float[w * h];
            this.alpha = new float[trail.length];
            this.color = new int[trail.length];
            this.rgba = new byte[trail.length * 4];
        }

        void clear() {
            drops.clear();
            trickles.clear();
            Arrays.fill(trail, 0);
            trailLeft = false;
            renderedEmpty = false;
        }

        boolean idle() {
            return drops.isEmpty() && trickles.isEmpty() && !trailLeft;
        }

        float range(float min, float max) {
            return min + random.nextFloat() * (max - min);
        }

        float wrapY(float y) {
            // Java's % keeps the sign of y, so negatives are shifted up. With h = 128, -3 % 128 is
            // -3, which becomes 125.
            y %= h;
            return y < 0 ? y + h : y;
        }

        /** y difference along the wrapped strip, the short way. */
        float deltaY(float a, float b) {
            // With h = 128, a = 120 and b = 4, the raw delta is -116. That is below -64, so 128 is
            // added to give 12, meaning b lies 12 rows below a across the wrap.
            float delta = b - a;
            if (delta > h / 2f) delta -= h;
            else if (delta < -h / 2f) delta += h;
            return delta;
        }

        /** Keep a drop's whole body (width size) on the pane horizontally. */
        float clampX(float x, int size) {
            // This keeps a one-pixel margin on each side. For size 5 at width 32, half is 2.5, so
            // x stays within 3.5..28.5.
            float half = size / 2f;
            return Math.max(half + 1, Math.min(w - 1 - half, x));
        }

        /**
         * Columns off the strip are dropped and rows wrap. Taking the maximum means that
         * overlapping passes never lower a pixel's wetness.
         */
        void wet(int x, int y, float value) {
            if (x < 0 || x >= w) return;
            int i = Math.floorMod(y, h) * w + x;
            trail[i] = Math.max(trail[i], value);
            trailLeft = true;
        }

        /** Drop style: drops land, merge, and once big enough run down leaving a trail. */
        void tickDrops(float rain, float amount) {
            // Rain at or below 0.05 counts as dry. Above 1.4, extra rain no longer raises spawn
            // rates or caps.
            boolean raining = rain > 0.05f;
            float weight = Math.min(rain, 1.4f);
            if (raining) {
                // At 32 px with rain 1 and amount 1, this adds 12 * 0.05 = 0.6 per tick, so a drop
                // lands about every 1.7 ticks.
                dropCarry += d.dropsPerSecond() * amount * weight * 0.05f;
                // The cap only blocks adding new drops. A landing drop that touches a resting one
                // still merges into it when the pane is full.
                int cap = (int) (d.maxDrops() * amount * weight);
                while (dropCarry >= 1) {
                    dropCarry--;
                    land(drops.size() < cap);
                }
            }
            for (int i = 0; i < drops.size(); i++) {
                Drop drop = drops.get(i);
                if (drop.running) {
                    // Once rain stops, a runner may cover at most 6k more rows before it shrinks.
                    if (!raining) drop.budget = Math.min(drop.budget, 6f * k);
                    run(drop, raining);
                    // run can remove absorbed drops that sit before this index, so the index is
                    // looked up again before the loop continues after the runner.
                    i = drops.indexOf(drop);
                }
            }
            dry(raining);
            fadeTrail(1.6f);
        }

        void land(boolean room) {
            float roll = random.nextFloat();
            int size = 1;
            float[] sizes = d.sizes();
            float cumulative = sizes[0];
            // Walks the cumulative odds until the roll falls below them. With the 32-pixel odds, a
            // roll of 0.5 passes 0.45, stops at 0.80 and gives size 2. If float rounding leaves
            // the total below the roll, the loop stops at the largest size.
            while (size < sizes.length && roll >= cumulative) {
                size++;
                cumulative += sizes[size - 1];
            }
            Drop drop = new Drop();
            drop.size = size;
            drop.x = clampX(range(0, w), size);
            drop.y = range(0, h);
            drop.bright = random.nextBoolean();
            drop.seed = random.nextInt();
            // A tenth of the drops start running one size earlier.
            float holdOut = random.nextFloat();
            // This gives runSize, or runSize - 1 for about 10% of drops, but never more than
            // maxSize. For the 32-pixel tuning that is 5 or 4.
            drop.runAt = Math.min(d.maxSize(), d.runSize() - (holdOut < 0.10f ? 1 : 0));
            // A landing drop merges into the first resting drop it touches and is never added
            // itself. Running drops are skipped.
            for (Drop other : drops) {
                if (other.running || !overlap(other, drop)) continue;
                merge(other, drop);
                return;
            }
            if (room) drops.add(drop);
        }

        boolean overlap(Drop a, Drop b) {
            float dx = a.x - b.x;
            float dy = deltaY(a.y, b.y);
            // Drops touch when their centres are closer than 85% of the mean of their widths. For
            // sizes 2 and 3, reach is 2.125 pixels.
            float reach = (a.size + b.size) * 0.5f * 0.85f;
            return dx * dx + dy * dy < reach * reach;
        }

        /** Merging adds water: the merged size is the square root of the summed water. */
        void merge(Drop into, Drop other) {
            // water is 0 until a drop has merged, so size squared stands in for it. Merging size 3
            // into size 2 gives water 9 + 4 = 13, and sqrt(13) ≈ 3.6 rounds to 4.
            float wa = into.water > 0 ? into.water : into.size * into.size;
            float wb = other.water > 0 ? other.water : other.size * other.size;
            // The merged centre moves toward the other drop in proportion to that drop's share of
            // the water.
            float t = wb / (wa + wb);
            into.x = clampX(into.x + (other.x - into.x) * t, into.size);
            into.y = wrapY(into.y + deltaY(into.y, other.y) * t);
            into.water = wa + wb;
            int s = Math.round((float) Math.sqrt(into.water));
            into.dryTicks = -1;
            // A drop created without runAt gets the default run size before the run check below.
            if (into.runAt == 0) into.runAt = d.runSize();
            if (into.running) {
                into.size = Math.min(d.runMax(), s);
                into.budget += 10f * k; // each merge lets the runner go further
                into.speed = Math.min(into.speed * 1.08f, 45f * k);
            } else {
                into.size = Math.min(d.maxSize(), s);
                // Reaching runAt starts the drop running, but it shrinks to runStart or one more.
                // Its water is reset to that size squared, so later merges grow it from there.
                if (into.size >= into.runAt) {
                    into.running = true;
                    into.size = d.runStart() + (random.nextFloat() < 0.4f ? 1 : 0);
                    into.water = into.size * into.size;
                    into.speed = range(14, 30) * k;
                    into.budget = range(20, 60) * k; // rows to run before shrinking
                    into.pace = 1f;
                    into.paceTicks = 0;
                    into.leanLeft = 0;
                }
            }
            // The clamp is applied again because the size may have changed since the first clamp.
            into.x = clampX(into.x, into.size);
        }

        /** Moves a running drop down, leaving a trail and absorbing resting drops it touches. */
        void run(Drop drop, boolean raining) {
            // When a pace runs out, there is a 22% chance of a pause of 3 to 12 ticks. Otherwise a
            // speed factor of 0.45 to 1.5 is chosen for 4 to 15 ticks.
            if (--drop.paceTicks <= 0) {
                if (random.nextFloat() < 0.22f) {
                    drop.pace = 0;
                    drop.paceTicks = 3 + random.nextInt(10);
                } else {
                    drop.pace = range(0.45f, 1.5f);
                    drop.paceTicks = 4 + random.nextInt(12);
                }
            }
            // With speed 20 and pace 1 in rain, this is 1 pixel per tick, and 0.8 pixels per tick
            // once the rain stops.
            float move = drop.speed * drop.pace * 0.05f * (raining ? 1f : 0.8f);
            int fromRow = (int) Math.floor(drop.y);
            drop.y += move;
            int toRow = (int) Math.floor(drop.y);
            // Each whole row the drop crosses is handled once. A paused or slow drop may cross
            // none in a tick.
            for (int row = fromRow + 1; row <= toRow; row++) {
                // Pick a new sideways lean every few rows.
                if ((drop.leanLeft -= 1) <= 0) {
                    drop.lean = range(-0.3f, 0.3f);
                    drop.leanLeft = range(6, 20) * k;
                }
                drop.x = clampX(drop.x + drop.lean, drop.size);
                leaveTrail(drop, row);
                // Now and then a tiny droplet is left behind beside the runner's tail.
                if (random.nextFloat() < (0.02f + 0.01f * drop.size) / k) {
                    Drop droplet = new Drop();
                    droplet.size = 1;
                    int offset = Math.max(1, Math.round(drop.size * 0.3f));
                    droplet.x = clampX(Math.round(drop.x) + (random.nextBoolean() ? offset : -offset), 1);
                    // The droplet is placed at the runner's top, which is its tail.
                    droplet.y = wrapY(row - runnerHeight(drop));
                    droplet.bright = random.nextBoolean();
                    droplet.runAt = d.runSize();
                    drops.add(droplet);
                }
                if ((drop.budget -= 1) <= 0) {
                    drop.size--;
                    drop.water = drop.size * drop.size;
                    drop.budget = range(20, 60) * k;
                    // A shrunk drop below runStop stops running and becomes a resting drop that
                    // can dry.
                    if (drop.size < d.runStop()) {
                        drop.running = false;
                        break;
                    }
                }
            }
            drop.y = wrapY(drop.y);
            // Absorb resting drops the runner now overlaps.
            for (int i = drops.size() - 1; i >= 0; i--) {
                Drop other = drops.get(i);
                if (other == drop || other.running || !overlap(drop, other)) continue;
                drops.remove(i);
                merge(drop, other);
            }
        }

        int runnerHeight(Drop drop) {
            // Height is the width plus up to a quarter more while moving.
            return drop.size + Math.round(drop.size * 0.25f * Math.min(1f, drop.pace));
        }

        void leaveTrail(Drop drop, int row) {
            // The trail width wobbles every few pixels.
            if ((drop.jitterLeft -= 1) <= 0) {
                drop.jitter = random.nextInt(3) - 1;
                drop.jitterLeft = Math.round((4 + random.nextInt(8)) * k);
            }
            // For size 4, round(2.2) = 2, and the jitter of -1..1 gives widths of 1 to 3 pixels.
            int width = Math.max(1, Math.round(drop.size * 0.55f) + drop.jitter);
            // Wider trails start wetter, for example 1.24 at width 3, so they stay at full
            // intensity for several ticks while fading.
            float depth = 1 + 0.12f * (width - 1);
            int left = Math.round(drop.x - (width - 1) / 2f);
            // The trail is laid at the runner's middle row rather than the row its head has just
            // reached.
            int y = row - drop.size / 2;
            for (int i = 0; i < width; i++) {
                // On wide trails the edges are dimmer.
                boolean edge = width >= 3 && (i == 0 || i == width - 1);
                wet(left + i, y, edge ? depth * 0.6f : depth);
            }
        }

        void dry(boolean raining) {
            for (int i = drops.size() - 1; i >= 0; i--) {
                Drop drop = drops.get(i);
                // Counted-down beads are removed when their life reaches 0, whether or not it
                // rains.
                if (drop.life >= 0 && --drop.life <= 0) {
                    drops.remove(i);
                    continue;
                }
                if (raining) {
                    drop.dryTicks = -1; // rain stops drops from drying
                } else if (!drop.running) {
                    if (drop.dryTicks < 0) {
                        // drying time scales with size
                        drop.dryTotal = (int) (20f * (6f + 20f * drop.size / d.maxSize() * range(0.7f, 1f)));
                        drop.dryTicks = drop.dryTotal;
                    } else if (--drop.dryTicks <= 0) {
                        drops.remove(i);
                    }
                }
            }
        }

        void fadeTrail(float lifeSeconds) {
            if (!trailLeft) return;
            // Pixels lose 0.05 / lifeSeconds per tick. With 1.6, a pixel at 1 takes 32 ticks to
            // fade out.
            float fade = 0.05f / lifeSeconds;
            boolean any = false;
            for (int i = 0; i < trail.length; i++) {
                if (trail[i] <= 0) continue;
                trail[i] = Math.max(0, trail[i] - fade);
                any |= trail[i] > 0;
            }
            trailLeft = any;
        }

        /** Streak style: thin trickles run down and end in beads; small beads land in between. */
        void tickStreaks(float rain, float amount) {
            boolean raining = rain > 0.05f;
            float weight = Math.min(rain, 1.4f);
            if (raining) {
                // This spawns 5k trickles per second at full weight. When the cap is reached, a
                // spawn is still taken from the carry and dropped.
                trickleCarry += 5f * k * amount * weight * 0.05f;
                while (trickleCarry >= 1) {
                    trickleCarry--;
                    if (trickles.size() < 30f * k * amount) startTrickle();
                }
                // Bead rates and caps scale with k squared, so the bead count keeps up with the
                // pane's area.
                beadCarry += 2.4f * k * k * amount * weight * 0.05f;
                while (beadCarry >= 1) {
                    beadCarry--;
                    if (drops.size() >= 24f * k * k * amount * weight) continue;
                    Drop bead = new Drop();
                    // Size-2 beads appear only at resolutions above 32 px.
                    bead.size = k > 1 && random.nextFloat() < 0.3f ? 2 : 1;
                    bead.x = clampX(range(0, w), bead.size);
                    bead.y = range(0, h);
                    bead.bright = true;
                    drops.add(bead);
                }
            }
            for (int i = trickles.size() - 1; i >= 0; i--) {
                Trickle trickle = trickles.get(i);
                int fromRow = (int) Math.floor(trickle.y);
                trickle.y += trickle.speed * 0.05f;
                int toRow = (int) Math.floor(trickle.y);
                // Wetting stops as soon as left runs out, even if the trickle moved further this
                // tick.
                for (int row = fromRow + 1; row <= toRow && trickle.left > 0; row++) {
                    for (int col = 0; col < trickle.width; col++) {
                        wet(trickle.x + col, row, 1);
                    }
                    trickle.left -= 1;
                    if ((trickle.nextStep -= 1) <= 0) {
                        if (random.nextFloat() < 0.45f) {
                            // A sidestep is clamped so the trickle stays between column 1 and w -
                            // 1 - width.
                            trickle.x = Math.max(1, Math.min(w - 1 - trickle.width,
                                trickle.x + (random.nextBoolean() ? 1 : -1)));
                        }
                        trickle.nextStep = range(10, 18) * k;
                    }
                }
                trickle.y = wrapY(trickle.y);
                // A finished trickle becomes a bead of its own width at its end row, and the bead
                // lasts 40 to 99 ticks.
                if (trickle.left <= 0) {
                    trickles.remove(i);
                    Drop bead = new Drop();
                    bead.size = trickle.width;
                    bead.x = trickle.x + (trickle.width - 1) / 2f; // the bead sits on the trickle's line
                    bead.y = trickle.y;
                    bead.bright = true;
                    bead.life = (int) range(40, 100);
                    drops.add(bead);
                }
            }
            dry(raining);
            fadeTrail(2.4f);
        }

        void startTrickle() {
            Trickle trickle = new Trickle();
            trickle.width = random.nextFloat() < 0.85f ? 1 : 2;
            // At width 32 with a 1-pixel trickle, nextInt(29) places x in 1..29.
            trickle.x = 1 + random.nextInt(w - 2 - trickle.width);
            trickle.y = range(0, h);
            trickle.speed = range(30, 80) * k * (1f + 0.25f * (trickle.width - 1)); // wider trickles run faster
            trickle.left = range(10, 44) * k;
            trickle.nextStep = range(10, 18) * k;
            trickles.add(trickle);
        }

        /**
         * Each pixel keeps the colour of its strongest write, whatever the drawing order. Columns
         * off the strip are dropped and rows wrap.
         */
        void put(int x, int y, int color, float strength) {
            if (x < 0 || x >= w) return;
            int i = Math.floorMod(y, h) * w + x;
            if (strength > alpha[i]) {
                alpha[i] = strength;
                this.color[i] = color;
            }
        }

        void drawRunner(Drop drop) {
            int width = drop.size;
            int height = runnerHeight(drop);
            // The bottom row sits at the drop's lower edge. For size 4 at y 10 with height 5,
            // round(11.5) = 12 gives top 8, so rows 8 to 12 are drawn.
            int top = Math.round(drop.y + (width - 1) / 2f) - height + 1;
            for (int row = 0; row < height; row++) {
                float t = (row + 0.5f) / height;
                // Narrow tail at the top widening into a rounded head below
                float reach = (t - 0.65f) / 0.35f;
                // Above t = 0.65, the sine curve widens the tail from 0.35 to full width. Below
                // that, the square root rounds the head down to 0.6 of the width at the bottom.
                float taper = t < 0.65f ? 0.35f + 0.65f * (float) Math.sin(t / 0.65f * Math.PI / 2)
                    : (float) Math.sqrt(1 - reach * reach * 0.64f);
                float radius = width / 2f * taper;
                // A 2-bit slice of the seed per row shifts the row sideways, giving a
                // stable irregular outline.
                float squash = ((drop.seed >>> (row % 16) * 2) & 3) - 1.5f;
                float shift = squash * 0.22f;
                int left = Math.round(drop.x - radius + shift);
                // The right edge is kept at or past the left edge, so every row draws at least one
                // pixel.
                int right = Math.max(left, Math.round(drop.x + radius + shift) - 1);
                for (int px = left; px <= right; px++) {
                    // The bottom row, and the right edge of the lower 30%, are shadow. The left
                    // edge of the upper middle is glint. All other pixels are body.
                    if (row == height - 1 || t > 0.7f && px == right && right > left) {
                        put(px, top + row, DARK, 0.9f);
                    } else if (px == left && right > left && t > 0.2f && t < 0.62f) {
                        put(px, top + row, LIGHT, 0.95f);
                    } else {
                        put(px, top + row, BODY, 0.6f);
                    }
                }
            }
        }

        /** @return true if any pixel has alpha > 0. */
        boolean render(int style) {
            // Only alpha is reset. Stale colour values are harmless because the output step reads
            // colour only where alpha is above 0.
            Arrays.fill(alpha, 0);
            boolean streaking = style == WeatherGlassConfig.STYLE_STREAKS;
            for (int i = 0; i < trail.length; i++) {
                float value = trail[i];
                if (value <= 0.02f) continue;
                float intensity = Math.min(1f, value);
                // At intensity 1, streak trails reach 0.62 alpha and drop trails 0.36.
                alpha[i] = streaking ? 0.22f + 0.4f * intensity : 0.12f + 0.24f * intensity;
                color[i] = BODY;
            }
            for (Drop drop : drops) {
                int size = drop.size;
                // A drying drop keeps full size until 60% of dryTotal is left, then shrinks
                // linearly. With dryTotal 200 and dryTicks 60, the factor is 0.5, so size 4 draws
                // as 2.
                if (drop.dryTicks >= 0) size = Math.max(1, (int) Math.ceil(size * Math.min(1f, drop.dryTicks / (drop.dryTotal * 0.6f))));
                // In the streak style, every drop is drawn as a flat row with a glint on its left
                // end and a shadow row beneath.
                if (streaking) {
                    int left = Math.round(drop.x - (size - 1) / 2f);
                    int row = (int) Math.floor(drop.y);
                    for (int col = 0; col < size; col++) {
                        put(left + col, row, col == 0 ? LIGHT : BODY, 0.8f);
                        put(left + col, row + 1, DARK, 0.6f);
                    }
                } else if (drop.running) {
                    drawRunner(drop);
                } else if (size == 1) {
                    put(Math.round(drop.x), (int) Math.floor(drop.y), drop.bright ? LIGHT : BODY, drop.bright ? 0.85f : 0.65f);
                } else {
                    // Sizes above the largest drawing fall back to the size-8 shape.
                    size = Math.min(size, SHAPES.length - 1);
                    int left = Math.round(drop.x - (size - 1) / 2f);
                    int originY = Math.round(drop.y - (size - 1) / 2f);
                    for (int[] cell : SHAPES[size]) {
                        switch (cell[2]) {
                            case 1 -> put(left + cell[0], originY + cell[1], LIGHT, 0.95f);
                            case 2 -> put(left + cell[0], originY + cell[1], DARK, 0.9f);
                            default -> put(left + cell[0], originY + cell[1], BODY, 0.6f);
                        }
                    }
                }
            }
            for (Trickle trickle : trickles) {
                int row = (int) Math.floor(trickle.y);
                for (int col = 0; col < trickle.width; col++) {
                    // Marks the trickle's current head with a glint column and a shadow row
                    // beneath it.
                    put(trickle.x + col, row, col == 0 ? LIGHT : BODY, 0.9f);
                    put(trickle.x + col, row + 1, DARK, 0.75f);
                }
            }
            boolean covered = false;
            for (int i = 0; i < alpha.length; i++) {
                float value = alpha[i];
                // Transparent pixels still get the body colour, with alpha 0, so that colour left
                // from earlier draws is never written out.
                int shade = value > 0 ? color[i] : BODY;
                int p = i * 4;
                rgba[p] = (byte) (shade >> 16);
                rgba[p + 1] = (byte) (shade >> 8);
                rgba[p + 2] = (byte) shade;
                // Alpha rounds to 0..255. The cast stores 255 as the byte -1, which reads as 0xFF
                // when treated as unsigned.
                rgba[p + 3] = (byte) Math.round(value * 255);
                covered |= value > 0;
            }
            return covered;
        }
    }
}
