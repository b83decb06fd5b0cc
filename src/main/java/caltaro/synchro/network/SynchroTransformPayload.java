/*
 * Fieldless client-to-server signal, registered under the transform_keybind id. Every message
 * decodes to one shared instance, so the server side has only the sending player to act on.
 */
package caltaro.synchro.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** C2S: toggle form transform on the morphed Pokemon (keybind). */
public record SynchroTransformPayload() implements CustomPacketPayload {

    public static final Type<SynchroTransformPayload> ID = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "transform_keybind"));

    /**
     * The unit codec writes nothing on encode and returns this instance on decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SynchroTransformPayload> CODEC =
            StreamCodec.unit(new SynchroTransformPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
