/* Stand-in for Minecraft's Property: a named property with its possible values, the first the default. */
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public final class Property<T> {
    private final String name;
    private final List<T> values;

    private Property(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    @SafeVarargs
    public static <T> Property<T> of(String name, T... values) {
        return new Property<>(name, List.of(values));
    }

    public static Property<Boolean> bool(String name) {
        return of(name, false, true);
    }

    public List<T> values() {
        return values;
    }

    @Override
    public String toString() {
        return name;
    }
}
