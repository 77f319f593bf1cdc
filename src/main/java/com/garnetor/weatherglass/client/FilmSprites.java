package com.garnetor.weatherglass.client;

import com.garnetor.weatherglass.WeatherGlass;
import com.garnetor.weatherglass.WeatherGlassConfig;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.textures.GpuTexture;

import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;

import org.lwjgl.system.MemoryUtil;

/**
 * The glass film sprites (rain, snow, frost, breath) live in the block atlas and are
 * animated by hand: every tick the changed sprites are painted, written straight into
 * the atlas texture and their mip chain is rebuilt on the CPU.
 */
public final class FilmSprites {

    /**
     * The strip count of 8 and the 4 variations per strip are also hardcoded in spriteIndex (the &
     * 7 mask and the * 4) and in uploadStrips (i / 4 and i % 4), so changing COUNT alone breaks
     * both.
     */
    public static final int COUNT = 32;

    // every id painted into the atlas and read back by the renderer: one table for both
    private static final Identifier[] RAIN_32 = strips("rain_");
    private static final Identifier[] RAIN_64 = strips("rain64_");
    private static final Identifier[] SNOW_32 = strips("snow_");
    private static final Identifier[] SNOW_64 = strips("snow64_");
    private static final Identifier[] FROST_32 = frosts("frost_");
    private static final Identifier[] FROST_64 = frosts("frost64_");
    // the inside frost: the same edges, never a snow ledge
    private static final Identifier[] FROST_INSIDE_32 = frosts("frostin_");
    private static final Identifier[] FROST_INSIDE_64 = frosts("frostin64_");
    private static final Identifier[] BREATH_32 = breaths("breath_");
    private static final Identifier[] BREATH_64 = breaths("breath64_");
    private static final RainSurface RAIN_SURFACE_32 = new RainSurface(RainSurface.Detail.PIXELS_32);
    private static final RainSurface RAIN_SURFACE_64 = new RainSurface(RainSurface.Detail.PIXELS_64);
    private static final SnowSurface SNOW_SURFACE_32 = new SnowSurface(32);
    private static final SnowSurface SNOW_SURFACE_64 = new SnowSurface(64);

    // native upload buffers, one per mip level, regrown when too small
    private static final ByteBuffer[] LEVELS = new ByteBuffer[8];
    // pixel scratch arrays, one per mip level; level 0 holds the sprite being uploaded
    private static final byte[][] MIPS = new byte[8][];
    // which film families are active on this client
    public static volatile boolean rainFilms;
    public static volatile boolean snowFilms;
    public static volatile boolean frostFilms;

    private static int lastRainPixels;
    private static int lastSnowPixels;
    private static byte[] breathPixels; // allocated on first use

    // the atlas texture written last; a new one forces a full repaint
    private static GpuTexture lastAtlas;

    // frost state: snaps on a new level or detail change, then creeps toward its target
    private static ClientLevel frostLevel;
    private static float frost;
    private static float snowLedge;
    /**
     * Starting below any real frost amount means the first threshold check after a snap always
     * triggers a repaint.
     */
    private static float drawnFrost = -1;
    private static float drawnLedge = -1;
    private static byte[] frostPixels;

    // one log line when a sprite has the wrong size, not one per tick
    private static boolean warned;

    // the mod's own cost: total time spent in tick and the number of ticks measured
    public static long nanos;
    public static int ticks;

    private FilmSprites() {}

    /** COUNT ids in strip-major order: 8 strips of 4 variations each. */
    private static Identifier[] strips(String prefix) {
        Identifier[] ids = new Identifier[COUNT];
        for (int i = 0; i < COUNT; i++) {
            ids[i] = Identifier.fromNamespaceAndPath("weatherglass", "block/" + prefix + (i / 4) + "_" + (i % 4));
        }
        return ids;
    }

    /** The frost frames, one per edge mask (see {@link FrostPattern}). */
    private static Identifier[] frosts(String prefix) {
        Identifier[] ids = new Identifier[FrostPattern.MASKS];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = Identifier.fromNamespaceAndPath("weatherglass", "block/" + prefix + i);
        }
        return ids;
    }

    /** The breath slots. */
    private static Identifier[] breaths(String prefix) {
        Identifier[] ids = new Identifier[BreathFog.SLOTS];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = Identifier.fromNamespaceAndPath("weatherglass", "block/" + prefix + i);
        }
        return ids;
    }

    /** id of the breath sprite in the given slot, for the given resolution. */
    public static Identifier breathId(int pixels, int slot) {
        // Any value of 64 or more selects the 64 table and anything smaller selects the 32 one,
        // the same rule tick applies to the config.
        return (pixels >= 64 ? BREATH_64 : BREATH_32)[slot];
    }

    /** id of the rain sprite with the given index, for the given resolution. */
    public static Identifier rainId(int pixels, int index) {
        return (pixels >= 64 ? RAIN_64 : RAIN_32)[index];
    }

    /** id of the snow sprite with the given index, for the given resolution. */
    public static Identifier snowId(int pixels, int index) {
        return (pixels >= 64 ? SNOW_64 : SNOW_32)[index];
    }

    /** id of the frost frame with the given edge mask */
    public static Identifier frostId(int pixels, int mask) {
        return (pixels >= 64 ? FROST_64 : FROST_32)[mask];
    }

    /** id of the inside frost frame with the given edge mask (see {@link #frosts}). */
    public static Identifier insideFrostId(int pixels, int mask) {
        return (pixels >= 64 ? FROST_INSIDE_64 : FROST_INSIDE_32)[mask];
    }

    /**
     * Which of the 32 sprites a glass face shows: three bits of a hash of x, z and the side
     * pick the strip, the height picks one of its 4 variations, so a column of glass
     * continues one strip downward.
     */
    public static int spriteIndex(int x, int y, int z, Direction side) {
        // Only x, z and the side feed the hash, so every block in a vertical column gets the same
        // strip.
        int h = x * 0x1F123BDF ^ z * 0x5BD1E995 ^ (side.get3DDataValue() + 1) * 0x27D4EB2D;
        h ^= h >>> 15;
        h *= 0x2C1B3C6D;
        h ^= h >>> 12;
        int strip = (h >>> 8) & 7;
        // floorMod(-y, 4) steps the variation forward one block down and wraps every 4 blocks. For
        // example, y = 10, 9, 8 give 2, 3, 0.
        return strip * 4 + Math.floorMod(-y, 4);
    }

    /** the active rain surface for the configured detail. */
    public static RainSurface rainSurface() {
        return WeatherGlassConfig.get().rainPixels >= 64 ? RAIN_SURFACE_64 : RAIN_SURFACE_32;
    }

    public static SnowSurface snowSurface() {
        return WeatherGlassConfig.get().snowPixels >= 64 ? SNOW_SURFACE_64 : SNOW_SURFACE_32;
    }

    /** The current frost amount. */
    public static float frost() {
        return frost;
    }

    public static void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        if (level == null || mc.isPaused()) return; // a paused world freezes its film too
        // Time spent before the early returns is not counted, and neither are ticks that return
        // early.
        long started = System.nanoTime();

        WeatherGlassConfig config = WeatherGlassConfig.get();
        TextureAtlas atlas = mc.getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS);
        GpuTexture gpu = atlas.getTexture();
        if (gpu == null || gpu.isClosed()) return; // not usable now; the next tick tries again

        // a new atlas texture lost everything painted before - force a full repaint
        boolean forceRain = false;
        boolean forceSnow = false;
        // Zeroing the remembered detail makes the comparisons below see a change. That clears the
        // surfaces and forces rain, snow, frost and breath to repaint into the new texture, so
        // this must run before them.
        if (gpu != lastAtlas) {
            lastAtlas = gpu;
            lastRainPixels = 0;
            lastSnowPixels = 0;
        }

        if (config.rainPixels != lastRainPixels) {
            RAIN_SURFACE_32.clear();
            RAIN_SURFACE_64.clear();
            lastRainPixels = config.rainPixels;
            forceRain = true;
        }
        if (config.snowPixels != lastSnowPixels) {
            SNOW_SURFACE_32.clear();
            SNOW_SURFACE_64.clear();
            lastSnowPixels = config.snowPixels;
            forceSnow = true;
            // the breath sprites share the snow detail and must be repainted too
            BreathFog.markAllStale();
        }

        // Any setting of 64 or more means 64 pixels, and anything else means 32.
        int pixels = config.rainPixels >= 64 ? 64 : 32;
        int snowPixels = config.snowPixels >= 64 ? 64 : 32;

        // the weather strength, thunder making the rain heavier
        float strength = level.getRainLevel(1.0F) * (1.0F + 0.4F * level.getThunderLevel(1.0F));

        // The strength passed below runs from 0 to 1.4, for example full rain with full thunder
        // gives 1 * (1 + 0.4) = 1.4.
        if (rainFilms && config.rainOn()) {
            RainSurface rain = rainSurface();
            boolean changed = rain.tick(strength, config.rainFactor(), config.rainStyle);
            // The source must return, for each strip, its 4 variations back to back, each pixels *
            // pixels * 4 bytes long.
            if (changed || forceRain) uploadStrips(atlas, gpu, pixels >= 64 ? RAIN_64 : RAIN_32, pixels, rain::pixels);
        }

        // Frost needs the snow setting on as well, even though it has its own family flag.
        if (config.snowOn() && (snowFilms || frostFilms)) {
            if (snowFilms) {
                SnowSurface snow = snowSurface();
                boolean changed = snow.tick(strength, config.snowFactor());
                if (changed || forceSnow) uploadStrips(atlas, gpu, snowPixels >= 64 ? SNOW_64 : SNOW_32, snowPixels, snow::pixels);
            }
            if (frostFilms) {
                // The level is recorded only after this call, so the comparison still sees the
                // previous level and a new world snaps its frost instead of creeping.
                updateFrost(level, strength, forceSnow || level != frostLevel);
                frostLevel = level;
                // repaint only once the frost or ledge has moved visibly
                if (forceSnow || Math.abs(frost - drawnFrost) > 0.5f / 32 || Math.abs(snowLedge - drawnLedge) > 1f / 32) {
                    uploadFrost(atlas, gpu, snowPixels);
                }
            }
        }

        BreathFog.tick(mc);
        // This runs every tick, but only slots marked stale are painted and uploaded.
        uploadBreath(atlas, gpu, snowPixels);

        nanos += System.nanoTime() - started;
        ticks++;
    }

    /**
     * Moves the frost and the snow ledge toward their targets: full while it snows,
     * otherwise a lighter frost at night and a lighter one still by day. With {@code snap}
     * the targets are taken at once.
     */
    private static void updateFrost(ClientLevel level, float strength, boolean snap) {
        // Rain and snow share one strength, so any precipitation above 0.05 counts as snowing
        // here.
        boolean snowing = strength > 0.05F;
        float target = snowing ? 1f : (level.isDarkOutside() ? 0.70f : 0.45f);
        float ledgeTarget = snowing ? 1f : 0f;
        // A snap returns before the gradual steps, so nothing creeps on that tick. For example,
        // from 0 the frost takes 1800 ticks to reach 1, and from 1 it takes 1650 to fade to 0.45.
        if (snap) {
            frost = target;
            snowLedge = snowing ? 1f : 0f;
            return;
        }
        // the frost grows in over 1800 ticks and fades over 3000
        frost = frost < target ? Math.min(target, frost + 1f / 1800) : Math.max(target, frost - 1f / 3000);
        // the ledge builds over 1200 ticks and thaws over 4800
        snowLedge = snowLedge < ledgeTarget ? Math.min(1, snowLedge + 1f / 1200) : Math.max(0, snowLedge - 1f / 4800);
    }

    /** Paints and uploads all 16 outside frost frames (with ledge) and the 16 inside ones (no ledge). */
    private static void uploadFrost(TextureAtlas atlas, GpuTexture gpu, int pixels) {
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        // The buffer only grows, so a 64-pixel buffer is reused as is for 32-pixel frames.
        if (frostPixels == null || frostPixels.length < pixels * pixels * 4) {
            frostPixels = new byte[pixels * pixels * 4];
        }
        for (int inside = 0; inside < 2; inside++) {
            Identifier[] ids = inside == 1
                    ? (pixels >= 64 ? FROST_INSIDE_64 : FROST_INSIDE_32)
                    : (pixels >= 64 ? FROST_64 : FROST_32);
            for (int mask = 0; mask < ids.length; mask++) {
                FrostPattern.draw(frostPixels, pixels, mask, frost, inside == 1 ? 0f : snowLedge);
                // The frame must be copied into MIPS[0] because upload builds level 1 by halving
                // MIPS[level - 1]. Passing any other array would halve stale pixels.
                byte[] dst = mip(0, pixels);
                System.arraycopy(frostPixels, 0, dst, 0, pixels * pixels * 4);
                upload(encoder, atlas, gpu, ids[mask], pixels, dst);
            }
        }
        drawnFrost = frost;
        drawnLedge = snowLedge;
    }

    /** Paints and uploads only the breath slots BreathFog marked stale. */
    private static void uploadBreath(TextureAtlas atlas, GpuTexture gpu, int pixels) {
        // The encoder and the buffer are created only once some slot turns out to be stale.
        CommandEncoder encoder = null;
        for (int slot = 0; slot < BreathFog.SLOTS; slot++) {
            if (!BreathFog.takeStale(slot)) continue;
            if (encoder == null) {
                encoder = RenderSystem.getDevice().createCommandEncoder();
                if (breathPixels == null || breathPixels.length < pixels * pixels * 4) {
                    breathPixels = new byte[pixels * pixels * 4];
                }
            }
            BreathFog.draw(slot, pixels, breathPixels);
            byte[] dst = mip(0, pixels);
            System.arraycopy(breathPixels, 0, dst, 0, pixels * pixels * 4);
            upload(encoder, atlas, gpu, (pixels >= 64 ? BREATH_64 : BREATH_32)[slot], pixels, dst);
        }
    }

    private static void uploadStrips(TextureAtlas atlas, GpuTexture gpu, Identifier[] ids, int pixels, Pixels source) {
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        int bytes = pixels * pixels * 4;
        for (int i = 0; i < ids.length; i++) {
            // Sprite i is variation i % 4 of strip i / 4. For example, at 32 pixels (4096 bytes
            // each), sprite 6 is strip 1 read from offset 8192.
            byte[] dst = mip(0, pixels);
            // each strip holds its 4 variations one after another
            System.arraycopy(source.strip(i / 4), i % 4 * bytes, dst, 0, bytes);
            upload(encoder, atlas, gpu, ids[i], pixels, dst);
        }
    }

    /**
     * Writes the mip-0 pixels over the sprite's rect in the atlas (skipped with one warning
     * if the sprite there has another size), then rebuilds and writes the lower mip levels.
     */
    private static void upload(CommandEncoder encoder, TextureAtlas atlas, GpuTexture gpu, Identifier id, int pixels, byte[] dst) {
        TextureAtlasSprite sprite = atlas.getSprite(id);
        int atlasW = gpu.getWidth(0);
        int atlasH = gpu.getHeight(0);
        // The sprite rect in pixels is recovered by rounding its UVs against the mip-0 atlas size.
        int x = Math.round(sprite.getU0() * atlasW);
        int y = Math.round(sprite.getV0() * atlasH);
        int stitchedWidth = Math.round((sprite.getU1() - sprite.getU0()) * atlasW);
        int stitchedHeight = Math.round((sprite.getV1() - sprite.getV0()) * atlasH);
        if (stitchedWidth != pixels || stitchedHeight != pixels) {
            // The flag is never reset, so after the first mismatch no later mismatching sprite is
            // reported.
            if (!warned) {
                warned = true;
                WeatherGlass.LOG.warn("Film sprite {} is not {}x{} in the block atlas (resource pack?), it will not show", id, pixels, pixels);
            }
            return;
        }
        int levels = gpu.getMipLevels();
        write(encoder, gpu, 0, x, y, pixels, dst);
        int size = pixels / 2;
        // Each level halves the one above it. The offsets are shifted by the level, which lands on
        // the right texels only when the sprite origin is a multiple of 2^level.
        for (int level = 1; level < levels && size >= 1; level++, size /= 2) {
            byte[] child = mip(level, size);
            // The parent is at least (size * 2)^2 * 4 bytes long, because it was filled at that
            // size on the previous pass or as level 0.
            byte[] parent = MIPS[level - 1];
            halve(parent, size * 2, child);
            write(encoder, gpu, level, x >> level, y >> level, size, child);
        }
    }

    private static void write(CommandEncoder encoder, GpuTexture gpu, int level, int x, int y, int size, byte[] pixels) {
        ByteBuffer out = buffer(level, size);
        out.put(pixels, 0, size * size * 4);
        // The limit becomes size * size * 4, so only this level's bytes are sent even when the
        // buffer is larger.
        out.flip();
        encoder.writeToTexture(gpu, out, level, 0, x, y, size, size);
    }

    // scratch pixel array for a mip level, regrown when too small
    private static byte[] mip(int level, int size) {
        byte[] array = MIPS[level];
        if (array == null || array.length < size * size * 4) {
            array = new byte[size * size * 4];
            MIPS[level] = array;
        }
        return array;
    }

    private static ByteBuffer buffer(int level, int size) {
        ByteBuffer b = LEVELS[level];
        // The buffer comes from memAlloc and lives outside the Java heap, so a buffer being
        // replaced must be released with memFree.
        if (b == null || b.capacity() < size * size * 4) {
            if (b != null) MemoryUtil.memFree(b);
            b = MemoryUtil.memAlloc(size * size * 4);
            LEVELS[level] = b;
        }
        // Resetting the position lets write fill the buffer from 0.
        b.clear();
        return b;
    }

    /**
     * Halves an RGBA image: colours are averaged weighted by alpha, so transparent pixels
     * don't darken the result.
     */
    private static void halve(byte[] src, int srcSize, byte[] dst) {
        // Each output pixel averages a 2x2 block. For example, two opaque red pixels and two fully
        // transparent ones give red 255 (not 128) and alpha max(128, 204) = 204.
        int size = srcSize / 2;
        int d = 0;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int r = 0;
                int g = 0;
                int b = 0;
                int a = 0;
                int seen = 0;
                for (int dy = 0; dy < 2; dy++) {
                    int s = ((y * 2 + dy) * srcSize + x * 2) * 4;
                    for (int dx = 0; dx < 2; dx++, s += 4) {
                        int alpha = src[s + 3] & 0xFF;
                        r += (src[s] & 0xFF) * alpha;
                        g += (src[s + 1] & 0xFF) * alpha;
                        b += (src[s + 2] & 0xFF) * alpha;
                        a += alpha;
                        seen = Math.max(seen, alpha);
                    }
                }
                // When all four source pixels are fully transparent, the colour is taken from the
                // first pixel of the whole source image.
                if (a > 0) {
                    dst[d] = (byte) ((r + a / 2) / a);
                    dst[d + 1] = (byte) ((g + a / 2) / a);
                    dst[d + 2] = (byte) ((b + a / 2) / a);
                } else {
                    dst[d] = src[0];
                    dst[d + 1] = src[1];
                    dst[d + 2] = src[2];
                }
                // keep at least 4/5 of the strongest source alpha so single drops don't fade out
                dst[d + 3] = (byte) Math.max((a + 2) / 4, seen * 4 / 5);
                // The sums stay small: at most 255 * 255 * 4 = 260100, far from int overflow.
                d += 4;
            }
        }
    }

    /** Supplies the pixels of one strip. */
    private interface Pixels {
        byte[] strip(int index);
    }
}
