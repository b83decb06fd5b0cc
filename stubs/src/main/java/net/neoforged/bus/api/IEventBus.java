// Stand-in for NeoForge's IEventBus (not NeoForge's code): listeners by event type; post() calls those that take the event.
package net.neoforged.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T> void addListener(Consumer<T> listener);

    /** Calls every listener whose event type the event is. */
    <T> T post(T event);
}
