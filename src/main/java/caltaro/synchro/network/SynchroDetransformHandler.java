/*
 * Listens for the client's detransform request and, when the sending player has non-empty morph
 * data, hands that data to SynchroMoveHandler.detransform.
 */
package caltaro.synchro.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroNetwork;

public class SynchroDetransformHandler {

    public static void register() {
        SynchroNetwork.registerC2SReceiver(
                SynchroDetransformPayload.ID,
                SynchroDetransformPayload.CODEC,
                (payload, player) -> handle(player)
        );
    }

    private static void handle(ServerPlayer player) {
        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        // The payload body itself is never read; a player with missing or empty morph data is left
        // unchanged.
        if (morphData == null || morphData.isEmpty()) return;

        SynchroMoveHandler.detransform(player, morphData);
    }
}
