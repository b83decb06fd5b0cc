/*
 * After each client Input tick, if SynchroAttachments.isInSynchroBattle reports that the local
 * player is in a Synchro battle, every movement value the tick just computed is cleared. The
 * player then cannot walk, strafe, jump or sneak. Outside a battle, or with no local player, input
 * passes through unchanged.
 */
package caltaro.synchro.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import caltaro.synchro.SynchroAttachments;

@Mixin(Input.class)
public abstract class SynchroBattleInputMixin {

    /**
     * These shadow Input's own public fields, so the writes below change the values the player
     * reads.
     */
    @Shadow public float forwardImpulse;
    @Shadow public float leftImpulse;
    @Shadow public boolean jumping;
    @Shadow public boolean shiftKeyDown;
    @Shadow public boolean up;
    @Shadow public boolean down;
    @Shadow public boolean left;
    @Shadow public boolean right;

    /**
     * TAIL is needed because any earlier write would be overwritten by the tick's own key reading.
     */
    @Inject(method = "tick(ZF)V", at = @At("TAIL"))
    private void synchro$lockMovementInBattle(boolean slowDown, float f, CallbackInfo ci) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        if (!SynchroAttachments.isInSynchroBattle(player)) return;

        // Zero all movement input while in a Synchro battle.
        forwardImpulse = 0f;
        leftImpulse    = 0f;
        jumping        = false;
        shiftKeyDown   = false;
        up = down = left = right = false;
    }
}
