/* Stand-in for Minecraft's Camera: at the player's eyes, looking where the player looks. */
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Minecraft minecraft;

    public Camera(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Vec3 position() {
        return minecraft.player == null ? Vec3.ZERO : minecraft.player.getEyePosition();
    }

    public float yRot() {
        return minecraft.player == null ? 0 : minecraft.player.getYRot();
    }

    public float xRot() {
        return minecraft.player == null ? 0 : minecraft.player.getXRot();
    }
}
