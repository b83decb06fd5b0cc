/*
 * Runs at the start of Entity.startSeenByPlayer. When the entity an observer begins tracking is a
 * server player with a non-empty morph tag, that tag goes to the observer through
 * SynchroPackets.sendMorphDataTo. Other entities, and players without morph data, are skipped, so
 * observers only ever receive a packet for morphed players.
 */
package caltaro.synchro.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.network.SynchroPackets;

/**
 * Sends a morph data packet to each player when they start tracking a morphed entity.
 */
@Mixin(Entity.class)
public abstract class SynchroTrackingMixin {

    @Inject(
        method = "startSeenByPlayer(Lnet/minecraft/server/level/ServerPlayer;)V",
        at     = @At("HEAD")
    )
    private void synchro$onStartedTrackingBy(ServerPlayer observer, CallbackInfo ci) {
        if (!((Object) this instanceof ServerPlayer morphed)) return;

        CompoundTag morphData = SynchroAttachments.getMorphData(morphed);
        // A null or empty tag means the player is not morphed, so no packet is sent.
        if (morphData == null || morphData.isEmpty()) return;

        SynchroPackets.sendMorphDataTo(observer, morphed, morphData);
    }
}
