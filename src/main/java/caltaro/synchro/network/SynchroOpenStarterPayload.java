/*
 * Defines a network payload carrying a list of species-name strings, with a type id and a codec
 * that sends the list as a count followed by each UTF-8 string.
 */
package caltaro.synchro.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** S2C: open the starter selection screen with these species names. */
public record SynchroOpenStarterPayload(java.util.List<String> starters) implements CustomPacketPayload {

    public static final Type<SynchroOpenStarterPayload> ID =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "open_starter"));

    /**
     * Decoding fills a fresh ArrayList, so entry order and duplicates survive the round trip; an
     * empty list is sent as a zero count and arrives empty.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SynchroOpenStarterPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.collection(java.util.ArrayList::new, ByteBufCodecs.STRING_UTF8),
                    SynchroOpenStarterPayload::starters,
                    SynchroOpenStarterPayload::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
