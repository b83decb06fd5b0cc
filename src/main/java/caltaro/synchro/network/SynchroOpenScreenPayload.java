/*
 * Defines a network payload carrying a single NBT compound. Its codec is built directly from the
 * buffer's own NBT write and read calls.
 */
package caltaro.synchro.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** S2C: open the Synchro screen with the given data. */
public record SynchroOpenScreenPayload(CompoundTag morphData) implements CustomPacketPayload {

    public static final Type<SynchroOpenScreenPayload> ID =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "open_screen"));

    /**
     * ofMember takes the encoder as (value, buffer) and the decoder as a plain buffer function;
     * the compound is written and read whole, and its contents are not checked here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SynchroOpenScreenPayload> CODEC =
            StreamCodec.ofMember(
                    (val, buf) -> buf.writeNbt(val.morphData()),
                    buf -> new SynchroOpenScreenPayload(buf.readNbt())
            );

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
