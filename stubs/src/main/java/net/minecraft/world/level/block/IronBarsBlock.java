/* Stand-in for Minecraft's IronBarsBlock (panes): glass that joins its neighbours on the four horizontal sides. */
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class IronBarsBlock extends Block {
    public static final Map<Direction, Property<Boolean>> PROPERTY_BY_DIRECTION = Map.of(
            Direction.NORTH, Property.bool("north"), Direction.EAST, Property.bool("east"),
            Direction.SOUTH, Property.bool("south"), Direction.WEST, Property.bool("west"));

    public IronBarsBlock(String name) {
        super(name, true, false, true, arms());
    }

    /** The four joining properties, as panes and fences have them. */
    static Property<?>[] arms() {
        return new Property<?>[]{PROPERTY_BY_DIRECTION.get(Direction.NORTH), PROPERTY_BY_DIRECTION.get(Direction.EAST),
                PROPERTY_BY_DIRECTION.get(Direction.SOUTH), PROPERTY_BY_DIRECTION.get(Direction.WEST)};
    }
}
