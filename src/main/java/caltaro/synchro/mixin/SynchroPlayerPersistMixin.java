package caltaro.synchro.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import caltaro.synchro.CobblemonSynchroMachine;
import caltaro.synchro.ISynchroPlayer;
import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroConfig;
import caltaro.synchro.SynchroPassiveEffects;
import caltaro.synchro.network.SynchroPackets;

/**
 * Serializes our Synchro attachments (morph data, saved team, stat boosts).
 *
 * One exception: SynchroSavedTeam is copied over directly on respawn via restoreFrom()
 * even when keepSyncedOnRespawn=false, so the Synchro Menu always has the player's team
 * available regardless of the "sync on respawn" setting.
 */
@Mixin(ServerPlayer.class)
public class SynchroPlayerPersistMixin {

    private static final String KEY_MORPH  = "SynchroMorphData";
    private static final String KEY_TEAM   = "SynchroSavedTeam";
    private static final String KEY_BOOSTS = "SynchroStatBoosts";

    @Inject(method = "addAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"))
    private void synchro$writeNbt(CompoundTag nbt, CallbackInfo ci) {
        ISynchroPlayer sp = (ISynchroPlayer) this;
        nbt.put(KEY_MORPH,  sp.synchro$getMorphData());
        nbt.put(KEY_TEAM,   sp.synchro$getSavedTeam());
        nbt.put(KEY_BOOSTS, sp.synchro$getStatBoosts());
    }

    @Inject(method = "readAdditionalSaveData(Lnet/minecraft/nbt/CompoundTag;)V", at = @At("TAIL"))
    private void synchro$readNbt(CompoundTag nbt, CallbackInfo ci) {
        ISynchroPlayer sp = (ISynchroPlayer) this;
        if (nbt.contains(KEY_MORPH))  SynchroAttachments.setMorphData((ServerPlayer)(Object) this, nbt.getCompound(KEY_MORPH));
        if (nbt.contains(KEY_TEAM))   sp.synchro$setSavedTeam(nbt.getCompound(KEY_TEAM));
        if (nbt.contains(KEY_BOOSTS)) sp.synchro$setStatBoosts(nbt.getCompound(KEY_BOOSTS));
    }

    @Inject(method = "restoreFrom(Lnet/minecraft/server/level/ServerPlayer;Z)V", at = @At("TAIL"))
    private void synchro$copyFrom(ServerPlayer oldPlayer, boolean alive, CallbackInfo ci) {
        ServerPlayer newPlayer = (ServerPlayer)(Object) this;
        // SynchroSavedTeam is always copied over, on alive and dead clones alike.
        CompoundTag savedTeam = SynchroAttachments.getSavedTeam(oldPlayer);
        if (savedTeam != null && !savedTeam.isEmpty()) {
            SynchroAttachments.setSavedTeam(newPlayer, savedTeam.copy());
        }

        if (alive) return;
        boolean keep = SynchroConfig.get().keepSyncedOnRespawn
                || newPlayer.getServer() != null
                && newPlayer.getServer().getGameRules().getRule(CobblemonSynchroMachine.START_AS_POKEMON).get();
        if (!keep) return;

        // Get morph data: savedTeam active slot first, then the previous live morph.
        CompoundTag morphData = null;
        if (savedTeam != null && !savedTeam.isEmpty()) {
            int activeSlot = savedTeam.getInt("active");
            if (activeSlot >= 0) morphData = SynchroAttachments.getSlot(savedTeam, activeSlot);
        }
        if (morphData == null || morphData.isEmpty()) {
            morphData = SynchroAttachments.getMorphData(oldPlayer);
        }
        if (morphData == null || morphData.isEmpty()) return;

        // Copy morph data onto new player entity and broadcast to all tracking clients.
        SynchroAttachments.setMorphData(newPlayer, morphData.copy());
        SynchroPackets.broadcastMorphData(newPlayer, morphData);
        SynchroPassiveEffects.resyncMorphAfterRespawn(newPlayer);
    }
}
