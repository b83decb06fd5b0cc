// Stand-in for Architectury's LifecycleEvent (not Architectury's code): server started and stopping hooks.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import java.util.function.Consumer;
import net.minecraft.server.MinecraftServer;

public final class LifecycleEvent {
    public static final Event<Consumer<MinecraftServer>> SERVER_STARTED = new Event<>();
    public static final Event<Consumer<MinecraftServer>> SERVER_STOPPING = new Event<>();

    private LifecycleEvent() {}
}
