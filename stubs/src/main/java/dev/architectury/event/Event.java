// Stand-in for Architectury's Event (not Architectury's code): listeners registered in order; the host invokes them.
package dev.architectury.event;

import java.util.ArrayList;
import java.util.List;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) { listeners.add(listener); }

    /** The listeners in registration order (the host calls each as the game would). */
    public List<T> listeners() { return List.copyOf(listeners); }
}
