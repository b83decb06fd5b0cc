package caltaro.synchro.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → Client. Opens the extended team-info screen so the player can pick which
 * team slot to replace with the pending Pokémon described in {@code pendingNbt}.
 *
 * @param teamNbt   The player's current team, same format as {@link SynchroTeamPayload}.
 * @param pendingNbt NBT snapshot of the pending Pokémon.
 */
public record SynchroChooseReplacePayload(CompoundTag teamNbt, CompoundTag pendingNbt)
        implements CustomPacketPayload {

    public static final Type<SynchroChooseReplacePayload> ID =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "choose_replace"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SynchroChooseReplacePayload> CODEC =
            StreamCodec.ofMember(
                    (value, buf) -> {
                        buf.writeNbt(value.teamNbt());
                        buf.writeNbt(value.pendingNbt());
                    },
                    buf -> new SynchroChooseReplacePayload(buf.readNbt(), buf.readNbt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
