/*
 * Defines a network payload pairing an entity id with a set of animation-key strings, with a type
 * id and a codec that writes the int and then the strings.
 */
package caltaro.synchro.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S2C: animation keys for a player's morph dummy to play.
 */
public record SynchroPlayMoveAnimPayload(int playerEntityId, java.util.Set<String> animationNames)
        implements CustomPacketPayload {

    public static final Type<SynchroPlayMoveAnimPayload> ID =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "play_move_anim"));

    /**
     * The set is sent as a count, then each UTF-8 string in the sender set's iteration order; the
     * receiver rebuilds it as a new HashSet, so no order survives. The composite field order must
     * match on both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SynchroPlayMoveAnimPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, SynchroPlayMoveAnimPayload::playerEntityId,
                    ByteBufCodecs.collection(java.util.HashSet::new, ByteBufCodecs.STRING_UTF8),
                    SynchroPlayMoveAnimPayload::animationNames,
                    SynchroPlayMoveAnimPayload::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
