/* Stand-in for Minecraft's AccessibilityOnboardingScreen (the first launch screen). */
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class AccessibilityOnboardingScreen extends Screen {
    public AccessibilityOnboardingScreen() {
        super(Component.literal("Accessibility"));
    }
}
