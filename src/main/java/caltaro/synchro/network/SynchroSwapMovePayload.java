/*
 * Client-to-server request naming a move slot and a move name, registered under the swap_move id.
 * Its codec writes the slot as an int and then the name as a UTF-8 string, and reads them back in
 * that order into the record constructor.
 */
package caltaro.synchro.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** C2S: request a learnset-move swap on the morphed Pokemon. */
public record SynchroSwapMovePayload(int slot, String moveName) implements CustomPacketPayload {

    public static final Type<SynchroSwapMovePayload> ID = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "swap_move"));

    /**
     * The order of the field pairs fixes the byte layout, so sender and receiver must share this
     * exact codec. The slot is not range-checked here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SynchroSwapMovePayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, SynchroSwapMovePayload::slot,
            ByteBufCodecs.STRING_UTF8, SynchroSwapMovePayload::moveName,
            SynchroSwapMovePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
