/* Stand-in for Minecraft's LanguageSelectScreen. */
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class LanguageSelectScreen extends Screen {
    public LanguageSelectScreen() {
        super(Component.literal("Language"));
    }
}
