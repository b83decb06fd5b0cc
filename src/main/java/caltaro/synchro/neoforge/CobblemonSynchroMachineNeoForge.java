/*
 * Bootstraps the mod on NeoForge: the constructor queues each server-to-client payload type with
 * its codec, runs the shared init, then hooks two listeners. Payload handlers are attached on the
 * mod bus when RegisterPayloadHandlersEvent fires, using the types queued here. Commands are added
 * on the game event bus when RegisterCommandsEvent fires. The queueing has to happen before the
 * payload event, which is why it runs inside the constructor.
 */
package caltaro.synchro.neoforge;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import caltaro.synchro.CobblemonSynchroMachine;
import caltaro.synchro.SynchroNetwork;
import caltaro.synchro.command.SynchroCommands;
import caltaro.synchro.network.SynchroChooseReplacePayload;
import caltaro.synchro.network.SynchroEvoItemConfirmPayload;
import caltaro.synchro.network.SynchroEvolutionStatePayload;
import caltaro.synchro.network.SynchroMegaAnimPayload;
import caltaro.synchro.network.SynchroMorphPayload;
import caltaro.synchro.network.SynchroOpenStarterPayload;
import caltaro.synchro.network.SynchroPlayMoveAnimPayload;
import caltaro.synchro.network.SynchroPlayMoveParticlesPayload;
import caltaro.synchro.network.SynchroQuirkBroadcastPayload;
import caltaro.synchro.network.SynchroTeamPayload;

@Mod("cobblemon_synchro_machine")
public class CobblemonSynchroMachineNeoForge {

    public CobblemonSynchroMachineNeoForge(IEventBus modBus) {
        // The ten types are queued before CobblemonSynchroMachine.init() runs and before any
        // listener is attached, so they are all present when the payload event drains the queue.
        registerS2CTypes();
        CobblemonSynchroMachine.init();
        // Payload registration is a mod-bus event, while command registration below fires on the
        // global NeoForge bus, so the two listeners go to different buses.
        modBus.addListener(this::onRegisterPayloads);
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
    }

    private static void registerS2CTypes() {
        SynchroNetwork.registerS2CType(SynchroMorphPayload.ID, SynchroMorphPayload.CODEC);
        SynchroNetwork.registerS2CType(SynchroTeamPayload.ID, SynchroTeamPayload.CODEC);
        SynchroNetwork.registerS2CType(SynchroChooseReplacePayload.ID, SynchroChooseReplacePayload.CODEC);
        SynchroNetwork.registerS2CType(SynchroEvoItemConfirmPayload.ID, SynchroEvoItemConfirmPayload.CODEC);
        SynchroNetwork.registerS2CType(SynchroEvolutionStatePayload.ID, SynchroEvolutionStatePayload.CODEC);
        SynchroNetwork.registerS2CType(SynchroPlayMoveAnimPayload.ID, SynchroPlayMoveAnimPayload.CODEC);
        SynchroNetwork.registerS2CType(SynchroPlayMoveParticlesPayload.ID, SynchroPlayMoveParticlesPayload.CODEC);
        SynchroNetwork.registerS2CType(SynchroMegaAnimPayload.ID, SynchroMegaAnimPayload.CODEC);
        SynchroNetwork.registerS2CType(SynchroOpenStarterPayload.ID, SynchroOpenStarterPayload.CODEC);
        SynchroNetwork.registerS2CType(SynchroQuirkBroadcastPayload.ID, SynchroQuirkBroadcastPayload.CODEC);
    }

    private void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // The registrar is scoped to the mod id namespace and versioned "1.0".
        // applyPayloadRegistrations registers everything queued up to this moment and then empties
        // the queues.
        SynchroNetworkImpl.applyPayloadRegistrations(event.registrar("cobblemon_synchro_machine").versioned("1.0"));
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        SynchroCommands.register(event.getDispatcher());
    }
}
