package com.garnetor.weatherglass;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.client.main.Main;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.flat.FlatLayerInfo;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

/** Starts the game as the example does, in the tests' own working folder, with no config file left over. */
public final class Games {
    private Games() {
    }

    public static Main start(String loader) throws Exception {
        delete(Path.of("config"));
        delete(Path.of("screenshots"));
        return Main.start(loader, new File("."));
    }

    /** Creates and joins a flat world (grass on top at y 0) of the biome, as the title screen's world creation does. */
    public static void world(Main game, ResourceKey<Biome> biome) {
        game.minecraft.createWorldOpenFlows().createFreshLevel("test",
                new LevelSettings("test", GameType.CREATIVE, LevelSettings.DifficultySettings.DEFAULT, true,
                        WorldDataConfiguration.DEFAULT),
                new WorldOptions(1, false, false), registries -> {
                    FlatLevelGeneratorSettings flat = new FlatLevelGeneratorSettings(Optional.empty(),
                            registries.lookupOrThrow(Registries.BIOME).getOrThrow(biome), List.of());
                    flat.getLayersInfo().add(new FlatLayerInfo(64, Blocks.STONE));
                    flat.getLayersInfo().add(new FlatLayerInfo(1, Blocks.GRASS_BLOCK));
                    flat.updateLayers();
                    return WorldPresets.createNormalWorldDimensions(registries)
                            .replaceOverworldGenerator(registries, new FlatLevelSource(flat));
                }, game.minecraft.gui.screen());
    }

    private static void delete(Path folder) throws IOException {
        if (Files.exists(folder)) {
            try (Stream<Path> files = Files.walk(folder)) {
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(file);
                }
            }
        }
    }
}
