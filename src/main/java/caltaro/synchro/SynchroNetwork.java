package caltaro.synchro;

import dev.architectury.injectables.annotations.ExpectPlatform;

import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

import caltaro.synchro.neoforge.SynchroNetworkImpl;

/**
 * Platform-agnostic packet networking facade.
 *
 * <p>Each {@code @ExpectPlatform} method delegates to the platform implementation,
 * allowing shared code to send and receive packets without importing loader-specific
 * networking APIs.
 */
public final class SynchroNetwork {
    private SynchroNetwork() {}

    @ExpectPlatform
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        SynchroNetworkImpl.send(player, payload);
    }

    /** Sends {@code payload} to every player in {@code origin}'s level. */
    public static void broadcast(ServerPlayer origin, CustomPacketPayload payload) {
        for (ServerPlayer recipient : origin.serverLevel().players()) {
            send(recipient, payload);
        }
    }

    @ExpectPlatform
    public static void sendToServer(CustomPacketPayload payload) {
        SynchroNetworkImpl.sendToServer(payload);
    }

    @ExpectPlatform
    public static <T extends CustomPacketPayload> void registerC2SReceiver(
            CustomPacketPayload.Type<T> id,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            BiConsumer<T, ServerPlayer> handler) {
        SynchroNetworkImpl.registerC2SReceiver(id, codec, handler);
    }

    @ExpectPlatform
    public static <T extends CustomPacketPayload> void registerS2CReceiver(
            CustomPacketPayload.Type<T> id,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            BiConsumer<T, Minecraft> handler) {
        SynchroNetworkImpl.registerS2CReceiver(id, codec, handler);
    }

    /** Registers a server-to-client packet type without attaching a client-side handler. */
    @ExpectPlatform
    public static <T extends CustomPacketPayload> void registerS2CType(
            CustomPacketPayload.Type<T> id,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        SynchroNetworkImpl.registerS2CType(id, codec);
    }

    /** Registers a client-to-server packet type without attaching a server-side handler. */
    @ExpectPlatform
    public static <T extends CustomPacketPayload> void registerC2SType(
            CustomPacketPayload.Type<T> id,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        SynchroNetworkImpl.registerC2SType(id, codec);
    }
}
