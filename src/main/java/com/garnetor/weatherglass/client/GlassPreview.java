/*
 * Builds a small GUI preview of a weather-glass window from three layers: a fixed 32×32 landscape,
 * the block atlas glass sprite tiled 2×2, and a film texture that the rain or snow simulation
 * redraws on each tick. The constructor paints and registers the landscape once. Each tick creates
 * the film and the simulation surface lazily for the configured resolution, writes four blocks
 * into the film and uploads it. Draw stacks frame, landscape, panes and film, and the film appears
 * only after the first tick. Close releases both registered textures.
 */
package com.garnetor.weatherglass.client;

import com.garnetor.weatherglass.WeatherGlassConfig;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.Arrays;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;

/**
 * The procedural backdrop and simulations are rendered into dynamic textures and the glass pane is
 * the real atlas sprite.
 */
public final class GlassPreview implements AutoCloseable {
    /**
     * Side of the landscape texture in pixels, also passed to blit as its UV and texture size.
     */
    private static final int BACK = 32;
    /**
     * Shared across instances and incremented in the constructor, so each preview registers under
     * its own pair of texture ids.
     */
    private static int created;

    private final boolean snow;
    private final Identifier backId;
    private final Identifier filmId;
    private final DynamicTexture back;
    private DynamicTexture film;
    /** Kept beside the {@link #film} texture so it is only recreated when the size changes. */
    private int filmSize;
    private RainSurface rain32;
    private RainSurface rain64;
    private SnowSurface snow32;
    private SnowSurface snow64;
    /** Reused per block to limit allocation. */
    private byte[] layer = new byte[0];
    private byte[] frost = new byte[0];
    /**
     * Drives the 120-tick breath cycle in the snow branch.
     */
    private int ticks;

    public GlassPreview(boolean snow) {
        this.snow = snow;
        int id = ++created;
        this.backId = Identifier.fromNamespaceAndPath("weatherglass", "preview/back_" + id);
        this.filmId = Identifier.fromNamespaceAndPath("weatherglass", "preview/film_" + id);
        this.back = new DynamicTexture(() -> "Weather Glass preview", BACK, BACK, true);
        // Painted before upload so the registered texture already holds the scene.
        landscape(back.getPixels(), snow);
        back.upload();
        Minecraft.getInstance().getTextureManager().register(backId, back);
    }

    public void tick(WeatherGlassConfig config) {
        ticks++;
        // A setting of 64 or more selects 64; anything lower, say 48, selects 32. The film is
        // twice that on each side because it holds a 2×2 grid of blocks.
        int resolution = (snow ? config.snowPixels : config.rainPixels) >= 64 ? 64 : 32;
        int size = resolution * 2;

        // The same filmId is reused, so the old texture is released before the new one is
        // registered under it.
        if (film == null || filmSize != size) {
            if (film != null) {
                Minecraft.getInstance().getTextureManager().release(filmId);
            }
            film = new DynamicTexture(() -> "Weather Glass preview film", size, size, true);
            filmSize = size;
            Minecraft.getInstance().getTextureManager().register(filmId, film);
        }
        // The buffers only grow: after a switch from 64 back to 32 the larger arrays stay, and
        // blockOf and put read only the first resolution²×4 bytes.
        if (layer.length < resolution * resolution * 4) {
            layer = new byte[resolution * resolution * 4];
            frost = new byte[resolution * resolution * 4];
        }

        NativeImage image = film.getPixels();
        if (!snow) {
            // One surface is kept per detail level, so switching back resumes that simulation
            // instead of starting it again.
            RainSurface rainSurface = resolution >= 64
                    ? rain64 == null ? rain64 = new RainSurface(RainSurface.Detail.PIXELS_64) : rain64
                    : rain32 == null ? rain32 = new RainSurface(RainSurface.Detail.PIXELS_32) : rain32;
            rainSurface.tick(1.0f, config.rainFactor(), config.rainStyle);
            for (int bx = 0; bx < 2; bx++) {
                // Each strip covers one column of the grid, with its two blocks stacked; by picks
                // which one.
                byte[] strip = rainSurface.pixels(bx);
                for (int by = 0; by < 2; by++) {
                    blockOf(strip, by, resolution, layer);
                    // Rain overwrites the block outright, which also clears what the last tick
                    // drew.
                    put(image, layer, resolution, bx, by, true);
                }
            }
        } else {
            SnowSurface snowSurface = resolution >= 64
                    ? snow64 == null ? snow64 = new SnowSurface(64) : snow64
                    : snow32 == null ? snow32 = new SnowSurface(32) : snow32;
            snowSurface.tick(config.snowOn() ? 1.0f : 0.0f, config.snowFactor());
            // The phase goes from 0 to 1 over 120 ticks. Breath rises linearly over the first
            // 0.08, falls to zero by 0.70 and stays there. At tick 60 the phase is 0.5, so breath
            // is 1 − 0.42/0.62 ≈ 0.32.
            float breathPhase = (ticks % 120) / 120f;
            float breath = !config.breath || !config.snowOn() ? 0
                    : breathPhase < 0.08f ? breathPhase / 0.08f
                            : Math.max(0, 1 - (breathPhase - 0.08f) / 0.62f);
            for (int bx = 0; bx < 2; bx++) {
                byte[] strip = snowSurface.pixels(bx);
                for (int by = 0; by < 2; by++) {
                    // Each block gets the two outer edges it touches, so frost frames the whole
                    // window; block (0,0) gets TOP|LEFT.
                    int edges = (by == 0 ? FrostPattern.TOP : FrostPattern.BOTTOM) | (bx == 0 ? FrostPattern.LEFT : FrostPattern.RIGHT);
                    if (config.snowOn()) {
                        // A snowFactor of 0 gives 0.55 and 1.7 gives 0.80.
                        float strength = 0.55f + 0.25f * config.snowFactor() / 1.7f;
                        FrostPattern.draw(frost, resolution, edges, strength, 1f);
                    } else {
                        // Zeroed frost still goes through the overwrite below, which clears the
                        // block to transparent.
                        Arrays.fill(frost, (byte) 0);
                    }
                    // Order matters: frost overwrites and resets the block, snow is then blended
                    // over it, and the fog last of all.
                    put(image, frost, resolution, bx, by, true);
                    blockOf(strip, by, resolution, layer);
                    put(image, layer, resolution, bx, by, false);
                    if (breath > 0) {
                        // The fog patch is written into layer, reusing the buffer after the snow
                        // in it has been composited.
                        BreathFog.drawPatch(layer, resolution, bx, by, 1f, 1f, breath, 77);
                        put(image, layer, resolution, bx, by, false);
                    }
                }
            }
        }
        film.upload();
    }

    /**
     * Block by starts at by×resolution²×4 in the strip; at resolution 32, block 1 begins at byte
     * 4096.
     */
    private static void blockOf(byte[] strip, int by, int resolution, byte[] out) {
        System.arraycopy(strip, by * resolution * resolution * 4, out, 0, resolution * resolution * 4);
    }

    /**
     * The rgba input is row-major RGBA. Overwrite packs it as ARGB into the block's quadrant.
     * Otherwise it is blended source-over, and fully transparent source pixels leave the
     * destination untouched.
     */
    private static void put(NativeImage image, byte[] rgba, int resolution, int bx, int by, boolean overwrite) {
        for (int y = 0; y < resolution; y++) {
            for (int x = 0; x < resolution; x++) {
                int i = (y * resolution + x) * 4;
                int alpha = rgba[i + 3] & 0xFF;
                int ix = bx * resolution + x;
                int iy = by * resolution + y;
                if (overwrite) {
                    image.setPixel(ix, iy, alpha << 24
                            | (rgba[i] & 0xFF) << 16
                            | (rgba[i + 1] & 0xFF) << 8
                            | (rgba[i + 2] & 0xFF));
                } else if (alpha > 0) {
                    int dst = image.getPixel(ix, iy);
                    int dA = dst >>> 24;
                    // Source alpha 128 over an opaque destination gives 128 + 255×127/255 = 255.
                    int outA = alpha + dA * (255 - alpha) / 255;
                    int r = blend(rgba[i] & 0xFF, dst >> 16 & 0xFF, alpha, dA, outA);
                    int g = blend(rgba[i + 1] & 0xFF, dst >> 8 & 0xFF, alpha, dA, outA);
                    int b = blend(rgba[i + 2] & 0xFF, dst & 0xFF, alpha, dA, outA);
                    image.setPixel(ix, iy, outA << 24 | r << 16 | g << 8 | b);
                }
            }
        }
    }

    private static int blend(int sc, int dc, int sA, int dA, int outA) {
        // A non-premultiplied source-over blend normalised by the output alpha; when outA is 0 the
        // division is skipped and 0 is returned.
        return outA == 0 ? 0 : (sc * sA + dc * dA * (255 - sA) / 255) / outA;
    }

    public void draw(GuiGraphicsExtractor graphics, int x, int y, int size) {
        // These two fills leave a 1-pixel dark outer border and a 1-pixel light inner border
        // around the preview.
        graphics.fill(x - 2, y - 2, x + size + 2, y + size + 2, 0xFF141414);
        graphics.fill(x - 1, y - 1, x + size + 1, y + size + 1, 0xFFC8DCE6);
        graphics.blit(RenderPipelines.GUI_TEXTURED, backId,
                x, y, 0f, 0f, size, size, BACK, BACK, BACK, BACK);
        TextureAtlasSprite pane = Minecraft.getInstance().getAtlasManager()
                .getAtlasOrThrow(AtlasIds.BLOCKS)
                .getSprite(Identifier.withDefaultNamespace("block/glass"));
        // With an odd size, integer halving leaves the panes one pixel short on the right and
        // bottom, while the film still spans the full size.
        int cell = size / 2;
        for (int i = 0; i < 4; i++) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, pane,
                    x + (i % 2) * cell, y + (i / 2) * cell, cell, cell);
        }
        // Null until the first tick.
        if (film != null) {
            graphics.blit(RenderPipelines.GUI_TEXTURED, filmId,
                    x, y, 0f, 0f, size, size, filmSize, filmSize, filmSize, filmSize);
        }
    }

    @Override
    public void close() {
        Minecraft.getInstance().getTextureManager().release(backId);
        if (film != null) {
            Minecraft.getInstance().getTextureManager().release(filmId);
        }
    }

    /**
     * In the tree shapes '.' is skipped, 'G', 'g' and 'W' have their own colours, and any other
     * letter ('T') takes the default trunk colour.
     */
    private static final String[] FIR = {
            "...W...", "..WGW..", "..GGG..", ".WGGGW.", ".GGGGG.", "WGGGGGW", "GGGGGGG", "...T...", "...T..."
    };
    private static final String[] OAK = {
            "..ggg..", ".gGgGg.", "gGGgGGg", "GgGGGgG", ".GGGGG.", "...T...", "...T..."
    };

    private static void landscape(NativeImage image, boolean snow) {
        // A fixed seed for each weather kind makes every preview of that kind identical.
        Random random = new Random(snow ? 3 : 1);
        // Rows 0–18 are a sky gradient and rows 19–31 are speckled ground.
        int horizon = 19;
        for (int y = 0; y < BACK; y++) {
            for (int x = 0; x < BACK; x++) {
                int rgb;
                if (y < horizon) {
                    float t = y / (float) horizon;
                    rgb = snow ? mix(0xC2D0DE, 0xE6ECF2, t) : mix(0x4A5468, 0x8A8F9C, t);
                } else {
                    // In snow, n == 0 gives the darker tone about a quarter of the time. In rain,
                    // values 2 and 3 both fall to the last green.
                    int n = random.nextInt(4);
                    rgb = snow
                            ? (n == 0 ? 0xDCE5EE : 0xF2F5F8)
                            : (n == 0 ? 0x3E6B2C : (n == 1 ? 0x4C7D35 : 0x45742F));
                }
                image.setPixel(x, y, 0xFF000000 | rgb);
            }
        }
        String[] shape = snow ? FIR : OAK;
        for (int tx : snow ? new int[] { -2, 5, 12, 19, 26 } : new int[] { -1, 8, 17, 25 }) {
            // The shape's last row lands on row horizon or horizon+1; for the nine-row fir, top is
            // 11 or 12.
            int top = horizon + 1 - shape.length + random.nextInt(2);
            for (int row = 0; row < shape.length; row++) {
                String line = shape[row];
                for (int col = 0; col < line.length(); col++) {
                    int px = tx + col;
                    int py = top + row;
                    char type = line.charAt(col);
                    // Clips cells that fall off the canvas, such as those of the fir whose left
                    // edge is at x = −2.
                    if (type == '.' || px < 0 || px >= BACK || py < 0 || py >= BACK) {
                        continue;
                    }
                    int rgb = switch (type) {
                        case 'G' -> snow ? 0x2C4A34 : 0x2F4F26;
                        case 'g' -> 0x3F6A2E;
                        case 'W' -> 0xEEF3F7;
                        default -> 0x4A3524;
                    };
                    image.setPixel(px, py, 0xFF000000 | rgb);
                }
            }
        }
    }

    /**
     * Interpolates each channel linearly and truncates. The sky only reaches t = 18/19, so its end
     * colour is never fully drawn.
     */
    private static int mix(int a, int b, float t) {
        int r = (int) (((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int g = (int) (((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int bl = (int) ((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return r << 16 | g << 8 | bl;
    }
}
