/*
 * Marker request from client to server asking to equip or remove a cosmetic on the player's
 * morphed Pokémon; it holds no fields, since the server reads the held item itself.
 */
package caltaro.synchro.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SynchroSetCosmeticPayload() implements CustomPacketPayload {

    public static final Type<SynchroSetCosmeticPayload> ID =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "set_cosmetic"));

    /**
     * The unit codec writes no bytes and always decodes to this one instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SynchroSetCosmeticPayload> CODEC =
            StreamCodec.unit(new SynchroSetCosmeticPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
