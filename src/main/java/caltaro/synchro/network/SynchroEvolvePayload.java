/*
 * Carries a single evolution id from client to server, where the evolve handler looks it up,
 * ignoring case, among the morph's evolutions.
 */
package caltaro.synchro.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → Server: requests an evolution of the morphed Pokemon.
 * Contains the ID of the evolution to apply.
 */
public record SynchroEvolvePayload(String evolutionId) implements CustomPacketPayload {
    public static final Type<SynchroEvolvePayload> ID = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "evolve")
    );

    /**
     * Encodes only the one UTF string, and the decoder reads it back from the same position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SynchroEvolvePayload> CODEC =
            StreamCodec.ofMember(
                    (v, buf) -> buf.writeUtf(v.evolutionId()),
                    buf -> new SynchroEvolvePayload(buf.readUtf())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
