/* Stand-in for Minecraft's Screenshot: writes the frame as a PNG under <game dir>/screenshots/. */
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.network.chat.Component;

public final class Screenshot {
    private Screenshot() {
    }

    /** The frame is written at its full size; {@code downscale} is taken as 1. */
    public static void grab(File gameDirectory, String name, RenderTarget target, int downscale,
                            Consumer<Component> messages) {
        File file = new File(new File(gameDirectory, "screenshots"), name);
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(target.image, "png", file);
            messages.accept(Component.literal("Saved screenshot as " + name));
        } catch (IOException e) {
            messages.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
