package caltaro.synchro.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import caltaro.synchro.SynchroNetwork;
import caltaro.synchro.TestHost;
import caltaro.synchro.network.SynchroChooseReplacePayload;
import caltaro.synchro.network.SynchroEvolutionStatePayload;
import caltaro.synchro.network.SynchroOpenStarterPayload;
import caltaro.synchro.network.SynchroSlotActionPayload;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.junit.jupiter.api.Test;
import standin.Host;

class SynchroNetworkImplTest {

    /** Payload types of this test, registered the way the mod registers its own. */
    record Ask(int slot, String name) implements CustomPacketPayload {
        static final Type<Ask> ID = new Type<>(ResourceLocation.fromNamespaceAndPath("synchro_test", "ask"));
        static final StreamCodec<RegistryFriendlyByteBuf, Ask> CODEC = StreamCodec.composite(
                ByteBufCodecs.INT, Ask::slot, ByteBufCodecs.STRING_UTF8, Ask::name, Ask::new);
        public Type<Ask> type() { return ID; }
    }

    record Answer(CompoundTag team, List<String> names) implements CustomPacketPayload {
        static final Type<Answer> ID = new Type<>(ResourceLocation.fromNamespaceAndPath("synchro_test", "answer"));
        static final StreamCodec<RegistryFriendlyByteBuf, Answer> CODEC = StreamCodec.composite(
                ByteBufCodecs.COMPOUND_TAG, Answer::team, ByteBufCodecs.collection(java.util.ArrayList::new, ByteBufCodecs.STRING_UTF8),
                Answer::names, Answer::new);
        public Type<Answer> type() { return ID; }
    }

    @Test
    void payloadsCrossTheHostThroughTheirCodecsBothWays() {
        Host host = TestHost.host();
        AtomicReference<Ask> onServer = new AtomicReference<>();
        AtomicReference<ServerPlayer> sender = new AtomicReference<>();
        AtomicReference<Answer> onClient = new AtomicReference<>();
        SynchroNetwork.registerC2SReceiver(Ask.ID, Ask.CODEC, (p, player) -> { onServer.set(p); sender.set(player); });
        SynchroNetwork.registerS2CType(Answer.ID, Answer.CODEC);
        SynchroNetwork.registerS2CReceiver(Answer.ID, Answer.CODEC, (p, mc) -> onClient.set(p));
        SynchroNetworkImpl.applyPayloadRegistrations(new RegisterPayloadHandlersEvent().registrar("synchro_test").versioned("1.0"));

        SynchroNetwork.sendToServer(new Ask(3, "Pikachu"));
        CompoundTag team = new CompoundTag();
        team.putInt("active", 2);
        team.putUUID("owner", host.player.getUUID());
        SynchroNetwork.send(host.player, new Answer(team, List.of("bulbasaur", "charmander")));
        assertNull(onServer.get());
        host.tick(3);

        assertEquals(new Ask(3, "Pikachu"), onServer.get());
        assertSame(host.player, sender.get());
        assertEquals(team, onClient.get().team());
        assertEquals(List.of("bulbasaur", "charmander"), onClient.get().names());
    }

    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        codec.encode(out, value);
        return codec.decode(new RegistryFriendlyByteBuf(out.toByteArray()));
    }

    @Test
    void theModsPayloadCodecsKeepTheirValues() {
        CompoundTag team = new CompoundTag();
        team.putString("species", "cobblemon:pikachu");
        CompoundTag pending = new CompoundTag();
        pending.putFloat("scale", 1.5f);
        var replace = new SynchroChooseReplacePayload(team, pending);
        assertEquals(replace, roundTrip(SynchroChooseReplacePayload.CODEC, replace));
        var starters = new SynchroOpenStarterPayload(List.of("bulbasaur", "squirtle"));
        assertEquals(starters, roundTrip(SynchroOpenStarterPayload.CODEC, starters));
        var slot = new SynchroSlotActionPayload(2, 1);
        assertEquals(slot, roundTrip(SynchroSlotActionPayload.CODEC, slot));

        CompoundTag evo = new CompoundTag();
        evo.putString("id", "raichu");
        evo.putString("resultName", "Raichu");
        evo.putBoolean("needsItem", true);
        evo.putString("itemName", "Thunder Stone");
        ListTag list = new ListTag();
        list.add(evo);
        assertEquals(list, roundTrip(SynchroEvolutionStatePayload.CODEC, new SynchroEvolutionStatePayload(list)).evolutions());
    }
}
