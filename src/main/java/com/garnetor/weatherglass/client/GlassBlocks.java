package com.garnetor.weatherglass.client;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The glass blocks the films cover: glass, tinted glass, the glass pane and all
 * stained glass blocks and panes.
 */
public final class GlassBlocks {

    private static Set<Block> blocks;

    private GlassBlocks() {}

    public static Set<Block> all() {
        // The set is built on the first call, then reused, and cannot be modified.
        if (blocks == null) {
            blocks = Stream.concat(
                    Stream.of(Blocks.GLASS, Blocks.TINTED_GLASS, Blocks.GLASS_PANE),
                    Stream.concat(Blocks.STAINED_GLASS.asList().stream(), Blocks.STAINED_GLASS_PANE.asList().stream())
            ).collect(Collectors.toUnmodifiableSet());
        }
        return blocks;
    }

    public static boolean is(BlockState state) {
        return all().contains(state.getBlock());
    }

    /** Whether the block is pane-shaped (an IronBarsBlock). */
    public static boolean isPane(BlockState state) {
        // This is true for any IronBarsBlock, glass or not. Combine it with is() to limit the
        // check to glass panes.
        return state.getBlock() instanceof IronBarsBlock;
    }
}
