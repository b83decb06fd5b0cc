package caltaro.synchro.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → Server. The player picked a starter form in {@link caltaro.synchro.screen.SynchroStarterScreen}.
 *
 * @param speciesName bare Cobblemon species ident, e.g. {@code "charmander"}
 * @param gender      requested gender.
 * @param shiny       whether to generate a shiny.
 * @param formName    form aspect name (e.g. {@code "alola"}).
 */
public record SynchroChooseStarterPayload(
        String speciesName,
        String gender,
        boolean shiny,
        String formName
) implements CustomPacketPayload {

    public static final Type<SynchroChooseStarterPayload> ID =
            new Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "choose_starter"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SynchroChooseStarterPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, SynchroChooseStarterPayload::speciesName,
                    ByteBufCodecs.STRING_UTF8, SynchroChooseStarterPayload::gender,
                    ByteBufCodecs.BOOL,        SynchroChooseStarterPayload::shiny,
                    ByteBufCodecs.STRING_UTF8, SynchroChooseStarterPayload::formName,
                    SynchroChooseStarterPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
