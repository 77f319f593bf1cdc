/* Stand-in for Minecraft's ServerPlayer: the one player, moving the player the client sees. */
package net.minecraft.server.level;

import java.util.Set;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Abilities;

public class ServerPlayer {
    private final LocalPlayer client;

    public ServerPlayer(LocalPlayer client) {
        this.client = client;
    }

    public float getEyeHeight() {
        return client.getEyeHeight();
    }

    /** The abilities, one object with the client's. */
    public Abilities getAbilities() {
        return client.getAbilities();
    }

    /** Sends the abilities to the client, which already shares them. */
    public void onUpdateAbilities() {
    }

    public void teleportTo(double x, double y, double z) {
        client.setPos(x, y, z);
    }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yRot, float xRot,
                              boolean resetCamera) {
        teleportTo(x, y, z);
        client.setYRot(yRot);
        client.setXRot(xRot);
        client.setYHeadRot(yRot);
        return true;
    }
}
