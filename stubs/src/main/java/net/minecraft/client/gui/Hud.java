/* Stand-in for Minecraft's HUD: only whether it is hidden (F1). */
package net.minecraft.client.gui;

public class Hud {
    private boolean hidden;

    public boolean isHidden() {
        return hidden;
    }

    public void toggle() {
        hidden = !hidden;
    }
}
