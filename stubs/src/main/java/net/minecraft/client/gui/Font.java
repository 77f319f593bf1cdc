/* Stand-in for Minecraft's Font: a plain AWT font of the game's 9-pixel line height. */
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;
    final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
}
