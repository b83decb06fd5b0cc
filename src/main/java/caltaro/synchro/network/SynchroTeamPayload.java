/*
 * Carries one compound NBT tag of team data under the team_screen id. Encoding and decoding go
 * through the private writeTeam and readTeam pair, which write and read the whole tag as a single
 * NBT value.
 */
package caltaro.synchro.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SynchroTeamPayload(CompoundTag teamNbt) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SynchroTeamPayload> ID = new CustomPacketPayload.Type(ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "team_screen"));
    /**
     * ofMember takes the encoder first, in (payload, buffer) form, and the decoder second, in
     * (buffer) form, which is why the two helpers have those signatures.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SynchroTeamPayload> CODEC = StreamCodec.ofMember(SynchroTeamPayload::writeTeam, SynchroTeamPayload::readTeam);

    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    private static SynchroTeamPayload readTeam(RegistryFriendlyByteBuf buf) {
        // The record holds whatever tag the buffer yields, without checking its contents.
        return new SynchroTeamPayload(buf.readNbt());
    }

    private static void writeTeam(SynchroTeamPayload payload, RegistryFriendlyByteBuf buf) {
        buf.writeNbt(payload.teamNbt());
    }
}
