/*
 * Backs the shared networking API on NeoForge by buffering registrations until the platform's
 * payload event and then handing them to its registrar. C2S receivers go into a list and S2C types
 * into an insertion-ordered map. applyPayloadRegistrations registers both and empties them, so
 * every registration must be made before that event. Client handlers live in a separate concurrent
 * map and are looked up each time a payload arrives, so they can be added after the types are
 * registered. Sending goes straight through PacketDistributor.
 */
package caltaro.synchro.neoforge;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class SynchroNetworkImpl {

    private SynchroNetworkImpl() {}

    // ─────────────────────────────────────────────────────────────────────────
    // C2S handler registration — populated at mod init, drained on
    // RegisterPayloadHandlersEvent.
    // ─────────────────────────────────────────────────────────────────────────

    @SuppressWarnings("unchecked")
    static final List<C2SEntry<?>> C2S_ENTRIES = new ArrayList<>();

    /**
     * Holds one client-to-server payload: its type, the codec that decodes it, and the server-side
     * handler that is called with the decoded payload and its sender.
     */
    record C2SEntry<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> id,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            BiConsumer<T, ServerPlayer> handler
    ) {
        void register(PayloadRegistrar registrar) {
            // The handler is rescheduled onto the server's main thread via execute. The context
            // player is cast to ServerPlayer, since a serverbound payload's sender is a server
            // player.
            registrar.playToServer(id, codec, (payload, ctx) ->
                    ctx.player().getServer().execute(() ->
                            handler.accept(payload, (ServerPlayer) ctx.player())
                    )
            );
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // S2C type registration — kept in insertion order.
    // ─────────────────────────────────────────────────────────────────────────

    static final Map<CustomPacketPayload.Type<?>, S2CType<?>> S2C_TYPES = new LinkedHashMap<>();

    /**
     * Pairs a clientbound type with its codec and carries no handler; dispatchS2C finds the
     * handler by type only when the payload is received.
     */
    record S2CType<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> id,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec
    ) {
        void register(PayloadRegistrar registrar) {
            registrar.playToClient(id, codec, (payload, ctx) ->
                    dispatchS2C(id, payload)
            );
        }
    }

    // Client handlers keyed by payload type, looked up when an S2C payload arrives.
    static final Map<CustomPacketPayload.Type<?>, BiConsumer<? extends CustomPacketPayload, Minecraft>>
            S2C_CLIENT_HANDLERS = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void dispatchS2C(CustomPacketPayload.Type<T> id, T payload) {
        var handler = (BiConsumer<T, Minecraft>) S2C_CLIENT_HANDLERS.get(id);
        // A type with no handler, for example a queued payload whose receiver was never
        // registered, is dropped silently after decoding.
        if (handler == null) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;
        // The handler does not run inside the packet callback; it is scheduled to run later on the
        // client thread via execute.
        mc.execute(() -> handler.accept(payload, mc));
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Called from CobblemonSynchroMachineNeoForge to wire everything into the platform registrar.
    // ─────────────────────────────────────────────────────────────────────────

    @SuppressWarnings("unchecked")
    public static void applyPayloadRegistrations(PayloadRegistrar registrar) {
        // C2S entries are registered first, then the S2C types in the order they were first
        // queued.
        for (var e : C2S_ENTRIES) e.register(registrar);
        for (var t : S2C_TYPES.values()) t.register(registrar);
        // Because the queues are cleared after registering, a second call registers nothing, and
        // any receiver or type queued after the event never reaches a registrar.
        C2S_ENTRIES.clear();
        S2C_TYPES.clear();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // SynchroNetwork API implementation.
    // ─────────────────────────────────────────────────────────────────────────

    public static void send(net.minecraft.server.level.ServerPlayer player,
                            CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    public static <T extends CustomPacketPayload> void registerC2SReceiver(
            CustomPacketPayload.Type<T> id,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            BiConsumer<T, net.minecraft.server.level.ServerPlayer> handler) {
        // The entry is only buffered here; nothing is registered until applyPayloadRegistrations
        // drains the list. Registering the same type twice adds two entries.
        C2S_ENTRIES.add(new C2SEntry<>(id, codec, handler));
    }

    public static <T extends CustomPacketPayload> void registerS2CReceiver(
            CustomPacketPayload.Type<T> id,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            BiConsumer<T, Minecraft> handler) {
        // The codec is unused here, since decoding relies on the codec given to registerS2CType
        // for the same type. A second call for the same type replaces the first handler.
        S2C_CLIENT_HANDLERS.put(id, handler);
    }

    public static <T extends CustomPacketPayload> void registerS2CType(
            CustomPacketPayload.Type<T> id,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        // Actual registration happens in applyPayloadRegistrations(); until the
        // RegisterPayloadHandlersEvent fires, the types are queued here.
        S2C_TYPES.put(id, new S2CType<>(id, codec));
    }

    /**
     * Both arguments are ignored and nothing is queued.
     */
    public static <T extends CustomPacketPayload> void registerC2SType(
            CustomPacketPayload.Type<T> id,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        // C2S types are registered via registerC2SReceiver on NeoForge.
    }
}
