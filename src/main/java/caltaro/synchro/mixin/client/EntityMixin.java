/*
 * Lets any entity act as a puppet of a player. Once synchro$setTargetPlayer gives it a target, its
 * local-control, velocity, ground, pose, sprint, sneak and swim queries return the target's state
 * instead of its own. Setting the target back to null restores vanilla answers. Separately,
 * getEyeHeight for a player with a non-empty morph tag is replaced by a config override or a
 * species-based height.
 */
package caltaro.synchro.mixin.client;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroConfig;
import caltaro.synchro.api.SynchroPuppet;

@Mixin(Entity.class)
public abstract class EntityMixin implements SynchroPuppet {

    /**
     * Per-entity target; null means the entity is not a puppet, and every puppet hook checks this
     * first.
     */
    @Unique private Player synchro$targetPlayer = null;

    @Override public void   synchro$setTargetPlayer(Player player) { this.synchro$targetPlayer = player; }
    @Override public Player synchro$getTargetPlayer()              { return this.synchro$targetPlayer; }

    @Inject(method = "isControlledByLocalInstance()Z", at = @At("HEAD"), cancellable = true)
    private void synchro$isLogicalSide(CallbackInfoReturnable<Boolean> cir) {
        // While a target is set, the entity always reports itself as locally controlled.
        if (this.synchro$targetPlayer != null) cir.setReturnValue(true);
    }

    @Inject(method = "getDeltaMovement()Lnet/minecraft/world/phys/Vec3;", at = @At("HEAD"), cancellable = true)
    private void synchro$getVelocity(CallbackInfoReturnable<Vec3> cir) {
        if (this.synchro$targetPlayer == null) return;
        Player p = this.synchro$targetPlayer;
        // Velocity is the target's movement since its last tick; for example x 10.5 with xo 10.2
        // gives 0.3 on X.
        cir.setReturnValue(new Vec3(p.getX() - p.xo, p.getY() - p.yo, p.getZ() - p.zo));
    }

    @Inject(method = "onGround()Z", at = @At("HEAD"), cancellable = true)
    private void synchro$isOnGround(CallbackInfoReturnable<Boolean> cir) {
        if (this.synchro$targetPlayer != null) cir.setReturnValue(this.synchro$targetPlayer.onGround());
    }

    // Mirror the target player's pose so the puppet animates to match.
    @Inject(method = "getPose()Lnet/minecraft/world/entity/Pose;", at = @At("HEAD"), cancellable = true)
    private void synchro$getPose(CallbackInfoReturnable<Pose> cir) {
        if (this.synchro$targetPlayer != null) cir.setReturnValue(this.synchro$targetPlayer.getPose());
    }

    @Inject(method = "isSprinting()Z", at = @At("HEAD"), cancellable = true)
    private void synchro$isSprinting(CallbackInfoReturnable<Boolean> cir) {
        if (this.synchro$targetPlayer != null) cir.setReturnValue(this.synchro$targetPlayer.isSprinting());
    }

    @Inject(method = "isShiftKeyDown()Z", at = @At("HEAD"), cancellable = true)
    private void synchro$isSneaking(CallbackInfoReturnable<Boolean> cir) {
        if (this.synchro$targetPlayer != null) cir.setReturnValue(this.synchro$targetPlayer.isShiftKeyDown());
    }

    @Inject(method = "isSwimming()Z", at = @At("HEAD"), cancellable = true)
    private void synchro$isSwimming(CallbackInfoReturnable<Boolean> cir) {
        if (this.synchro$targetPlayer != null) cir.setReturnValue(this.synchro$targetPlayer.isSwimming());
    }

    // Overrides the eye height of a morphed player at RETURN.
    @Inject(method = "getEyeHeight()F", at = @At("RETURN"), cancellable = true)
    private void synchro$getStandingEyeHeight(CallbackInfoReturnable<Float> cir) {
        // Only players get eye-height changes; other entities keep the value vanilla already
        // computed.
        if (!((Object) this instanceof Player player)) return;

        CompoundTag morphTag = SynchroAttachments.getMorphData(player);
        if (morphTag == null || morphTag.isEmpty()) return;

        SynchroConfig cfg = SynchroConfig.get();

        // Config override wins outright.
        if (cfg.morphEyeHeightOverride > 0.0f) {
            // Any positive override replaces both the player height and the species height.
            cir.setReturnValue(cfg.morphEyeHeightOverride);
            return;
        }

        // "player" mode: eyes stay at player height.
        if ("player".equalsIgnoreCase(cfg.morphEyeHeightMode)) return;

        // Otherwise use Cobblemon's species eye height.
        Pokemon pokemon = Pokemon.Companion.loadFromNBT(player.level().registryAccess(), morphTag);
        // If the tag cannot be loaded into a Pokemon, the vanilla eye height stays.
        if (pokemon == null) return;
        Species species = pokemon.getSpecies();

        Float cobblemonEyeHeight = species.getStandingEyeHeight();
        float  baseScale         = species.getBaseScale();

        // Example: hitbox height 1.0, base scale 0.5 and no standing eye height gives 1.0 × 0.5 ×
        // 0.85 = 0.425, just above the 0.4 floor.
        float eyeHeight;
        if (cobblemonEyeHeight != null) {
            // Scale to match the swapped hitbox so the camera stays at the right relative position.
            eyeHeight = cobblemonEyeHeight * baseScale;
        } else {
            // No standing eye height: approximate it as 85% of the scaled hitbox height.
            eyeHeight = species.getHitbox().height() * baseScale * 0.85f;
        }

        // Keep the camera from sitting too low for tiny Pokemon.
        if (eyeHeight < 0.4f) eyeHeight = 0.4f;

        // Every value reaching this line is at least 0.4.
        cir.setReturnValue(eyeHeight);
    }
}
