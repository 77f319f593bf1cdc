/* Stand-in for Minecraft's LocalPlayer: position, view and abilities of the one player. */
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer {
    public final ClientPacketListener connection;
    private final Abilities abilities = new Abilities();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private float yHeadRot;

    public LocalPlayer(ClientPacketListener connection) {
        this.connection = connection;
    }

    public boolean isSpectator() {
        return false;
    }

    public float getEyeHeight() {
        return 1.62F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    /** The unit vector the player looks along: yaw 0 faces south (+z), pitch 90 straight down. */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The player has no physics here: it only moves when set or teleported. */
    public void setDeltaMovement(Vec3 motion) {
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }
}
