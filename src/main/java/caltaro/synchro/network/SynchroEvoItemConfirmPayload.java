/*
 * Defines a three-string network payload and its codec, identified by a namespaced type key under
 * which it travels between client and server.
 */
package caltaro.synchro.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Evolution item confirmation, carrying the pre-evolution name,
 * the result name and the evolution id.
 */
public record SynchroEvoItemConfirmPayload(String preName, String resultName, String evolutionId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SynchroEvoItemConfirmPayload> ID = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "evo_item_confirm"));

    /**
     * Writes and reads preName, resultName and evolutionId in the same fixed order; changing the
     * order on only one side would silently swap the fields at the other end.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SynchroEvoItemConfirmPayload> CODEC =
            StreamCodec.ofMember(
                    (v, buf) -> { buf.writeUtf(v.preName()); buf.writeUtf(v.resultName()); buf.writeUtf(v.evolutionId()); },
                    buf -> new SynchroEvoItemConfirmPayload(buf.readUtf(), buf.readUtf(), buf.readUtf())
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
}
