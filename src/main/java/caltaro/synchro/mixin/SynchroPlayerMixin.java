/*
 * Mixes into LivingEntity but acts only on players and on entities hit by morphed players. A
 * player's morph is rebuilt from the NBT in SynchroAttachments. When the player is morphed, the
 * mixin replaces the player's dimensions with the morph's clamped hitbox. It also blocks fire or
 * freeze damage for matching types, runs ability, species and held-item reactions when a living
 * attacker hits the player, and reports hits the player lands. Damage a Pokémon deals to a morphed
 * server player is rescaled by level ratio and type effectiveness. Two thread-local flags stop the
 * rescaled nested hurt call from being scaled again or firing reactions twice.
 */
package caltaro.synchro.mixin;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import caltaro.synchro.SynchroAbilityEffects;
import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroConfig;
import caltaro.synchro.SynchroHeldItemEffects;
import caltaro.synchro.SynchroSpeciesEffects;
import caltaro.synchro.SynchroTypeEffectiveness;
import caltaro.synchro.SynchroWildPokemonEffects;

/**
 * Makes morphed players occupy the hitbox of the Pokémon they are morphed
 * into, and applies type immunities, on-hit effects and incoming damage
 * scaling for morphed players.
 */
@Mixin(LivingEntity.class)
public class SynchroPlayerMixin {

    /** Guards against re-entry while the scaled damage is re-applied. */
    private static final ThreadLocal<Boolean> SCALING_INCOMING_DAMAGE = ThreadLocal.withInitial(() -> false);
    /** Guards against re-entry while on-hit-received effects run. */
    private static final ThreadLocal<Boolean> IN_ON_HIT_RECEIVED = ThreadLocal.withInitial(() -> false);

    /**
     * Slim, reusable record capturing everything we need from a {@link Pokemon}
     * to compute its bounding-box dimensions for a given pose.
     */
    private record CachedHitbox(
            EntityDimensions base,
            float scale,
            Float standEye,
            Float swimEye
    ) {}

    /**
     * Cache of computed hitboxes keyed by the morph {@link CompoundTag}.
     */
    private static final Map<CompoundTag, CachedHitbox> MORPH_HITBOX_CACHE =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Setting the return value at the head replaces vanilla dimensions for every pose while the
     * player is morphed. Non-players and unmorphed players fall through to vanilla.
     */
    @Inject(method = "getDimensions(Lnet/minecraft/world/entity/Pose;)Lnet/minecraft/world/entity/EntityDimensions;", at = @At("HEAD"), cancellable = true)
    private void synchro$getDimensions(Pose pose, CallbackInfoReturnable<EntityDimensions> cir) {
        if (!((Object) this instanceof Player player)) return;
        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        if (morphData == null || morphData.isEmpty()) return;

        // Parsing the Pokémon from NBT happens only on a cache miss. Later calls for the same tag
        // reuse the stored base hitbox, scale and eye fractions. Because the map is weak, entries
        // whose tag is no longer referenced elsewhere can be dropped.
        CachedHitbox cached = MORPH_HITBOX_CACHE.get(morphData);
        if (cached == null) {
            // When loading fails, vanilla dimensions stand and nothing is cached, so the next call
            // tries again.
            Pokemon morph = Pokemon.Companion.loadFromNBT(player.level().registryAccess(), morphData);
            if (morph == null) return;

            FormData form = morph.getForm();
            EntityDimensions base = form.getHitbox();
            float scale = form.getBaseScale() * morph.getScaleModifier();
            // The negated comparison also catches zero, negative and NaN scales, which all become
            // 1.
            if (!(scale > 0f)) scale = 1f;

            // Clamp the hitbox so its largest side stays within fixed limits.
            float w = base.width() * scale, h = base.height() * scale;
            // Example: a 2×5 base at scale 2 gives a largest side of 10. That exceeds 8, so the
            // scale becomes 2 × 0.8 = 1.6 and the box is 3.2×8.
            float maxDim = Math.max(w, h);
            float maxSize = 8.0f;   // largest allowed side, in blocks
            float minSize = 0.35f;  // smallest allowed side, in blocks
            if (maxDim > maxSize) scale *= maxSize / maxDim;
            else if (maxDim > 0 && maxDim < minSize) scale *= minSize / maxDim;

            Species species = morph.getSpecies();
            cached = new CachedHitbox(base, scale, species.getStandingEyeHeight(), species.getSwimmingEyeHeight());
            MORPH_HITBOX_CACHE.put(morphData, cached);
        }

        // Eye heights are stored as fractions of the scaled height. Example: height 2 with a
        // standing fraction of 0.5 puts the eyes at 1.0. A species with no fraction for the pose
        // falls back to 85% of the height, which is 1.7 here.
        float h = cached.base().height() * cached.scale();
        // Swimming and elytra gliding use the swimming eye fraction. Every other pose uses the
        // standing one.
        Float eyeFrac = (pose == Pose.SWIMMING || pose == Pose.FALL_FLYING) ? cached.swimEye() : cached.standEye();
        float eyeHeight = eyeFrac != null ? eyeFrac * h : h * 0.85f;

        // Use the morph's scaled hitbox with the species' eye height.
        cir.setReturnValue(cached.base().scale(cached.scale()).withEyeHeight(eyeHeight));
    }

    // Type immunities and on-hit-received effects for morphed players.
    @Inject(method = "hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z", at = @At("HEAD"), cancellable = true)
    private void synchro$checkTypeImmunity(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // The type immunities apply wherever hurt runs. The on-hit-received reactions further down
        // run only for a server player.
        if (!((Object) this instanceof Player player)) return;
        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        if (morphData == null || morphData.isEmpty()) return;

        Pokemon morph = Pokemon.Companion.loadFromNBT(player.level().registryAccess(), morphData);
        if (morph == null) return;

        boolean isFireType = false;
        boolean isIceType = false;
        for (ElementalType type : morph.getTypes()) {
            String typeName = type.getName();
            if (typeName.equalsIgnoreCase("fire")) isFireType = true;
            if (typeName.equalsIgnoreCase("ice")) isIceType = true;
        }
        // Returning false cancels hurt, so vanilla damage handling is skipped entirely for fire,
        // burning and lava sources on a fire-type morph.
        if (isFireType && (source.is(DamageTypes.IN_FIRE) || source.is(DamageTypes.ON_FIRE) || source.is(DamageTypes.LAVA))) {
            cir.setReturnValue(false);
            return;
        }
        if (isIceType && source.is(DamageTypes.FREEZE)) {
            cir.setReturnValue(false);
            return;
        }

        if (!(player instanceof ServerPlayer sp)) return;
        if (amount <= 0f) return;
        // This skips the nested hurt that scaleIncomingDamage makes with the rescaled amount, and
        // any hurt the reaction handlers cause on this player. Without it, one hit would fire the
        // reactions again or recurse.
        if (SCALING_INCOMING_DAMAGE.get() || IN_ON_HIT_RECEIVED.get()) return;

        // Sources with no living responsible entity, such as environmental damage, trigger no
        // reactions.
        if (!(source.getEntity() instanceof LivingEntity attacker)) return;
        IN_ON_HIT_RECEIVED.set(true);
        // The handlers run in the order ability, species, then held item. The finally block clears
        // the flag even if one throws; otherwise every later hit on this thread would skip
        // reactions.
        try {
            SynchroAbilityEffects.onHitReceived(sp, morph, attacker, amount);
            SynchroSpeciesEffects.onHitReceived(sp, morph, attacker, amount);
            SynchroHeldItemEffects.onHitReceived(sp, attacker, amount);
        } finally {
            IN_ON_HIT_RECEIVED.set(false);
        }
    }

    // Ability on-hit effects when a morphed player's hit lands on a living target.
    @Inject(method = "hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z", at = @At("RETURN"))
    private void synchro$abilityOnHitDealt(DamageSource source, float amount,
                                            CallbackInfoReturnable<Boolean> cir) {
        // Runs after hurt returns and only when it reported true, so cancelled or rejected hits
        // trigger nothing.
        if (!Boolean.TRUE.equals(cir.getReturnValue())) return;
        if (!((Object) this instanceof LivingEntity)) return;
        if (source.getEntity() instanceof ServerPlayer attacker) {
            CompoundTag morphData = SynchroAttachments.getMorphData(attacker);
            if (morphData == null || morphData.isEmpty()) return;

            Pokemon morph = Pokemon.Companion.loadFromNBT(attacker.level().registryAccess(), morphData);
            if (morph == null) return;

            // The amount is the value originally passed to hurt, not the health actually lost
            // after any reduction hurt applied.
            SynchroAbilityEffects.onHitDealt(attacker, morph, (LivingEntity) (Object) this, amount);
        }
    }

    // Effects when a morphed player hits a wild Pokémon.
    @Inject(method = "hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z", at = @At("RETURN"))
    private void synchro$wildPokemonEffects(DamageSource source, float amount,
                                             CallbackInfoReturnable<Boolean> cir) {
        if (!Boolean.TRUE.equals(cir.getReturnValue())) return;
        if ((Object) this instanceof PokemonEntity pe) {
            if (source.getEntity() instanceof ServerPlayer attacker) {
                CompoundTag morphData = SynchroAttachments.getMorphData(attacker);
                if (morphData == null || morphData.isEmpty()) return;

                Pokemon morph = Pokemon.Companion.loadFromNBT(attacker.level().registryAccess(), morphData);
                if (morph == null) return;

                // Read after hurt has returned, so a hit that dropped the Pokémon's health to zero
                // is reported as a kill.
                boolean killed = !pe.isAlive();
                SynchroWildPokemonEffects.onHitWildPokemon(attacker, morph, pe, killed);
            }
        }
    }

    // Scales damage a morphed player takes from a Pokémon by level difference
    // and type effectiveness, as enabled in the config.
    @Inject(method = "hurt(Lnet/minecraft/world/damagesource/DamageSource;F)Z", at = @At("HEAD"), cancellable = true)
    private void synchro$scaleIncomingDamage(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // During the nested rescaled call the amount is already scaled, so returning here stops it
        // from being scaled a second time.
        if (SCALING_INCOMING_DAMAGE.get()) return;
        boolean levelScaling = SynchroConfig.get().enableIncomingDamageScaling;
        boolean typeScaling = SynchroConfig.get().enableTypeEffectiveness;
        if (!levelScaling && !typeScaling) return;
        if (!((Object) this instanceof ServerPlayer sp)) return;

        // Only damage whose responsible entity is a Pokémon entity is rescaled. Everything else
        // keeps its original amount.
        if (!(source.getEntity() instanceof PokemonEntity pe)) return;
        var morphData = SynchroAttachments.getMorphData(sp);
        if (morphData == null || morphData.isEmpty()) return;
        var morph = Pokemon.Companion.loadFromNBT(sp.level().registryAccess(), morphData);
        if (morph == null) return;

        float scaleFactor = 1.0f;

        // ── Level scaling ───────────────────────────────────────────────
        // Ratio of the attacker's level to the morph's level, clamped to
        // the configured range.
        if (levelScaling) {
            int morphLevel = morph.getLevel();
            // A morph level of zero or below skips level scaling and so avoids dividing by zero.
            if (morphLevel > 0) {
                int attLevel = pe.getPokemon().getLevel();
                // Example: attacker level 30 against morph level 10 gives 3.0. With a configured
                // max of 2 the factor becomes 2. Level 5 against 20 gives 0.25, which is then
                // raised to the configured min if that is higher.
                float lvlFactor = (float) attLevel / morphLevel;
                float min = SynchroConfig.get().incomingDamageScaleMin;
                float max = SynchroConfig.get().incomingDamageScaleMax;
                lvlFactor = Math.max(min, Math.min(max, lvlFactor));
                scaleFactor *= lvlFactor;
            }
        }

        // ── Type effectiveness scaling ──────────────────────────────────
        if (typeScaling) {
            // Only the attacker's primary type is used. Its effectiveness against each of the
            // morph's types is multiplied in, so if those lookups return 2 and 0.5, the two cancel
            // out to 1.
            var attackerType = pe.getPokemon().getPrimaryType();
            if (attackerType != null) {
                String atk = attackerType.getName().toLowerCase(Locale.ROOT);
                for (String def : SynchroTypeEffectiveness.pokemonTypes(morph)) {
                    float eff = SynchroTypeEffectiveness.effectiveness(atk, def);
                    scaleFactor *= eff;
                }
            }
        }

        // Factors within 0.05 of 1, such as 0.97 or 1.04, leave the original hurt call unchanged.
        if (Math.abs(scaleFactor - 1.0f) < 0.05f) return; // effectively 1× — skip

        float scaledAmount = amount * scaleFactor;
        // The player is hurt again with the scaled amount while the flag is set. That nested
        // result becomes the return value of the cancelled original call, so the unscaled damage
        // is never applied. The type immunities still apply inside the nested call.
        SCALING_INCOMING_DAMAGE.set(true);
        try {
            boolean result = sp.hurt(source, scaledAmount);
            cir.setReturnValue(result);
        } finally {
            // Clearing in finally keeps a thrown exception from leaving every later hit on this
            // thread unscaled.
            SCALING_INCOMING_DAMAGE.set(false);
        }
    }

}
