/*
 * Sends a list of evolution entries, flattening each compound tag into four fixed fields on write
 * and rebuilding an equivalent compound tag on read. Only the keys id, resultName, needsItem and
 * itemName survive the trip, and any other key in an entry is dropped.
 */
package caltaro.synchro.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SynchroEvolutionStatePayload(ListTag evolutions) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SynchroEvolutionStatePayload> ID = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "evo_state"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SynchroEvolutionStatePayload> CODEC =
            StreamCodec.ofMember(
                    (v, buf) -> {
                        // The count goes first as a full int so the reader knows how many
                        // four-field entries follow; an empty list writes just 0 and decodes to an
                        // empty ListTag.
                        buf.writeInt(v.evolutions().size());
                        for (int i = 0; i < v.evolutions().size(); i++) {
                            // A missing key reads back as an empty string or false, so an
                            // incomplete entry is still encoded with those defaults instead of
                            // failing.
                            CompoundTag e = v.evolutions().getCompound(i);
                            buf.writeUtf(e.getString("id"));
                            buf.writeUtf(e.getString("resultName"));
                            buf.writeBoolean(e.getBoolean("needsItem"));
                            buf.writeUtf(e.getString("itemName"));
                        }
                    },
                    buf -> {
                        // Fields are read in exactly the order the encoder wrote them, because one
                        // mismatch would shift every field of every later entry.
                        int size = buf.readInt();
                        ListTag list = new ListTag();
                        for (int i = 0; i < size; i++) {
                            CompoundTag e = new CompoundTag();
                            e.putString("id", buf.readUtf());
                            e.putString("resultName", buf.readUtf());
                            e.putBoolean("needsItem", buf.readBoolean());
                            e.putString("itemName", buf.readUtf());
                            list.add(e);
                        }
                        return new SynchroEvolutionStatePayload(list);
                    }
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
}
