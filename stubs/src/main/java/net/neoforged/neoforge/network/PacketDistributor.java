// Stand-in for NeoForge's PacketDistributor (not NeoForge's code): encodes a payload with its registered codec,
// decodes it on the other side and runs the handler on that side's queue.
package net.neoforged.neoforge.network;

import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.network.registration.PayloadRegistrar.Registration;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        Player receiver = mc == null ? null : mc.player;
        String line = "payload " + payload.type().id() + " -> " + player.getGameProfile().getName();
        if (receiver == null || !receiver.getUUID().equals(player.getUUID())) {
            standin.Recorder.record(line + " (no client)");
            deliver(PayloadRegistrar.TO_CLIENT, payload, null, null);
            return;
        }
        standin.Recorder.record(line);
        deliver(PayloadRegistrar.TO_CLIENT, payload, receiver, mc::execute);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        standin$sendFrom(standin.Host.server().getPlayerList().getPlayer(Minecraft.getInstance().player.getUUID()), payload);
    }

    /** What the client of the given server player sends (the host has one client; tests speak for the others). */
    public static void standin$sendFrom(ServerPlayer sender, CustomPacketPayload payload) {
        standin.Recorder.record("payload " + payload.type().id() + " -> server from " + sender.getGameProfile().getName());
        deliver(PayloadRegistrar.TO_SERVER, payload, sender, sender.getServer()::execute);
    }

    /** Encodes and decodes through the codec; with a receiver, queues the handler on its side. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<CustomPacketPayload.Type<?>, Registration<?>> registry,
            CustomPacketPayload payload, Player receiver, java.util.function.Consumer<Runnable> queue) {
        Registration<T> r = (Registration<T>) registry.get(payload.type());
        if (r == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        ((StreamCodec<RegistryFriendlyByteBuf, T>) r.codec()).encode(out, (T) payload);
        RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(out.toByteArray());
        T decoded = ((StreamCodec<RegistryFriendlyByteBuf, T>) r.codec()).decode(in);
        if (in.readableBytes() != 0) throw new IllegalStateException("Payload " + payload.type().id() + " left bytes unread");
        if (receiver != null) queue.accept(() -> r.handler().handle(decoded, () -> receiver));
    }
}
