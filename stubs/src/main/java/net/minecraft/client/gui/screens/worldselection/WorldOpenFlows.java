/* Stand-in for Minecraft's WorldOpenFlows: makes a fresh flat world with its integrated server, client level and
   player, and joins it. */
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

public class WorldOpenFlows {
    /** The registries a world is made with: only the biomes here. */
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            if ((Object) key != Registries.BIOME) {
                throw new IllegalStateException("Missing registry " + key);
            }
            return biome -> (Holder<T>) Holder.direct(Biomes.get((ResourceKey<Biome>) (Object) biome));
        }
    };

    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * The name, options and lastScreen are unused here, so no save folder is made and the world
     * lives only in memory, while Minecraft creates a save under the name.
     */
    public void createFreshLevel(String name, LevelSettings settings, WorldOptions options,
                                 Function<HolderLookup.Provider, WorldDimensions> dimensions, Screen lastScreen) {
        FlatLevelGeneratorSettings flat = dimensions.apply(REGISTRIES).overworld().settings();
        Level.Store store = new Level.Store(flat.getLayers(), flat.getBiome().value(),
                pos -> minecraft.levelExtractor.setBlocksDirty(pos.getX(), pos.getY(), pos.getZ(),
                        pos.getX(), pos.getY(), pos.getZ()));
        ServerLevel overworld = new ServerLevel(store);
        ClientLevel level = new ClientLevel(store);
        MinecraftServer server = new MinecraftServer(overworld);
        LocalPlayer player = new LocalPlayer(new ClientPacketListener(server));
        player.setPos(0.5, overworld.getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5);
        // Here creative mode starts the player flying, while Minecraft's creative mode only allows
        // flight and the player starts on the ground.
        player.getAbilities().flying = settings.gameType() == GameType.CREATIVE;
        server.getPlayerList().placeNewPlayer(new ServerPlayer(player));
        minecraft.joinWorld(server, level, player);
    }
}
