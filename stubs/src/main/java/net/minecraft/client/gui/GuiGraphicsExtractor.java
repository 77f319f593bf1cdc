/* Stand-in for Minecraft's GuiGraphicsExtractor: paints fills, texture and sprite blits and text onto the frame
   with java.awt, in GUI coordinates. */
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor implements AutoCloseable {
    private final Minecraft minecraft;
    private final Graphics2D graphics;

    public GuiGraphicsExtractor(Minecraft minecraft, RenderTarget target) {
        this.minecraft = minecraft;
        this.graphics = target.image.createGraphics();
        int scale = minecraft.getWindow().getGuiScale();
        graphics.scale(scale, scale);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        graphics.setColor(new Color(argb, true));
        graphics.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    /** Draws the region u, v, regionWidth x regionHeight of a registered texture into x, y, width x height. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        // The pipeline, textureWidth and textureHeight are ignored, and u, v and the region are
        // read as pixels of the image from uploaded(). It is drawn with java.awt's default
        // source-over blending, while Minecraft draws through the given pipeline. An unregistered
        // id draws nothing.
        DynamicTexture found = minecraft.getTextureManager().getTexture(texture);
        if (found != null) {
            graphics.drawImage(found.uploaded(), x, y, x + width, y + height, (int) u, (int) v,
                    (int) u + regionWidth, (int) v + regionHeight, null);
        }
    }

    public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height) {
        BufferedImage image = new BufferedImage(sprite.width(), sprite.height(), BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, sprite.width(), sprite.height(), sprite.argb(), 0, sprite.width());
        graphics.drawImage(image, x, y, width, height, null);
    }

    public void centeredText(Font font, Component text, int x, int y, int argb) {
        String string = text.getString();
        graphics.setFont(font.awt);
        graphics.setColor(new Color(argb, true));
        int width = graphics.getFontMetrics().stringWidth(string);
        graphics.drawString(string, x - width / 2, y + graphics.getFontMetrics().getAscent());
    }

    @Override
    public void close() {
        graphics.dispose();
    }
}
