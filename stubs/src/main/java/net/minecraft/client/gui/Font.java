/* Stand-in for Minecraft's Font: a plain AWT font of about the game's size. */
package net.minecraft.client.gui;

public class Font {
    final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
}
