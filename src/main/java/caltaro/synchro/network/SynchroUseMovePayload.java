/*
 * Client-to-server request carrying a single move slot index under the use_move id. Its codec
 * writes and reads that index as one int.
 */
package caltaro.synchro.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** C2S: use the move in the given slot. */
public record SynchroUseMovePayload(int slot) implements CustomPacketPayload {

    public static final Type<SynchroUseMovePayload> ID = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "use_move"));

    /**
     * The slot passes through unchecked, so a negative or too-large index reaches the receiver as
     * it was sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SynchroUseMovePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, SynchroUseMovePayload::slot,
            SynchroUseMovePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
