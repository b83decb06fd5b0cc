// Stand-in for Architectury's PlayerEvent (not Architectury's code): player join and quit hooks.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import java.util.function.Consumer;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerEvent {
    public static final Event<Consumer<ServerPlayer>> PLAYER_JOIN = new Event<>();
    public static final Event<Consumer<ServerPlayer>> PLAYER_QUIT = new Event<>();

    private PlayerEvent() {}
}
