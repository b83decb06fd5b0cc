/*
 * Carries no data and only signals the server to toggle the sender's morph under the toggle_morph
 * id.
 */
package caltaro.synchro.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SynchroToggleMorphPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SynchroToggleMorphPayload> ID = new CustomPacketPayload.Type(ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "toggle_morph"));
    /**
     * unit writes no bytes and decodes to this single shared instance, which works because the
     * record has no state.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SynchroToggleMorphPayload> CODEC = StreamCodec.unit(new SynchroToggleMorphPayload());

    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
