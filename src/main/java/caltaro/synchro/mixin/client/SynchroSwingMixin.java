/*
 * Client-side hook at the start of LivingEntity.swing that forwards main-hand swings by morphed
 * players to SynchroMorphAnimator. It never cancels, so the vanilla swing still runs alongside the
 * morph animation.
 */
package caltaro.synchro.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.network.SynchroMorphAnimator;

// Plays the morph's swing animation when a morphed client player swings the main hand:
// the local player and remote players go through separate animator calls.
@Mixin(LivingEntity.class)
public abstract class SynchroSwingMixin {

    @Inject(method = "swing(Lnet/minecraft/world/InteractionHand;Z)V", at = @At("HEAD"))
    private void synchro$onSwingHand(InteractionHand hand, boolean updateSelf, CallbackInfo ci) {
        // Off-hand swings keep only the vanilla behaviour.
        if (hand != InteractionHand.MAIN_HAND) return;
        // AbstractClientPlayer matches both the local and remote players on the client;
        // server-side players never match.
        if (!((Object) this instanceof AbstractClientPlayer target)) return;
        CompoundTag morphData = SynchroAttachments.getMorphData(target);
        if (morphData == null || morphData.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        // With no local player there is nothing to compare against, so no animation plays.
        if (mc.player == null) return;
        if (target == mc.player) {
            SynchroMorphAnimator.playSwingAnimation(target);
        } else {
            SynchroMorphAnimator.playSwingOnPlayer(target);
        }
    }
}
