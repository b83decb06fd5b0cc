/*
 * Hooks the end of Player.stopSleepInBed so that, when a player wakes, server-side players get
 * their morph Pokemon's PP restored through SynchroPassiveEffects.restoreAllPP with true, while
 * client-side player instances are left alone.
 */
package caltaro.synchro.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import caltaro.synchro.SynchroPassiveEffects;

/**
 * Restores the morph Pokemon's PP when a server player wakes up from a bed.
 */
@Mixin(Player.class)
public class SynchroSleepMixin {
    @Inject(method = "stopSleepInBed(ZZ)V", at = @At("TAIL"))
    private void synchro$onWakeUp(boolean skipSleepTimer, boolean updateSleepingPlayers, CallbackInfo ci) {
        // The mixin targets Player, so it also runs for client players; this pattern check limits
        // the restore to ServerPlayer.
        if (!((Object) this instanceof ServerPlayer serverPlayer)) return;
        SynchroPassiveEffects.restoreAllPP(serverPlayer, true);
    }
}
