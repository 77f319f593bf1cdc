/* Stand-in for Mojang's RenderTarget: the frame as an image in memory. */
package com.mojang.blaze3d.pipeline;

import java.awt.image.BufferedImage;

public class RenderTarget {
    public final BufferedImage image;

    public RenderTarget(int width, int height) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }
}
