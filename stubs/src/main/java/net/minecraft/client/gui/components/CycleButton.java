/* Stand-in for Minecraft's CycleButton: steps to the next value when pressed and reports it; reads
   "Label: Value". */
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractWidget {
    private final Component label;
    private final Function<T, Component> stringifier;
    private final List<T> values;
    private final OnValueChange<T> onChange;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component label, Function<T, Component> stringifier,
                        List<T> values, T value, OnValueChange<T> onChange) {
        super(x, y, width, height);
        this.label = label;
        this.stringifier = stringifier;
        this.values = values;
        this.value = value;
        this.onChange = onChange;
    }

    public static <T> Builder<T> builder(Function<T, Component> stringifier, T initial) {
        return new Builder<>(stringifier, initial);
    }

    public static Builder<Boolean> onOffBuilder(boolean initial) {
        return new Builder<Boolean>(on -> on ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF, initial)
                .withValues(true, false);
    }

    @Override
    public Component getMessage() {
        return Component.literal(label.getString() + ": " + stringifier.apply(value).getString());
    }

    @Override
    public void onPress() {
        // This always steps forward, wrapping from the last value to the first, while Minecraft
        // steps backwards when Shift is held.
        value = values.get((values.indexOf(value) + 1) % values.size());
        onChange.onValueChange(this, value);
    }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static final class Builder<T> {
        private final Function<T, Component> stringifier;
        private final T initial;
        private List<T> values = List.of();

        private Builder(Function<T, Component> stringifier, T initial) {
            this.stringifier = stringifier;
            this.initial = initial;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values = List.of(values);
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component label, OnValueChange<T> onChange) {
            return new CycleButton<>(x, y, width, height, label, stringifier, values, initial, onChange);
        }
    }
}
