/* Stand-in for Minecraft's TextureAtlas: stitches every assets/<ns>/textures/block/*.png on the class path at its
   own size into one texture with mip levels; an unknown id gives a 16x16 missing sprite. */
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.mojang.renderpearl.api.textures.GpuTexture;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureAtlas {
    private static final int WIDTH = 1024;
    /**
     * The mip level count is fixed here, unlike Minecraft, where it follows the mipmap levels
     * video setting.
     */
    private static final int MIP_LEVELS = 5;
    private static final Identifier MISSING = Identifier.withDefaultNamespace("missingno");

    private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();
    private final GpuTexture texture;

    public TextureAtlas() {
        Map<Identifier, BufferedImage> images = new LinkedHashMap<>();
        BufferedImage missing = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 256; i++) {
            missing.setRGB(i % 16, i / 16, (i % 16 < 8) == (i / 16 < 8) ? 0xFFF800F8 : 0xFF000000);
        }
        images.put(MISSING, missing);
        for (Map.Entry<Matcher, Path> file : ResourceManager.list(Pattern.compile("assets/([^/]+)/textures/block/(.+)\\.png")).entrySet()) {
            try (InputStream in = Files.newInputStream(file.getValue())) {
                images.put(Identifier.fromNamespaceAndPath(file.getKey().group(1), "block/" + file.getKey().group(2)),
                        ImageIO.read(in));
            } catch (IOException e) {
                // A texture that cannot be read fails the whole atlas here, whereas Minecraft logs
                // the error and leaves that sprite out.
                throw new UncheckedIOException(e);
            }
        }
        // Shelf packing, tallest first: every sprite lands on a multiple of its own power-of-two size.
        List<Identifier> order = new ArrayList<>(images.keySet());
        order.sort(Comparator.comparingInt((Identifier i) -> -images.get(i).getHeight()));
        Map<Identifier, int[]> places = new HashMap<>();
        int x = 0;
        int y = 0;
        int row = 0;
        for (Identifier sprite : order) {
            BufferedImage image = images.get(sprite);
            if (x + image.getWidth() > WIDTH) {
                x = 0;
                y += row;
                row = 0;
            }
            places.put(sprite, new int[]{x, y});
            x += image.getWidth();
            row = Math.max(row, image.getHeight());
        }
        int height = Integer.highestOneBit(Math.max(1, y + row - 1)) << 1;
        texture = new GpuTexture(WIDTH, height, MIP_LEVELS);
        byte[] top = texture.pixels(0);
        places.forEach((sprite, at) -> {
            BufferedImage image = images.get(sprite);
            for (int py = 0; py < image.getHeight(); py++) {
                for (int px = 0; px < image.getWidth(); px++) {
                    int argb = image.getRGB(px, py);
                    int i = ((at[1] + py) * WIDTH + at[0] + px) * 4;
                    top[i] = (byte) (argb >> 16);
                    top[i + 1] = (byte) (argb >> 8);
                    top[i + 2] = (byte) argb;
                    top[i + 3] = (byte) (argb >>> 24);
                }
            }
            sprites.put(sprite, new TextureAtlasSprite(sprite, this, at[0], at[1], image.getWidth(), image.getHeight()));
        });
        for (int level = 1; level < MIP_LEVELS; level++) {
            halve(texture.pixels(level - 1), texture.getWidth(level - 1), texture.pixels(level), texture.getWidth(level),
                    texture.getHeight(level));
        }
    }

    /** A plain box filter of one level into the next. */
    private static void halve(byte[] src, int srcWidth, byte[] dst, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                for (int c = 0; c < 4; c++) {
                    int s = ((y * 2) * srcWidth + x * 2) * 4 + c;
                    int sum = (src[s] & 0xFF) + (src[s + 4] & 0xFF) + (src[s + srcWidth * 4] & 0xFF)
                            + (src[s + srcWidth * 4 + 4] & 0xFF);
                    // Channels are averaged linearly in this stub, while Minecraft's mipmap
                    // generator blends in gamma-corrected space, so mip colours can differ.
                    dst[(y * width + x) * 4 + c] = (byte) (sum / 4);
                }
            }
        }
    }

    public GpuTexture getTexture() {
        return texture;
    }

    public TextureAtlasSprite getSprite(Identifier sprite) {
        TextureAtlasSprite found = sprites.get(sprite);
        return found != null ? found : sprites.get(MISSING);
    }
}
