/*
 * Defines an empty network payload whose only content is its type id, so its arrival alone carries
 * the request.
 */
package caltaro.synchro.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** C2S: request to open the Synchro menu. */
public record SynchroOpenMenuPayload() implements CustomPacketPayload {

    public static final Type<SynchroOpenMenuPayload> ID =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "open_menu"));

    /**
     * A unit codec writes no bytes and decodes to this one shared instance; encoding accepts any
     * instance because component-less records are all equal.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SynchroOpenMenuPayload> CODEC =
            StreamCodec.unit(new SynchroOpenMenuPayload());

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
