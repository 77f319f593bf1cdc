/* Stand-in for Minecraft's Blocks: the blocks Weather Glass and its autotest use. */
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.level.block.state.properties.Property;

public final class Blocks {
    /**
     * Registering only adds to this list, which all() reads; Minecraft's Blocks registers each
     * block in its block registry instead.
     */
    private static final List<Block> ALL = new ArrayList<>();

    public static final Block AIR = register(new Block("air", false, false, false));
    public static final Block GLASS = register(new Block("glass", true, false, true));
    public static final Block TINTED_GLASS = register(new Block("tinted_glass", true, false, true));
    public static final Block GLASS_PANE = register(new IronBarsBlock("glass_pane"));
    public static final ColorCollection<Block> STAINED_GLASS =
            new ColorCollection<>(color -> register(new Block(color.getName() + "_stained_glass", true, false, true)));
    public static final ColorCollection<Block> STAINED_GLASS_PANE =
            new ColorCollection<>(color -> register(new IronBarsBlock(color.getName() + "_stained_glass_pane")));

    public static final Block BARREL = solid("barrel");
    public static final Block BEDROCK = solid("bedrock");
    public static final Block BOOKSHELF = solid("bookshelf");
    public static final Block COARSE_DIRT = solid("coarse_dirt");
    public static final Block COBBLESTONE = solid("cobblestone");
    public static final Block CRAFTING_TABLE = solid("crafting_table");
    public static final Block DIRT = solid("dirt");
    public static final Block GRASS_BLOCK = solid("grass_block");
    public static final Block MOSSY_COBBLESTONE = solid("mossy_cobblestone");
    public static final Block OAK_PLANKS = solid("oak_planks");
    public static final Block PODZOL = solid("podzol");
    public static final Block SPRUCE_PLANKS = solid("spruce_planks");
    public static final Block STONE = solid("stone");
    public static final Block FURNACE = solid("furnace", AbstractFurnaceBlock.FACING, AbstractFurnaceBlock.LIT);
    public static final Block OAK_LOG = solid("oak_log", RotatedPillarBlock.AXIS);
    public static final Block SPRUCE_LOG = solid("spruce_log", RotatedPillarBlock.AXIS);
    public static final Block STRIPPED_SPRUCE_LOG = solid("stripped_spruce_log", RotatedPillarBlock.AXIS);

    public static final Block CAMPFIRE = shaped("campfire");
    public static final Block DIRT_PATH = shaped("dirt_path");
    /**
     * Only the persistent property; Minecraft's leaves also have distance and waterlogged.
     */
    public static final Block FLOWERING_AZALEA_LEAVES = shaped("flowering_azalea_leaves", LeavesBlock.PERSISTENT);
    public static final Block SPRUCE_LEAVES = shaped("spruce_leaves", LeavesBlock.PERSISTENT);
    public static final Block LANTERN = shaped("lantern");
    public static final Block OAK_FENCE = shaped("oak_fence", IronBarsBlock.arms());
    public static final Block SPRUCE_FENCE = shaped("spruce_fence", IronBarsBlock.arms());
    public static final Block SPRUCE_DOOR = shaped("spruce_door", DoorBlock.FACING, DoorBlock.HALF);
    /**
     * No properties here; Minecraft's slab has type and waterlogged.
     */
    public static final Block SPRUCE_SLAB = shaped("spruce_slab");
    /**
     * Only facing; Minecraft's stairs also have half, shape and waterlogged.
     */
    public static final Block SPRUCE_STAIRS = shaped("spruce_stairs", StairBlock.FACING);

    public static final Block ALLIUM = plant("allium");
    public static final Block AZURE_BLUET = plant("azure_bluet");
    public static final Block CORNFLOWER = plant("cornflower");
    public static final Block DANDELION = plant("dandelion");
    public static final Block OXEYE_DAISY = plant("oxeye_daisy");
    public static final Block POPPY = plant("poppy");
    public static final Block RED_TULIP = plant("red_tulip");
    public static final Block SHORT_GRASS = plant("short_grass");
    public static final Block SNOW = plant("snow", SnowLayerBlock.LAYERS);

    private Blocks() {
    }

    /** Every block, for the model bake. */
    public static List<Block> all() {
        return Collections.unmodifiableList(ALL);
    }

    private static Block register(Block block) {
        ALL.add(block);
        return block;
    }

    /** A full opaque cube. */
    private static Block solid(String name, Property<?>... properties) {
        return register(new Block(name, true, true, false, properties));
    }

    /** Blocks motion but is not a full opaque cube. */
    private static Block shaped(String name, Property<?>... properties) {
        return register(new Block(name, true, false, false, properties));
    }

    /** Neither blocks motion nor hides faces. */
    private static Block plant(String name, Property<?>... properties) {
        return register(new Block(name, false, false, false, properties));
    }
}
