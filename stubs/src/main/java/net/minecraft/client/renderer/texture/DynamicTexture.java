/* Stand-in for Minecraft's DynamicTexture: an image in memory; upload() makes its pixels what is drawn. */
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture {
    private final Supplier<String> label;
    private final NativeImage pixels;
    private final BufferedImage uploaded;

    public DynamicTexture(Supplier<String> label, int width, int height, boolean useCalloc) {
        this.label = label;
        this.pixels = new NativeImage(width, height);
        this.uploaded = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void upload() {
        for (int y = 0; y < pixels.getHeight(); y++) {
            for (int x = 0; x < pixels.getWidth(); x++) {
                uploaded.setRGB(x, y, pixels.getPixel(x, y));
            }
        }
    }

    /** What the last upload gave the GPU. */
    public BufferedImage uploaded() {
        return uploaded;
    }

    @Override
    public String toString() {
        return label.get();
    }
}
