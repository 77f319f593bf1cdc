/* Stand-in for Minecraft's Gui: the HUD and the open screen. */
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

public class Gui {
    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    private @Nullable Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Closes the open screen ({@code removed}), then sizes and initialises the new one. */
    public void setScreen(@Nullable Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            int scale = minecraft.getWindow().getGuiScale();
            next.init(minecraft, minecraft.getWindow().getWidth() / scale, minecraft.getWindow().getHeight() / scale);
        }
    }

    public @Nullable Screen screen() {
        return screen;
    }
}
