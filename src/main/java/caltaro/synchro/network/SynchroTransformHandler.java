package caltaro.synchro.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroNetwork;

/**
 * Keybind "transform": toggles a form transform on the morphed Pokemon. If a transform
 * target is already set, this detransforms; otherwise it transforms via
 * {@link SynchroMoveHandler#applyTransformKeybind}.
 */
public class SynchroTransformHandler {

    public static void register() {
        SynchroNetwork.registerC2SReceiver(SynchroTransformPayload.ID, SynchroTransformPayload.CODEC,
                (payload, player) -> handle(player));
    }

    private static void handle(ServerPlayer player) {
        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        if (morphData == null || morphData.isEmpty()) return;

        if (morphData.contains("synchro_transform_target")) {
            SynchroMoveHandler.detransform(player, morphData);
        } else {
            SynchroMoveHandler.applyTransformKeybind(player);
        }
    }
}
