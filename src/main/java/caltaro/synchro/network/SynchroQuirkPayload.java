/*
 * Client-to-server request to perform the quirk at an int index while morphed, routed by ID and
 * serialized by CODEC as a single int.
 */
package caltaro.synchro.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** C2S — Player requests to perform a quirk while morphed. */
public record SynchroQuirkPayload(int quirkIndex) implements CustomPacketPayload {

    public static final Type<SynchroQuirkPayload> ID =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "quirk"));

    /**
     * The index is sent as a raw int with no range check here, so any bounds checking falls to the
     * receiver.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SynchroQuirkPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, SynchroQuirkPayload::quirkIndex,
                    SynchroQuirkPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return ID; }
}
