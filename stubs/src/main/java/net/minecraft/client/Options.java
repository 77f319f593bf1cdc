/* Stand-in for Minecraft's Options: only what Weather Glass calls. */
package net.minecraft.client;

public class Options {
    public boolean pauseOnLostFocus = true;
    public boolean onboardAccessibility = true;
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public void onboardingAccessibilityFinished() {
        onboardAccessibility = false;
    }
}
