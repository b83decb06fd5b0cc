// Stand-in for Minecraft's Minecraft client (not Mojang's code): the client, its level and player, and its work queue.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft instance;
    private final Queue<Runnable> queue = new ArrayDeque<>();
    public ClientLevel level;
    public LocalPlayer player;

    public Minecraft() { instance = this; }

    public static Minecraft getInstance() { return instance; }

    public void execute(Runnable task) { queue.add(task); }

    /** One client tick's queued work (work queued while it runs waits for the next tick). */
    public void runQueued() {
        List<Runnable> now = new ArrayList<>(queue);
        queue.clear();
        now.forEach(Runnable::run);
    }
}
