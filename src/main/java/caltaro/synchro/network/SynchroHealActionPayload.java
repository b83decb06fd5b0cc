package caltaro.synchro.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → Server: use a heal or revive item from the player's inventory on
 * a saved-team Pokémon. `slot` is the saved-team slot (0-5) and `itemId` is the
 * registry id ("cobblemon:potion", "cobblemon:revive", …). The server pulls one
 * item from the inventory and applies the effect to the slot's Pokémon.
 */
public record SynchroHealActionPayload(int slot, String itemId) implements CustomPacketPayload {
    public static final Type<SynchroHealActionPayload> ID =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "heal_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SynchroHealActionPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, SynchroHealActionPayload::slot,
                    ByteBufCodecs.STRING_UTF8, SynchroHealActionPayload::itemId,
                    SynchroHealActionPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
