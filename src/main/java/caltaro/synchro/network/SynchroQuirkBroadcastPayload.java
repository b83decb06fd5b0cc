/*
 * Tells clients that a player entity performed a quirk, identified by an int index, so each client
 * can play it on that entity. ID routes the payload and CODEC serializes both ints.
 */
package caltaro.synchro.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** S2C — A player performed a quirk. Client plays it on the entity. */
public record SynchroQuirkBroadcastPayload(int playerEntityId, int quirkIndex) implements CustomPacketPayload {

    public static final Type<SynchroQuirkBroadcastPayload> ID =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "quirk_broadcast"));

    /**
     * Writes the entity id first and the quirk index second; both sides share this codec, so the
     * order stays consistent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SynchroQuirkBroadcastPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, SynchroQuirkBroadcastPayload::playerEntityId,
                    ByteBufCodecs.INT, SynchroQuirkBroadcastPayload::quirkIndex,
                    SynchroQuirkBroadcastPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return ID; }
}
