/*
 * Intercepts Cobblemon's client handler for posable animation packets before its own code runs.
 * When the packet's entity ID resolves in the client level to a player with a non-empty morph tag,
 * the animation goes to SynchroMorphAnimator.playMoveAnimation and the default handling is
 * cancelled. Any other target, or no loaded level, falls through to the normal handler unchanged.
 */
package caltaro.synchro.mixin.client;

import com.cobblemon.mod.common.client.net.animation.PlayPosableAnimationHandler;
import com.cobblemon.mod.common.net.messages.client.animation.PlayPosableAnimationPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.network.SynchroMorphAnimator;

/**
 * Routes PlayPosableAnimation packets aimed at a morphed player to SynchroMorphAnimator
 * and cancels the default handling.
 */
@Mixin(value = PlayPosableAnimationHandler.class, remap = false)
public class PlayPosableAnimationHandlerMixin {

    /**
     * The class sets remap false for the handler's own names, but remap is true here so the
     * Minecraft type in this method descriptor is still mapped.
     */
    @Inject(
        method = "handle(Lcom/cobblemon/mod/common/net/messages/client/animation/PlayPosableAnimationPacket;Lnet/minecraft/client/Minecraft;)V",
        at     = @At("HEAD"),
        cancellable = true,
        remap  = true
    )
    private void synchro$interceptAnimation(
            PlayPosableAnimationPacket packet,
            Minecraft client,
            CallbackInfo ci) {

        // With no client level there is no way to look the entity up, so the packet is left to the
        // default handler.
        if (client.level == null) return;

        Entity target = client.level.getEntity(packet.getEntityId());
        if (!(target instanceof Player player)) return;

        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        if (morphData == null || morphData.isEmpty()) return;

        SynchroMorphAnimator.playMoveAnimation(player, packet.getAnimation());
        // Cancelling happens only after forwarding, so non-morphed targets keep the default
        // animation path.
        ci.cancel();
    }
}
