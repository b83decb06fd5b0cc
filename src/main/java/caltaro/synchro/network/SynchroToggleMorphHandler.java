/*
 * Turns a toggle-morph request into a switch between the player's morphed and unmorphed states.
 * When morph data is present, it clears the data, broadcasts an empty tag and plays a demorph
 * burst. Otherwise it reads the saved team, picks the slot named by the "active" key, stores a
 * copy of that slot as morph data, broadcasts it and plays a morph burst. The payload has no
 * fields, so the decision rests entirely on server-side attachments.
 */
package caltaro.synchro.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroNetwork;

public class SynchroToggleMorphHandler {

    public static void register() {
        SynchroNetwork.registerC2SReceiver(SynchroToggleMorphPayload.ID, SynchroToggleMorphPayload.CODEC,
                (payload, player) -> handle(player));
    }

    private static void handle(ServerPlayer player) {
        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        if (morphData != null && !morphData.isEmpty()) {
            // Clearing comes before the broadcast, so the server state already matches the empty
            // tag that is sent out.
            SynchroAttachments.clearMorphData(player);
            SynchroPackets.broadcastMorphData(player, new CompoundTag());
            SynchroMoveParticles.spawnDemorphBurst(player);
        } else {
            // Re-morph into the saved active team slot
            CompoundTag team = SynchroAttachments.getSavedTeam(player);
            if (team == null || team.isEmpty()) return;
            // A missing "active" key becomes -1. That value, like any stored negative index, ends
            // the request with no change and no feedback.
            int activeSlot = team.contains("active") ? team.getInt("active") : -1;
            if (activeSlot < 0) return;
            CompoundTag slotData = SynchroAttachments.getSlot(team, activeSlot);
            if (slotData == null || slotData.isEmpty()) return;
            // copy() gives the attachment its own tag, separate from slotData, which is still used
            // for the broadcast.
            SynchroAttachments.setMorphData(player, slotData.copy());
            SynchroPackets.broadcastMorphData(player, slotData);
            SynchroMoveParticles.spawnMorphBurst(player);
        }
    }
}
