/*
 * Describes the packet the server sends so a client can play a mega-evolution animation for one
 * player entity. It pairs a registered type id with a stream codec that writes and reads the three
 * record fields in a fixed order.
 */
package caltaro.synchro.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → Client: mega-evolution animation trigger for the player entity with
 * the given id, carrying the aspect set to render and whether it is a mega.
 */
public record SynchroMegaAnimPayload(int playerEntityId, List<String> aspects, boolean isMega)
        implements CustomPacketPayload {

    /**
     * Client and server must agree on this namespaced id to route the packet to this payload.
     */
    public static final Type<SynchroMegaAnimPayload> ID =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "mega_anim"));

    /**
     * The wire order is the int id, then the string list as a count followed by UTF-8 strings,
     * then the boolean, and it must match on both sides; decoding rebuilds the list as an
     * ArrayList.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SynchroMegaAnimPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT,
                    SynchroMegaAnimPayload::playerEntityId,
                    ByteBufCodecs.collection(
                            ArrayList::new,
                            ByteBufCodecs.STRING_UTF8),
                    SynchroMegaAnimPayload::aspects,
                    ByteBufCodecs.BOOL,
                    SynchroMegaAnimPayload::isMega,
                    SynchroMegaAnimPayload::new
            );

    /**
     * Returns the shared ID so the network layer can find the matching codec.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() { return ID; }
}
