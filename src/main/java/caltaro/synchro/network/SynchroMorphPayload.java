/*
 * Defines a network payload that pairs an entity id with an NBT compound. It has a type id and a
 * stream codec that writes and reads both fields in a fixed order.
 */
package caltaro.synchro.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S2C: morph data for the player with the given entity id.
 * Sent via SynchroNetwork.send(...).
 */
public record SynchroMorphPayload(int targetEntityId, CompoundTag morphData)
        implements CustomPacketPayload {

    public static final Type<SynchroMorphPayload> ID =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "sync_morph"));

    /**
     * Encodes the int first and the compound second, then decodes them in that same order into the
     * canonical constructor, so the getter pairs must stay in record-component order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SynchroMorphPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, SynchroMorphPayload::targetEntityId,
                    ByteBufCodecs.COMPOUND_TAG, SynchroMorphPayload::morphData,
                    SynchroMorphPayload::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
