// Stand-in for Minecraft's MinecraftServer (not Mojang's code): the integrated server with its levels, players,
// game rules, a work queue and the tick loop.
package net.minecraft.server;

import dev.architectury.event.events.common.TickEvent;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.Consumer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final GameRules gameRules = new GameRules();
    private final Queue<Runnable> queue = new ArrayDeque<>();

    public MinecraftServer() {
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(key, new ServerLevel(this, key));
    }

    /** Queues work for the next tick (work queued while the queue runs waits for the tick after). */
    public void execute(Runnable task) { queue.add(task); }

    /** One server tick: queued work, the levels, then the SERVER_POST listeners. */
    public void tickServer() {
        List<Runnable> now = new ArrayList<>(queue);
        queue.clear();
        now.forEach(Runnable::run);
        levels.values().forEach(ServerLevel::tick);
        for (Consumer<MinecraftServer> l : TickEvent.SERVER_POST.listeners()) l.accept(this);
    }

    public PlayerList getPlayerList() { return playerList; }
    public GameRules getGameRules() { return gameRules; }
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
}
