package caltaro.synchro.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroNetwork;

/**
 * Server-side handler for {@link SynchroEmotePayload}.
 * Stores the emote in the morph data and broadcasts the update.
 */
public class SynchroEmoteHandler {

    /** Register the C2S receiver for synchro emote packets. */
    public static void register() {
        SynchroNetwork.registerC2SReceiver(
                SynchroEmotePayload.ID,
                SynchroEmotePayload.CODEC,
                SynchroEmoteHandler::handle
        );
    }

    private static void handle(SynchroEmotePayload payload, ServerPlayer player) {
        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        if (morphData == null || morphData.isEmpty()) return;

        // Update the emote field on a copy of the morph data
        CompoundTag updated = morphData.copy();
        if (payload.poseTypeName().isEmpty()) {
            updated.remove("emote");
        } else {
            updated.putString("emote", payload.poseTypeName());
        }
        SynchroAttachments.setMorphData(player, updated);

        // Broadcast the updated morph data
        SynchroPackets.broadcastMorphData(player, updated);
    }
}
