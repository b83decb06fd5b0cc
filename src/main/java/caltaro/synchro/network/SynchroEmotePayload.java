package caltaro.synchro.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client -> Server: the emote name to store in the player's morph data.
 * An empty name clears the current emote.
 */
public record SynchroEmotePayload(String poseTypeName) implements CustomPacketPayload {
    public static final Type<SynchroEmotePayload> ID = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "emote")
    );

    public static final StreamCodec<FriendlyByteBuf, SynchroEmotePayload> CODEC =
            StreamCodec.ofMember(
                    (val, buf) -> buf.writeUtf(val.poseTypeName()),
                    buf -> new SynchroEmotePayload(buf.readUtf())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
