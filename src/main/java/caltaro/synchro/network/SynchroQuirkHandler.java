package caltaro.synchro.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroNetwork;

/** Server-side handler for the quirk. Validates morph, broadcasts to nearby. */
public class SynchroQuirkHandler {

    public static void register() {
        SynchroNetwork.registerC2SReceiver(
                SynchroQuirkPayload.ID,
                SynchroQuirkPayload.CODEC,
                (msg, player) -> handle(msg, player)
        );
    }

    private static void handle(SynchroQuirkPayload msg, ServerPlayer player) {
        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        // No morph data, or an empty tag, means the player isn't morphed; the request is dropped
        // with no reply.
        if (morphData == null || morphData.isEmpty()) return;

        // Only morphed players can perform quirks; relay it with the sender's entity id.
        SynchroNetwork.broadcast(player,
                new SynchroQuirkBroadcastPayload(player.getId(), msg.quirkIndex()));
    }
}
