/* Stand-in for Minecraft's ClientPacketListener: sends commands to the integrated server. */
package net.minecraft.client.multiplayer;

import net.minecraft.server.MinecraftServer;

public class ClientPacketListener {
    private final MinecraftServer server;

    public ClientPacketListener(MinecraftServer server) {
        this.server = server;
    }

    /** The command runs on the server's next tick. */
    public void sendCommand(String command) {
        server.execute(() -> server.runCommand(command));
    }
}
