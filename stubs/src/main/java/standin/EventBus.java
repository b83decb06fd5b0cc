// The stand-in host's event bus (host machinery): NeoForge-style listeners found by the event type they accept.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.neoforged.bus.api.IEventBus;

public final class EventBus implements IEventBus {
    private final List<Consumer<Object>> listeners = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T> void addListener(Consumer<T> listener) { listeners.add((Consumer<Object>) listener); }

    /** A listener that takes another event type fails its cast right here, before its body runs: it is skipped. */
    public <T> T post(T event) {
        for (Consumer<Object> listener : listeners) {
            try {
                listener.accept(event);
            } catch (ClassCastException e) {
                StackTraceElement top = e.getStackTrace().length > 0 ? e.getStackTrace()[0] : null;
                boolean ours = top == null || top.getClassName().equals(EventBus.class.getName())
                        || top.getClassName().startsWith(listener.getClass().getName().split("/")[0]);
                if (!ours) throw e;
            }
        }
        return event;
    }
}
