package com.garnetor.weatherglass.client;

import com.garnetor.weatherglass.WeatherGlassConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * "Breath": a fogged-up patch on the glass the player is looking at from close by.
 *
 * <p>While the player keeps looking at the same spot, the patch grows with each breath; once the player looks
 * away it dries off slowly and is removed.
 *
 * <p>A patch may spill over onto neighbouring glass blocks, so each covered block gets its own texture slot,
 * painted by {@link #draw}. The patch is an ellipse around (u,v) on the face it was started on.
 */
public final class BreathFog
{
    /** Texture slots; every glass block a patch covers takes one. */
    public static final int SLOTS = 8;

    /** How far in front of the camera it can aim at. */
    private static final double REACH = 1.2D;
    /** Semi-axes of the ellipse on the pane (in blocks) at fog = 1. */
    private static final float RX = 0.30F, RY = 0.24F;
    /** Ticks between breaths while you look at a pane. */
    private static final int BREATH = 56;
    /** How much a breath adds: 2-3 breaths to max. */
    private static final float GAIN = 0.45F;
    /** Ticks per rising breath (smooth). */
    private static final int RISE = 10;
    /** Fading per tick when no one is looking, and the slower fading while breathing. */
    private static final float FADE = 1.0F / 100.0F, FADE_BREATHING = 0.0035F;


    private record Key(BlockPos pos, Direction side)
    {
    }

    private record Cover(BlockPos pos, int du, int dv, int slot)
    {
    }

    private static final class Patch
    {
        final BlockPos pos;
        final Direction side;
        final float u;
        final float v;
        final int seed;
        final List<Cover> covers = new ArrayList<>();
        float fog;
        int rise;
        int nextBreath;
        boolean breathing;

        Patch(BlockPos pos, Direction side, float u, float v, int seed)
        {
            this.pos = pos;
            this.side = side;
            this.u = u;
            this.v = v;
            this.seed = seed;
        }
    }

    /**
     * One entry per (block, side). If two patches cover the same face, the first claim wins, and
     * remove() hands the key on to a surviving patch. slot() reads this map without any other
     * locking, which is why it is concurrent.
     */
    private static final Map<Key, Integer> SLOT_OF = new ConcurrentHashMap<>();
    private static final Patch[] OWNER = new Patch[SLOTS];
    /** Which covered block each slot paints. */
    private static final Cover[] COVER = new Cover[SLOTS];
    private static final List<Patch> PATCHES = new ArrayList<>();
    /** Slots whose textures have to be repainted */
    private static final boolean[] STALE = new boolean[SLOTS];
    private static ClientLevel lastLevel;
    private static int ticks, seeds;

    private BreathFog()
    {
    }

    /**
     * Breath slot for that glass block side, -1 if it does not have one.
     */
    public static int slot(BlockPos pos, Direction side)
    {
        // Skips allocating a Key on the common path where no patch exists.
        if (SLOT_OF.isEmpty()) return -1;
        Integer s = SLOT_OF.get(new Key(pos, side));
        return s == null ? -1 : s;
    }

    /** Active patches (for F3). */
    public static int patches()
    {
        return PATCHES.size();
    }

    /** Maximum fog right now, 0-1 (for F3). */
    public static float strongest()
    {
        float max = 0;
        for (Patch p : PATCHES) max = Math.max(max, p.fog);
        return max;
    }

    public static void tick(Minecraft mc)
    {
        ClientLevel level = mc.level;
        if (level != lastLevel)
        {
            // World changed: drop every patch without marking blocks dirty.
            for (Patch p : new ArrayList<>(PATCHES)) remove(p, null);
            // Also runs when the level becomes null, so leaving a world clears every patch.
            lastLevel = level;
        }
        // While paused the tick counter stands still, so fog and breath timing freeze.
        if (level == null || mc.isPaused()) return;
        ticks++;

        WeatherGlassConfig config = WeatherGlassConfig.get();
        // With breath or snow off nothing is targeted, so every patch fades out and is removed.
        Patch target = config.breath && config.snowOn() ? aim(mc, level) : null;

        // Iterates a copy because remove() takes patches out of PATCHES during the loop.
        for (Patch p : new ArrayList<>(PATCHES))
        {
            if (p == target)
            {
                if (!p.breathing)
                {
                    p.breathing = true;
                    // Breathe again within 8 ticks of looking back at the patch.
                    p.nextBreath = Math.min(p.nextBreath, ticks + 8);
                }
                // A new patch starts with nextBreath 0, so it breathes on its first targeted tick.
                if (ticks >= p.nextBreath)
                {
                    p.rise = RISE;
                    // The next breath comes 56 to 75 ticks later.
                    p.nextBreath = ticks + BREATH + level.getRandom().nextInt(20);
                }
            }
            else p.breathing = false;

            if (p.rise > 0)
            {
                p.rise--;
                // A breath adds 10 ticks of 0.045, 0.45 in all. From 0 that is 0.45, 0.9, then
                // capped at 1.0, less about 0.2-0.26 of breathing fade between breaths.
                p.fog = Math.min(1.0F, p.fog + GAIN / RISE);
            }
            else p.fog -= p.breathing ? FADE_BREATHING : FADE;

            // A patch still looked at survives even at zero fog. Once abandoned, full fog dries
            // off in 100 ticks.
            if (p.fog <= 0.0F && !p.breathing)
            {
                remove(p, mc);
                continue;
            }
            // Fog changes every tick, so every covered slot is repainted every tick.
            for (Cover c : p.covers) STALE[c.slot()] = true;
        }
    }

    /** Looks (with the same ray as breaking a block) at an active patch, or tries to spawn one. */
    private static Patch aim(Minecraft mc, ClientLevel level)
    {
        LocalPlayer player = mc.player;
        if (player == null || player.isSpectator()) return null;
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(REACH));
        // OUTLINE clips against the selection shape, so the ray stops on thin panes as well as
        // full blocks.
        BlockHitResult hit = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (hit.getType() != HitResult.Type.BLOCK) return null;

        Direction side = hit.getDirection();
        BlockPos pos = hit.getBlockPos().immutable();
        // Only the four vertical faces take breath.
        if (!side.getAxis().isHorizontal() || !GlassBlocks.is(level.getBlockState(pos))) return null;

        int mask = RainExposure.check(level, pos, side);
        if ((mask & RainExposure.OPEN) == 0 || (mask & RainExposure.COLD) == 0) return null;

        Vec3 p = hit.getLocation().subtract(pos.getX(), pos.getY(), pos.getZ());
        // u grows to the right as seen facing the side from outside, and v grows downward, both
        // 0-1 within the hit block.
        float u = switch (side)
        {
            case SOUTH -> (float) p.x;
            case NORTH -> (float) (1.0 - p.x);
            case EAST -> (float) (1.0 - p.z);
            default -> (float) p.z;
        };
        float v = (float) (1.0 - p.y);

        // Reuse a patch on the same face plane whose centre is within 0.2 blocks of the hit
        for (Patch q : PATCHES)
        {
            // Compares centres in face-wide coordinates, so a patch started on a neighbouring
            // block still matches. Example: a patch at y 64, v 0.9 gives -63.1 and a hit at y 63,
            // v 0.0 gives -63.0; they are 0.1 apart, so the patch is reused.
            if (q.side == side
                    && plane(q.pos, side) == plane(pos, side)
                    && Math.abs(across(q.pos, side) + q.u - across(pos, side) - u) < 0.2F
                    && Math.abs(q.v - q.pos.getY() - v + pos.getY()) < 0.2F)
            {
                return q;
            }
        }
        // The odd multiplier keeps seeds distinct until the counter wraps and spreads consecutive
        // ones apart.
        return start(mc, level, new Patch(pos, side, u, v, ++seeds * -0x61C88647));
    }

    /** Coordinate perpendicular to the face (which sheet of glass you are on). */
    private static int plane(BlockPos pos, Direction side)
    {
        return side.getAxis() == Direction.Axis.Z ? pos.getZ() : pos.getX();
    }

    /** Block coordinate along the face, growing in the same direction as u. */
    private static int across(BlockPos pos, Direction side)
    {
        return switch (side)
        {
            case SOUTH -> pos.getX();
            case NORTH -> -pos.getX();
            case EAST -> -pos.getZ();
            default -> pos.getZ();
        };
    }

    /** Claims slots for the glass blocks the new patch's ellipse reaches, and registers it. */
    private static Patch start(Minecraft mc, ClientLevel level, Patch patch)
    {
        Direction across = patch.side.getCounterClockWise(); // the direction in which u grows
        List<int[]> offsets = new ArrayList<>();
        // Uses the full-fog semi-axes, so the cover is fixed at start. With u 0.1, 0.1-0.3 < 0
        // adds the block to the left and 0.4 <= 1 adds none to the right. At most 9 blocks, one
        // more than SLOTS.
        for (int du = patch.u - RX < 0.0F ? -1 : 0; du <= (patch.u + RX > 1.0F ? 1 : 0); du++)
        {
            for (int dv = patch.v - RY < 0.0F ? -1 : 0; dv <= (patch.v + RY > 1.0F ? 1 : 0); dv++)
            {
                offsets.add(new int[]{du, dv});
            }
        }
        for (int[] d : offsets)
        {
            // below() because v grows downward.
            BlockPos bp = patch.pos.relative(across, d[0]).below(d[1]);
            if (!GlassBlocks.is(level.getBlockState(bp))) continue;
            // May eject a weaker patch. The new one is not in PATCHES yet, so it cannot eject
            // itself.
            int slot = freeSlot(mc);
            // Out of slots: the remaining blocks stay bare, and the patch is still registered,
            // possibly with no covers.
            if (slot < 0) break;

            Cover cover = new Cover(bp, d[0], d[1], slot);
            patch.covers.add(cover);
            OWNER[slot] = patch;
            COVER[slot] = cover;
            STALE[slot] = true;
            // If an older patch already claims this face, its slot keeps showing here until that
            // patch is removed.
            SLOT_OF.putIfAbsent(new Key(bp, patch.side), slot);
            // Rebuilds the block's mesh so the film lookup sees the new slot.
            mc.levelExtractor.setBlocksDirty(bp.getX(), bp.getY(), bp.getZ(), bp.getX(), bp.getY(), bp.getZ());
        }
        PATCHES.add(patch);
        return patch;
    }

    /** Returns a free slot or -1. When all are taken, it ejects the weakest non-breathing patch. */
    private static int freeSlot(Minecraft mc)
    {
        for (int i = 0; i < SLOTS; i++)
        {
            if (OWNER[i] == null) return i;
        }
        Patch oust = null;
        // Breathing patches are never ejected. If every patch breathes, no slot is freed.
        for (Patch q : PATCHES) if (!q.breathing && (oust == null || q.fog < oust.fog)) oust = q;
        if (oust == null) return -1;
        remove(oust, mc);
        // Retries because the ousted patch may have held no slot. Each round removes one patch, so
        // this ends.
        return freeSlot(mc);
    }

    private static void remove(Patch p, Minecraft mc)
    {
        for (Cover c : p.covers)
        {
            // The two-argument remove leaves the key alone when another patch's slot holds it.
            SLOT_OF.remove(new Key(c.pos(), p.side), c.slot());
            OWNER[c.slot()] = null;
            COVER[c.slot()] = null;
            STALE[c.slot()] = true;
            if (mc != null) mc.levelExtractor.setBlocksDirty(c.pos().getX(), c.pos().getY(), c.pos().getZ(), c.pos().getX(), c.pos().getY(), c.pos().getZ());
        }
        PATCHES.remove(p);
        // Re-registers faces freed above that surviving patches also cover.
        for (Patch q : PATCHES) for (Cover c : q.covers) SLOT_OF.putIfAbsent(new Key(c.pos(), q.side), c.slot());
    }

    static boolean takeStale(int slot)
    {
        // Read-and-clear, so each marking causes one repaint.
        boolean stale = STALE[slot];
        STALE[slot] = false;
        return stale;
    }

    static void markAllStale()
    {
        Arrays.fill(STALE, true);
    }

    static void draw(int slot, int size, byte[] out)
    {
        // Clears the whole RGBA buffer first, so a freed or dried slot comes out transparent.
        Arrays.fill(out, 0, size * size * 4, (byte) 0);
        Patch p = OWNER[slot];
        Cover c = COVER[slot];
        if (p == null || c == null || p.fog <= 0.0F) return;
        drawPatch(out, size, c.du(), c.dv(), p.u, p.v, p.fog, p.seed);
    }

    /**
     * Pane painting: an elliptical patch that grows with the fog, denser in the centre than at the edge, with a
     * faint cool tone and an irregular edge.
     */
    public static void drawPatch(byte[] out, int size, int du, int dv, float u, float v, float fog, int seed)
    {
        // The ellipse scales from 55% at fog 0 to full size at fog 1. Opacity saturates from fog
        // of about 0.77.
        float growth = 0.55F + 0.45F * fog;
        float rx = RX * growth, ry = RY * growth;
        float depth = Math.min(1.0F, fog * 1.3F);
        for (int y = 0; y < size; y++)
        {
            for (int x = 0; x < size; x++)
            {
                // Offsets from the patch centre, shifted by the block offset so neighbouring
                // covers continue one ellipse.
                float dx = (x + 0.5F) / size + du - u;
                float dy = (y + 0.5F) / size + dv - v;
                // Elliptical radius plus noise, so the edge breaks up into pieces
                float r = (float) Math.sqrt(dx / rx * (dx / rx) + dy / ry * (dy / ry)) + noise(x + du * size, y + dv * size, seed);
                if (r >= 1.0F) continue;
                // Alpha runs from 190 at the centre down to 40 at the edge, times depth. For
                // example, fog 1 and r 0.5 give 153.
                int alpha = Math.round((40.0F + 150.0F * (1.0F - r * r)) * depth);
                if (alpha <= 0) continue;
                int at = (y * size + x) * 4;
                out[at] = (byte) 236;
                out[at + 1] = (byte) 242;
                out[at + 2] = (byte) 248;
                out[at + 3] = (byte) Math.min(255, alpha);
            }
        }
    }

    /** Hash noise, fixed per pixel and seed: breaks up the edge of the fog without flickering between frames. */
    private static float noise(int x, int y, int seed)
    {
        int h = (x * 0x27D4EB2D) ^ (y * 0x165667B1) ^ seed;
        h ^= h >>> 15;
        h *= 0x2C1B3C6D;
        h ^= h >>> 12;
        // 16 hash bits become a radius offset from -0.12 to 0.12.
        return ((h >>> 8) & 0xFFFF) / 65535.0F * 0.24F - 0.12F;
    }
}
