/* Stand-in for Minecraft's integrated server: its level, its player, queued tasks and the commands Weather Glass
   sends. Only weather and time change anything here; gamemode, gamerule and place feature are taken and change
   nothing. */
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer {
    private static final Logger LOG = LoggerFactory.getLogger("MinecraftServer");

    private final ServerLevel overworld;
    private final PlayerList playerList;
    private final Deque<Runnable> tasks = new ArrayDeque<>();

    public MinecraftServer(ServerLevel overworld) {
        this.overworld = overworld;
        this.playerList = new PlayerList();
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** Queues a task for the next server tick. */
    public synchronized void execute(Runnable task) {
        tasks.add(task);
    }

    /** A server tick: runs the tasks queued before it; tasks they queue wait for the next one. */
    public void tick() {
        List<Runnable> due;
        synchronized (this) {
            due = List.copyOf(tasks);
            tasks.clear();
        }
        due.forEach(Runnable::run);
    }

    public void runCommand(String command) {
        String[] words = command.trim().split("\\s+");
        switch (words[0]) {
            case "weather" -> {
                switch (words.length > 1 ? words[1] : "") {
                    case "clear" -> overworld.setWeather(0, 0);
                    case "rain" -> overworld.setWeather(1, 0);
                    case "thunder" -> overworld.setWeather(1, 1);
                    default -> LOG.warn("Unknown weather in /{}", command);
                }
            }
            case "time" -> {
                if (words.length == 3 && words[1].equals("set")) {
                    overworld.setDayTime(Long.parseLong(words[2]));
                } else {
                    LOG.warn("Only /time set N is known: /{}", command);
                }
            }
            case "gamemode", "gamerule", "place" -> LOG.debug("Taken, no effect here: /{}", command);
            default -> LOG.warn("Unknown command /{}", command);
        }
    }
}
