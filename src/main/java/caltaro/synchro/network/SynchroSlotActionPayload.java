package caltaro.synchro.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C2S — perform an action on one of the player's saved Synchro slots.
 * {@code action} is one of {@link #SWITCH}, {@link #REPLACE} or {@link #REMOVE}.
 */
public record SynchroSlotActionPayload(int slot, int action) implements CustomPacketPayload {

    public static final int SWITCH = 0;
    public static final int REPLACE = 1;
    public static final int REMOVE = 2;

    public static final Type<SynchroSlotActionPayload> ID =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "slot_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SynchroSlotActionPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.INT, SynchroSlotActionPayload::slot,
                    ByteBufCodecs.INT, SynchroSlotActionPayload::action,
                    SynchroSlotActionPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return ID; }
}
