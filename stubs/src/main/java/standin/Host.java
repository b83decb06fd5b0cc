// The stand-in host (host machinery): starts the integrated server and the client with the mod, as NeoForge and Minecraft do.
package standin;

import com.cobblemon.mod.common.Cobblemon;
import com.mojang.authlib.GameProfile;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.platform.Platform;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameRules;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class Host {
    private static Host current;

    public final MinecraftServer server;
    public final IEventBus modBus = new EventBus();
    public final List<String> log = new ArrayList<>();
    public ServerPlayer player;

    public final Minecraft client = Minecraft.getInstance();
    public final Commands commands = new Commands();
    /** Server players and the client's own objects for them (the two sides share no state). */
    private final Map<ServerPlayer, AbstractClientPlayer> clientPlayers = new LinkedHashMap<>();

    private Host() {
        Cobblemon.INSTANCE.initialize();
        server = new MinecraftServer();
        client.level = new ClientLevel();
    }

    public static MinecraftServer server() { return current.server; }

    /** Starts the host once per process: finds and constructs the mod, fires the start events, joins one operator player. */
    public static synchronized Host start() {
        if (current != null) return current;
        try {
            Files.createDirectories(Platform.getConfigFolder());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        current = new Host();
        current.loadMod();
        current.fireStartEvents();
        // "Create New World" on the create-world screen starts the world with the rules chosen there.
        CreateWorldScreen.standin$onCreate = rules -> GameRules.ruleNames().forEach(name ->
                current.server.getGameRules().getRule(name).setFromString(rules.getRule(name).serialize()));
        current.player = current.join("Dev");
        return current;
    }

    private void say(String line) {
        log.add(line);
        System.out.println(line);
    }

    /** Finds the mod through META-INF/neoforge.mods.toml and its @Mod and @EventBusSubscriber classes. */
    private void loadMod() {
        Path root = modRoot();
        String toml = read(root.resolve("META-INF/neoforge.mods.toml"));
        var id = java.util.regex.Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
        if (!id.find()) throw new IllegalStateException("neoforge.mods.toml names no modId");
        String modId = id.group(1);
        boolean constructed = false;
        for (Class<?> c : annotatedClasses(root)) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                try {
                    c.getConstructor(IEventBus.class).newInstance(modBus);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not construct " + c.getName(), e);
                }
                constructed = true;
                say("[host] constructed mod " + modId + " (" + c.getName() + ")");
            }
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub != null && sub.modid().equals(modId)) subscribe(c, sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS);
        }
        if (!constructed) say("[host] the @Mod class of " + modId + " is not in the build yet: starting without it");
    }

    /** Static @SubscribeEvent methods of a subscriber class join the bus, each for the event type it takes. */
    private void subscribe(Class<?> c, IEventBus bus) {
        for (Method m : c.getDeclaredMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1) continue;
            m.setAccessible(true);
            Class<?> type = m.getParameterTypes()[0];
            bus.addListener(event -> {
                if (!type.isInstance(event)) return;
                try {
                    m.invoke(null, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Event handler " + m + " failed", e.getCause() != null ? e.getCause() : e);
                }
            });
        }
        say("[host] event subscriber " + c.getName());
    }

    /** NeoForge's order: payloads, key mappings, client setup (and its work), pack finders, commands, server started. */
    private void fireStartEvents() {
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent(client.options));
        FMLClientSetupEvent setup = modBus.post(new FMLClientSetupEvent());
        setup.standin$runWork();
        for (Pack pack : modBus.post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES)).standin$packs()) say("[host] resource pack " + pack.getId());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        LifecycleEvent.SERVER_STARTED.listeners().forEach(l -> l.accept(server));
    }

    /** A player joins the server (and, for the first one, the client plays as it). */
    public ServerPlayer join(String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer p = new ServerPlayer(server, server.overworld(), profile);
        p.moveTo(0.5 + 2 * clientPlayers.size(), 64, 0.5, 0, 0);
        p.setPermissionLevel(4);
        server.overworld().addFreshEntity(p);
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            other.startSeenByPlayer(p);
            p.startSeenByPlayer(other);
        }
        server.getPlayerList().getPlayers().add(p);
        addClientPlayer(p);
        PlayerEvent.PLAYER_JOIN.listeners().forEach(l -> l.accept(p));
        say("[host] " + name + " joined the game");
        return p;
    }

    /** The client's object for a server player: the first one the client plays as. */
    private void addClientPlayer(ServerPlayer p) {
        AbstractClientPlayer c = client.player == null ? new LocalPlayer(client.level, p.getGameProfile())
                : new AbstractClientPlayer(client.level, p.getGameProfile());
        c.setId(p.getId());
        client.level.addEntity(c);
        if (client.player == null) client.player = (LocalPlayer) c;
        clientPlayers.put(p, c);
        syncClient(p, c);
    }

    /** What the game's entity and inventory packets carry to the client: position, rotation, pose, health and the inventory. */
    private static void syncClient(ServerPlayer p, AbstractClientPlayer c) {
        c.xo = c.getX(); c.yo = c.getY(); c.zo = c.getZ();
        c.yRotO = c.getYRot(); c.xRotO = c.getXRot();
        c.setPos(p.getX(), p.getY(), p.getZ());
        c.setYRot(p.getYRot()); c.setXRot(p.getXRot());
        c.yBodyRotO = c.yBodyRot; c.yHeadRotO = c.yHeadRot;
        c.yBodyRot = p.yBodyRot; c.yHeadRot = p.yHeadRot;
        c.setOnGround(p.onGround());
        c.setSprinting(p.isSprinting());
        c.setShiftKeyDown(p.isShiftKeyDown());
        c.setPose(p.getPose());
        c.getAttribute(Attributes.MAX_HEALTH).setBaseValue(p.getMaxHealth());
        c.setHealth(p.getHealth());
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) c.getInventory().setItem(i, p.getInventory().getItem(i).copy());
        c.getInventory().selected = p.getInventory().selected;
        c.tickCount = p.tickCount;
    }

    /** The client's object for a server player. */
    public AbstractClientPlayer clientPlayer(ServerPlayer p) { return clientPlayers.get(p); }

    /** A respawned (or reloaded) server player takes the old one's place, with its client object. */
    public void replacePlayer(ServerPlayer old, ServerPlayer now) {
        var list = server.getPlayerList().getPlayers();
        list.set(list.indexOf(old), now);
        clientPlayers.put(now, clientPlayers.remove(old));
        if (player == old) player = now;
    }

    /** Runs a command line as a player (operator), as the chat box does. */
    public int command(ServerPlayer p, String line) {
        return commands.performPrefixedCommand(new CommandSourceStack(server, p, p.getPermissionLevel()), line);
    }

    /** Ticks the server and the client n times. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            clientPlayers.entrySet().removeIf(e -> {
                boolean gone = !server.getPlayerList().getPlayers().contains(e.getKey());
                if (gone) client.level.removeEntity(e.getValue().getId());
                return gone;
            });
            clientPlayers.forEach(Host::syncClient);
            client.standin$tick();
        }
    }

    private static String read(Path p) {
        try {
            return Files.readString(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The folder the mod's resources were loaded from. */
    private static Path modRoot() {
        try {
            var url = Host.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
            if (url == null) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the class path");
            return Path.of(url.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Classes under the root whose class file names @Mod or @EventBusSubscriber. */
    private static List<Class<?>> annotatedClasses(Path root) {
        List<Class<?>> out = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                String bytes = new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1);
                if (!bytes.contains("Lnet/neoforged/fml/common/Mod;") && !bytes.contains("Lnet/neoforged/fml/common/EventBusSubscriber;")) continue;
                String name = root.relativize(f).toString().replace('/', '.').replaceAll("\\.class$", "");
                out.add(Class.forName(name, false, Host.class.getClassLoader()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
