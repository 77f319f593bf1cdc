/* Stand-in for Fabric API's Event: listeners in order, and an invoker that calls them all. */
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public abstract class Event<T> {
    protected T invoker;

    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);

    /** An event whose invoker is made by {@code join} over the live list of listeners. */
    public static <T> Event<T> of(Function<List<T>, T> join) {
        List<T> listeners = new CopyOnWriteArrayList<>();
        Event<T> event = new Event<>() {
            @Override
            public void register(T listener) {
                listeners.add(listener);
            }
        };
        // Built once, unlike Fabric, which rebuilds per register.
        event.invoker = join.apply(listeners);
        return event;
    }
}
