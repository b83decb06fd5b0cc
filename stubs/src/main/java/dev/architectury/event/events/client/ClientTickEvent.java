// Stand-in for Architectury's ClientTickEvent (not Architectury's code): listeners run at the end of each client tick.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import net.minecraft.client.Minecraft;

public class ClientTickEvent {
    public static final Event<Client> CLIENT_POST = new Event<>();

    public interface Client { void tick(Minecraft instance); }
}
