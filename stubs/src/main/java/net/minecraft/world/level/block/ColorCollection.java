/* Stand-in for Minecraft's ColorCollection: one thing per dye colour. */
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.item.DyeColor;

public class ColorCollection<T> {
    private final Map<DyeColor, T> byColor = new EnumMap<>(DyeColor.class);

    public ColorCollection(Function<DyeColor, T> factory) {
        for (DyeColor color : DyeColor.values()) {
            byColor.put(color, factory.apply(color));
        }
    }

    public List<T> asList() {
        return new ArrayList<>(byColor.values());
    }

    public T pick(DyeColor color) {
        return byColor.get(color);
    }
}
