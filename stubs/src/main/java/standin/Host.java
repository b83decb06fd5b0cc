// The stand-in host (host machinery): starts the integrated server and the client with the mod, as NeoForge and Minecraft do.
package standin;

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
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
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

    public final Minecraft client;

    private Host() {
        server = new MinecraftServer();
        client = new Minecraft();
        client.level = new ClientLevel();
    }

    public static MinecraftServer server() { return current.server; }

    public static Host current() { return current; }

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

    private void fireStartEvents() {
        modBus.post(new RegisterPayloadHandlersEvent());
        LifecycleEvent.SERVER_STARTED.listeners().forEach(l -> l.accept(server));
    }

    /** A player joins the server (and, for the first one, the client plays as it). */
    public ServerPlayer join(String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer p = new ServerPlayer(server, server.overworld(), profile);
        server.getPlayerList().getPlayers().add(p);
        if (client.player == null) client.player = new LocalPlayer(client.level, profile);
        PlayerEvent.PLAYER_JOIN.listeners().forEach(l -> l.accept(p));
        say("[host] " + name + " joined the game");
        return p;
    }

    /** Ticks the server and the client n times. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            client.runQueued();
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
