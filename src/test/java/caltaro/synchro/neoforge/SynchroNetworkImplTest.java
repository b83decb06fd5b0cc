package caltaro.synchro.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import caltaro.synchro.SynchroNetwork;
import caltaro.synchro.TestHost;
import caltaro.synchro.network.SynchroChooseReplacePayload;
import caltaro.synchro.network.SynchroOpenStarterPayload;
import caltaro.synchro.network.SynchroUseMovePayload;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.junit.jupiter.api.Test;
import standin.Host;

class SynchroNetworkImplTest {

    @Test
    void payloadsCrossTheHostThroughTheirCodecsBothWays() {
        Host host = TestHost.host();
        AtomicReference<SynchroUseMovePayload> onServer = new AtomicReference<>();
        AtomicReference<ServerPlayer> sender = new AtomicReference<>();
        AtomicReference<SynchroChooseReplacePayload> onClient = new AtomicReference<>();
        AtomicReference<SynchroOpenStarterPayload> starters = new AtomicReference<>();
        SynchroNetwork.registerC2SReceiver(SynchroUseMovePayload.ID, SynchroUseMovePayload.CODEC, (p, player) -> {
            onServer.set(p);
            sender.set(player);
        });
        SynchroNetwork.registerS2CType(SynchroChooseReplacePayload.ID, SynchroChooseReplacePayload.CODEC);
        SynchroNetwork.registerS2CReceiver(SynchroChooseReplacePayload.ID, SynchroChooseReplacePayload.CODEC, (p, mc) -> onClient.set(p));
        SynchroNetwork.registerS2CType(SynchroOpenStarterPayload.ID, SynchroOpenStarterPayload.CODEC);
        SynchroNetwork.registerS2CReceiver(SynchroOpenStarterPayload.ID, SynchroOpenStarterPayload.CODEC, (p, mc) -> starters.set(p));
        SynchroNetworkImpl.applyPayloadRegistrations(new RegisterPayloadHandlersEvent().registrar("cobblemon_synchro_machine").versioned("1.0"));

        SynchroNetwork.sendToServer(new SynchroUseMovePayload(3));
        CompoundTag team = new CompoundTag();
        team.putInt("active", 2);
        ListTag aspects = new ListTag();
        aspects.add(StringTag.valueOf("shiny"));
        team.put("aspects", aspects);
        CompoundTag pending = new CompoundTag();
        pending.putString("species", "cobblemon:pikachu");
        pending.putUUID("uuid", host.player.getUUID());
        SynchroNetwork.send(host.player, new SynchroChooseReplacePayload(team, pending));
        SynchroNetwork.send(host.player, new SynchroOpenStarterPayload(List.of("bulbasaur", "charmander")));
        assertNull(onServer.get());
        host.tick(3);

        assertEquals(3, onServer.get().slot());
        assertSame(host.player, sender.get());
        assertEquals(team, onClient.get().teamNbt());
        assertEquals(pending, onClient.get().pendingNbt());
        assertEquals(host.player.getUUID(), onClient.get().pendingNbt().getUUID("uuid"));
        assertEquals(List.of("bulbasaur", "charmander"), starters.get().starters());
    }
}
