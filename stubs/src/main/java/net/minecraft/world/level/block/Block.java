/* Stand-in for Minecraft's Block: a name, its properties, whether it blocks motion (and so rain), whether it is
   a full opaque cube, and whether it is glass that hides its faces against the same glass. */
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;

    private final String name;
    private final boolean blocksMotion;
    private final boolean fullOpaque;
    private final boolean glass;
    private final List<Property<?>> properties;
    private final BlockState defaultState;

    public Block(String name, boolean blocksMotion, boolean fullOpaque, boolean glass, Property<?>... properties) {
        this.name = name;
        this.blocksMotion = blocksMotion;
        this.fullOpaque = fullOpaque;
        this.glass = glass;
        this.properties = List.of(properties);
        Map<Property<?>, Object> values = new LinkedHashMap<>();
        for (Property<?> property : properties) {
            values.put(property, property.values().getFirst());
        }
        this.defaultState = new BlockState(this, values);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public String name() {
        return name;
    }

    public boolean blocksMotion() {
        return blocksMotion;
    }

    /** Every state of this block: all combinations of its property values. */
    public List<BlockState> possibleStates() {
        List<BlockState> states = new ArrayList<>(List.of(defaultState));
        for (Property<?> property : properties) {
            states = withEach(states, property);
        }
        return states;
    }

    private static <T> List<BlockState> withEach(List<BlockState> states, Property<T> property) {
        List<BlockState> out = new ArrayList<>();
        for (BlockState state : states) {
            for (T value : property.values()) {
                out.add(state.setValue(property, value));
            }
        }
        return out;
    }

    /** A face is hidden against a full opaque block, and glass against the same glass. */
    public static boolean shouldRenderFace(BlockState state, BlockState neighbour, Direction face) {
        Block other = neighbour.getBlock();
        // Only the two flags decide, unlike Minecraft, which compares the faces' occlusion shapes.
        return !(other.fullOpaque || other == state.getBlock() && other.glass);
    }

    /**
     * Panes and fences join, on each horizontal side, to panes, glass, fences and full blocks; other states
     * come back unchanged.
     */
    public static BlockState updateFromNeighbourShapes(BlockState state, Level level, BlockPos pos) {
        if (!state.getBlock().joins()) {
            return state;
        }
        for (Direction side : Direction.Plane.HORIZONTAL) {
            Block other = level.getBlockState(pos.relative(side)).getBlock();
            state = state.setValue(IronBarsBlock.PROPERTY_BY_DIRECTION.get(side),
                    other.joins() || other.glass || other.fullOpaque);
        }
        return state;
    }

    private boolean joins() {
        return properties.contains(IronBarsBlock.PROPERTY_BY_DIRECTION.get(Direction.NORTH));
    }

    @Override
    public String toString() {
        return "Block{minecraft:" + name + "}";
    }
}
