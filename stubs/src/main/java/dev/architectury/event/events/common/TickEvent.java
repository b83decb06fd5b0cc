// Stand-in for Architectury's TickEvent (not Architectury's code): the server tick hook.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import java.util.function.Consumer;
import net.minecraft.server.MinecraftServer;

public final class TickEvent {
    public static final Event<Consumer<MinecraftServer>> SERVER_POST = new Event<>();

    private TickEvent() {}
}
