/*
 * Carries, from server to clients, the entity id of a player who used a Synchro move and that
 * move's name, so clients can show its visual effect. The record is routed by ID and serialized by
 * CODEC.
 */
package caltaro.synchro.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S2C — tells clients to spawn the visual effect for the Synchro move used by
 * the player with {@code playerEntityId}.
 */
public record SynchroPlayMoveParticlesPayload(int playerEntityId, String moveName) implements CustomPacketPayload {

    /**
     * Channel id under the mod namespace; client and server must register the same id for this
     * payload to reach its handler.
     */
    public static final Type<SynchroPlayMoveParticlesPayload> ID =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "move_particles"));

    /**
     * Field order here sets the wire layout, an int then a UTF-8 string, and decoding rebuilds the
     * record through its canonical constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SynchroPlayMoveParticlesPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT,    SynchroPlayMoveParticlesPayload::playerEntityId,
                    ByteBufCodecs.STRING_UTF8, SynchroPlayMoveParticlesPayload::moveName,
                    SynchroPlayMoveParticlesPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return ID; }
}
