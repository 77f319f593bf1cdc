/*
 * Helpers shared by the tests. start launches a game with the named loader after clearing the
 * config and screenshots folders. world creates and joins a flat creative world of one biome.
 * sprite and painted read pixels of block-atlas sprites back out of the atlas texture at a chosen
 * mip level. painted builds on sprite, so both assume the ids are in the block atlas.
 */
package com.garnetor.weatherglass;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import com.mojang.renderpearl.api.textures.GpuTexture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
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

    /**
     * The loader name picks the mod entrypoint ("fabric" or "neoforge" in these tests); the config
     * folder is deleted first, so each start writes its config file fresh.
     */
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
                    // Layers are listed bottom up: 64 stone under one grass, which the comment
                    // above places at y 0.
                    flat.getLayersInfo().add(new FlatLayerInfo(64, Blocks.STONE));
                    flat.getLayersInfo().add(new FlatLayerInfo(1, Blocks.GRASS_BLOCK));
                    flat.updateLayers();
                    return WorldPresets.createNormalWorldDimensions(registries)
                            .replaceOverworldGenerator(registries, new FlatLevelSource(flat));
                }, game.minecraft.gui.screen());
    }

    /** The RGBA pixels of a sprite in the block atlas at a mip level. */
    public static byte[] sprite(Identifier id, int mip) {
        TextureAtlas atlas = Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS);
        TextureAtlasSprite sprite = atlas.getSprite(id);
        GpuTexture texture = atlas.getTexture();
        // The pixel position is U0 times the base width, halved once per mip level by the shift.
        // For example, x 256 at mip 0 is x 64 at mip 2, and a 64-pixel sprite is 16 pixels wide
        // there.
        int x = Math.round(sprite.getU0() * texture.getWidth(0)) >> mip;
        int y = Math.round(sprite.getV0() * texture.getHeight(0)) >> mip;
        int size = sprite.width() >> mip;
        byte[] out = new byte[size * size * 4];
        for (int row = 0; row < size; row++) {
            // Copies one sprite row at a time, since each row is a slice of a wider atlas row; the
            // offset is (y + row) × atlas width + x, times 4 bytes per RGBA pixel.
            System.arraycopy(texture.pixels(mip), ((y + row) * texture.getWidth(mip) + x) * 4, out, row * size * 4, size * 4);
        }
        return out;
    }

    /** How many pixels of the sprites are not fully transparent. */
    public static int painted(int mip, Identifier... ids) {
        int painted = 0;
        for (Identifier id : ids) {
            byte[] pixels = sprite(id, mip);
            // Starts at index 3 and steps by 4, so only each pixel's alpha byte is read.
            for (int i = 3; i < pixels.length; i += 4) {
                painted += pixels[i] != 0 ? 1 : 0;
            }
        }
        return painted;
    }

    private static void delete(Path folder) throws IOException {
        if (Files.exists(folder)) {
            try (Stream<Path> files = Files.walk(folder)) {
                // Reverse order puts files before the folders that hold them, so every folder is
                // empty by the time it is deleted.
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(file);
                }
            }
        }
    }
}
