/* Stand-in for Minecraft's GameRenderer. There is no 3D renderer: the world's frame is blank, and an open screen is
   painted over it. */
package net.minecraft.client.renderer;

import java.awt.Color;
import java.awt.Graphics2D;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera camera;
    private final RenderTarget target;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.camera = new Camera(minecraft);
        this.target = new RenderTarget(minecraft.getWindow().getWidth(), minecraft.getWindow().getHeight());
    }

    public Camera mainCamera() {
        return camera;
    }

    public RenderTarget mainRenderTarget() {
        return target;
    }

    public void render() {
        Graphics2D frame = target.image.createGraphics();
        frame.setColor(Color.BLACK);
        frame.fillRect(0, 0, target.image.getWidth(), target.image.getHeight());
        frame.dispose();
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(minecraft, target);
            // Cursor position and partial tick are fixed here, unlike Minecraft, which passes the
            // real cursor position and the frame's partial tick.
            screen.extractRenderState(graphics, 0, 0, 1.0F);
            graphics.close();
        }
    }
}
