package caltaro.synchro.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Signal payload requesting a detransform; it carries no data.
 */
public record SynchroDetransformPayload() implements CustomPacketPayload {

    /** Packet type identifier: "cobblemon_synchro_machine:detransform". */
    public static final Type<SynchroDetransformPayload> ID = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "detransform")
    );

    /** Stream codec - the payload carries no data, only the signal. */
    public static final StreamCodec<RegistryFriendlyByteBuf, SynchroDetransformPayload> CODEC =
            StreamCodec.unit(new SynchroDetransformPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
