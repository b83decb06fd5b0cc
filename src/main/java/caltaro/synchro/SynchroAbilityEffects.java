/*
 * Turns a Cobblemon Pokemon's ability into Minecraft effects on the player who carries it. The
 * ability name is lowercased and matched in a switch in each public entry point. `applyPassive`
 * runs the standing effects, `onHitReceived` and `onHitDealt` react to combat, and
 * `getDamageMultiplier` returns a damage factor for a move. A combat timer and a slow-start
 * counter live in the player's stat-boost tag; a hit received refills the timer and each passive
 * call drains it, which gates the weather abilities. Attribute bonuses go through four fixed
 * modifier ids, so each attribute carries at most one ability bonus, and the last call wins.
 */
package caltaro.synchro;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Locale;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Applies ability-based effects and attribute modifiers to players.
 *
 * Attribute changes are additive (ADD_VALUE) modifiers identified by a fixed id per attribute.
 */
public class SynchroAbilityEffects {

    /**
     * One id per attribute. The setters remove any modifier with this id before adding one, so
     * every ability that touches attack shares this single slot and overwrites the others' amount.
     */
    private static final ResourceLocation ABILITY_ATTACK_ID = ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "ability_attack");
    private static final ResourceLocation ABILITY_SPEED_ID = ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "ability_speed");
    private static final ResourceLocation ABILITY_ARMOR_ID = ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "ability_armor");
    private static final ResourceLocation ABILITY_TOUGHNESS_ID = ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "ability_toughness");

    /**
     * Durations are in game ticks, at 20 ticks per second: BRIEF is 3 seconds, SHORT 10, MED 20
     * and LONG 60.
     */
    private static final int TICK = 1;
    private static final int SEC = 20;
    private static final int BRIEF = 60;
    private static final int SHORT = 200;
    private static final int MED = 400;
    private static final int LONG = 1200;
    /**
     * One shared generator serves every random roll below, such as the 30% procs and the
     * effect-spore bands.
     */
    private static final Random RNG = new Random();

    // Combat state
    private static final int COMBAT_DURATION = 200;

    /**
     * Reads the remaining combat time from the stat-boost tag and treats a missing tag or key as
     * 0, which means out of combat.
     */
    private static int getCombatTimer(ServerPlayer player) {
        CompoundTag boosts = SynchroAttachments.getStatBoosts(player);
        return (boosts != null && boosts.contains("combatTimer")) ? boosts.getInt("combatTimer") : 0;
    }

    /**
     * Refills the timer to COMBAT_DURATION (200). It creates an empty tag if the player has none
     * yet, then writes the tag back through SynchroAttachments.
     */
    public static void resetCombatTimer(ServerPlayer player) {
        CompoundTag boosts = SynchroAttachments.getStatBoosts(player);
        if (boosts == null)
            boosts = new CompoundTag();
        boosts.putInt("combatTimer", COMBAT_DURATION);
        SynchroAttachments.setStatBoosts(player, boosts);
    }

    /**
     * Each call takes SEC (20) off the timer and clamps it at 0. A full timer of 200 therefore
     * reaches 0 after 10 calls. A missing tag or key is left alone rather than created.
     */
    private static void decrementCombatTimer(ServerPlayer player) {
        CompoundTag boosts = SynchroAttachments.getStatBoosts(player);
        if (boosts == null || !boosts.contains("combatTimer"))
            return;
        int t = boosts.getInt("combatTimer");
        if (t > 0) {
            boosts.putInt("combatTimer", Math.max(0, t - SEC));
            SynchroAttachments.setStatBoosts(player, boosts);
        }
    }

    /**
     * Applies the passive effects of the pokemon's ability to the player.
     * Also counts down the combat timer used by the weather abilities.
     */
    public static void applyPassive(ServerPlayer player, Pokemon pokemon) {
        // Ability names are lowercased with the root locale so that matching does not depend on
        // the server's language. The case labels must therefore be lowercase.
        String ability = pokemon.getAbility().getName().toLowerCase(Locale.ROOT);
        // Health as a share of maximum, for example 10 of 20 gives 0.5. Several cases below
        // compare this value against fixed thresholds.
        float hpFraction = player.getHealth() / player.getMaxHealth();
        ServerLevel world = player.serverLevel();
        // The timer is decremented before it is read. Right after a reset to 200, the first
        // passive call sees 180, and the call that brings it from 20 to 0 already counts as out of
        // combat. Nine passive calls after a hit are in combat.
        decrementCombatTimer(player);
        boolean inCombat = getCombatTimer(player) > 0;

        // Only one case runs per call. Most effects last BRIEF (60 ticks), so they stay continuous
        // only if this method is called again within that span.
        switch (ability) {

            // AUTO-CLEARERS
            case "raindish" -> player.addEffect(withoutParticles(MobEffects.REGENERATION, BRIEF, 0));
            // Poison is turned into healing: the effect is removed, and healPlayer is asked for
            // 0.125 of health. This only happens on calls where poison is present.
            case "poisonheal" -> {
                if (player.hasEffect(MobEffects.POISON)) {
                    player.removeEffect(MobEffects.POISON);
                    SynchroPassiveEffects.healPlayer(player, 0.125f);
                }
            }
            // On a 30% roll, this clears every active effect. That includes any positive effects
            // granted elsewhere.
            case "shedskin" -> {
                if (RNG.nextFloat() < 0.30f)
                    player.removeAllEffects();
            }
            case "immunity", "pastelveil" -> {
                if (player.hasEffect(MobEffects.POISON))
                    player.removeEffect(MobEffects.POISON);
            }
            case "toxicboost" -> {
                if (player.hasEffect(MobEffects.POISON))
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, BRIEF, 0));
            }
            case "insomnia", "vitalspirit", "sweetveil", "comatose" -> {
                if (player.hasEffect(MobEffects.BLINDNESS))
                    player.removeEffect(MobEffects.BLINDNESS);
            }
            case "limber" -> {
                if (player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN))
                    player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            }
            // Extinguishes the player each call while burning. Nothing else is granted.
            case "waterveil", "waterbubble" -> {
                if (player.isOnFire())
                    player.clearFire();
            }
            case "magmaarmor" -> {
                MobEffectInstance slow = player.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
                if (slow != null && slow.getAmplifier() >= 3) // only clears strong slowness (amplifier 3 or higher)
                    player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            }
            case "owntempo" -> {
                if (player.hasEffect(MobEffects.CONFUSION))
                    player.removeEffect(MobEffects.CONFUSION);
            }
            case "innerfocus", "oblivious" -> {
                player.addEffect((new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0, false, false, true)));
            }
            case "leafguard" -> {
                if (player.hasEffect(MobEffects.DAMAGE_BOOST))
                    player.removeAllEffects();
            }
            case "contrary" -> {
                if (player.hasEffect(MobEffects.WEAKNESS))
                    player.removeEffect(MobEffects.WEAKNESS);
                if (player.hasEffect(MobEffects.DIG_SLOWDOWN))
                    player.removeEffect(MobEffects.DIG_SLOWDOWN);
            }
            case "screencleaner" -> player.removeEffect(MobEffects.DAMAGE_RESISTANCE);

            // ELEMENTAL IMMUNITIES
            case "flamebody", "incinerate" -> player.addEffect(withoutParticles(MobEffects.FIRE_RESISTANCE, BRIEF, 0));
            // Gives water breathing, and also deals 1.0 fire damage on every call in which the
            // player is burning. This stacks with the normal burning damage.
            case "dryskin" -> {
                player.addEffect(withoutParticles(MobEffects.WATER_BREATHING, BRIEF, 0));
                if (player.isOnFire())
                    player.hurt(world.damageSources().onFire(), 1.0f);
            }
            case "waterabsorb", "stormdrain", "watercompaction", "eartheater" ->
                player.addEffect(withoutParticles(MobEffects.WATER_BREATHING, BRIEF, 0));
            case "voltabsorb", "motordrive", "lightningrod" ->
                player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));
            case "levitate" -> player.addEffect(withoutParticles(MobEffects.SLOW_FALLING, BRIEF, 0));

            // ARMOR STAT ABILITIES
            case "purifyingsalt" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));
            // Armor amounts replace the shared armor slot rather than adding to it. A second armor
            // ability, or a later call with another value, overwrites this one.
            case "furcoat" -> setAbilityArmor(player, 6.0);
            case "grasspelt" -> setAbilityArmor(player, 3.0);
            case "fluffy" -> setAbilityArmor(player, 4.0);
            // The armor slot is cleared whenever none of the three conditions hold. The bonus
            // tracks the status on each call instead of staying on.
            case "marvelscale" -> {
                if (player.hasEffect(MobEffects.POISON) || player.hasEffect(MobEffects.WITHER) || player.isOnFire()) {
                    setAbilityArmor(player, 4.0);
                } else {
                    clearAbilityArmor(player);
                }
            }
            // Toughness has its own slot, so these cases do not disturb the armor bonus set by
            // other code paths.
            case "filter", "solidrock", "prismarmor" -> setAbilityToughness(player, 2.0);
            case "icescales" -> setAbilityToughness(player, 4.0);
            case "bigpecks" -> setAbilityArmor(player, 2.0);
            // 0.999 counts only essentially full health. For example, 20/20 gives 1.0 and
            // qualifies, while 19.9/20 gives 0.995 and does not.
            case "multiscale", "shadowshield" -> {
                if (hpFraction >= 0.999f)
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));
            }
            // Amplifier 1 is Resistance II, one level above the amplifier-0 grants used by most
            // cases.
            case "disguise" -> {
                if (hpFraction >= 0.999f)
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 1));
            }
            case "thickfat" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));
            case "rockhead" -> clearAbilityAttack(player);
            case "iceface", "terashell" -> {
                if (hpFraction >= 0.999f)
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 1));
            }
            // Unlike the full-health checks above, this applies at a quarter of health or more.
            // For example, 5/20 = 0.25 still qualifies.
            case "schooling", "powerconstruct" -> {
                if (hpFraction >= 0.25f)
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));
            }
            case "pressure", "unnerve" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));
            case "overcoat" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));
            case "soundproof" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));
            case "clearbody", "whitesmoke", "fullmetalbody" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));
            case "mirrorarmor" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));
            case "goodasgold" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 1));
            case "armortail", "dazzling", "queenlymajesty" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));
            case "bulletproof" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));
            case "sandveil", "snowcloak" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));
            case "teraformzero" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 1));

            // ATTACK STAT ABILITIES
            case "hugepower", "purepower" -> setAbilityAttack(player, 8.0, AttributeModifier.Operation.ADD_VALUE);
            // The spaced and unspaced spellings are both listed, so either name form reaches the
            // same bonus. The same pair appears in getDamageMultiplier.
            case "gorilla tactics", "gorillatactics" -> setAbilityAttack(player, 4.0, AttributeModifier.Operation.ADD_VALUE);
            case "hustle" -> setAbilityAttack(player, 3.0, AttributeModifier.Operation.ADD_VALUE);
            case "guts" -> {
                // +4 attack while poisoned, withered or burning; otherwise the modifier is cleared.
                if (player.hasEffect(MobEffects.POISON) || player.hasEffect(MobEffects.WITHER) || player.isOnFire()) {
                    setAbilityAttack(player, 4.0, AttributeModifier.Operation.ADD_VALUE);
                } else {
                    clearAbilityAttack(player);
                }
            }
            case "hypercutter" -> setAbilityAttack(player, 2.0, AttributeModifier.Operation.ADD_VALUE);
            case "guarddog" -> setAbilityAttack(player, 2.0, AttributeModifier.Operation.ADD_VALUE);
            case "windrider" -> setAbilityAttack(player, 2.0, AttributeModifier.Operation.ADD_VALUE);
            // Strength appears only at a third of health or less. For example, 6/20 = 0.3
            // qualifies, while 7/20 = 0.35 does not.
            case "overgrow", "blaze", "torrent", "swarm" -> {
                if (hpFraction <= 0.33f)
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, BRIEF, 0));
            }
            // Unlike the BRIEF grants, this gives Strength II for SHORT (200 ticks). It is
            // refreshed on every call while the debuff remains.
            case "defiant" -> {
                if (player.hasEffect(MobEffects.WEAKNESS) || player.hasEffect(MobEffects.DIG_SLOWDOWN))
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, SHORT, 1));
            }
            case "competitive" -> {
                if (player.hasEffect(MobEffects.WEAKNESS))
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, SHORT, 1));
            }
            case "flareboost" -> {
                if (player.isOnFire())
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, BRIEF, 1));
            }
            case "costar" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, BRIEF, 0));
            // Amplifier 2 is Strength III, the strongest passive strength grant in this switch
            // apart from zerotohero.
            case "commander" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, BRIEF, 2));
            case "download" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, BRIEF, 0));
            case "sapsipper" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, BRIEF, 0));

            // SPEED STAT ABILITIES
            case "quickfeet" -> {
                // Speed boost while poisoned, slowed or burning; otherwise the modifier is cleared.
                if (player.hasEffect(MobEffects.POISON) || player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) || player.isOnFire()) {
                    setAbilitySpeed(player, 0.06, AttributeModifier.Operation.ADD_VALUE);
                } else {
                    clearAbilitySpeed(player);
                }
            }
            // Speed bonuses share the single speed slot and replace each other. The modifier is
            // permanent, so it stays after the ability changes until it is cleared.
            case "swiftswim", "surgesurfer" -> setAbilitySpeed(player, 0.06, AttributeModifier.Operation.ADD_VALUE);
            case "chlorophyll", "solarpower" -> setAbilitySpeed(player, 0.06, AttributeModifier.Operation.ADD_VALUE);
            case "slushrush" -> setAbilitySpeed(player, 0.06, AttributeModifier.Operation.ADD_VALUE);
            // Slightly smaller than the 0.06 used by the other weather-speed abilities.
            case "sandrush" -> setAbilitySpeed(player, 0.04, AttributeModifier.Operation.ADD_VALUE);
            case "unburden" -> setAbilitySpeed(player, 0.06, AttributeModifier.Operation.ADD_VALUE);
            case "speedboost" -> player.addEffect(withoutParticles(MobEffects.MOVEMENT_SPEED, BRIEF, 0));
            case "victorystar" -> player.addEffect(withoutParticles(MobEffects.MOVEMENT_SPEED, BRIEF, 0));
            case "steadfast" -> {
                // Slowness at amplifier 127 or higher counts as a flinch
                MobEffectInstance flinch = player.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
                // Pairs with the stench case in onHitDealt, which puts amplifier-127 slowness on
                // its target. This check reads that same marker.
                if (flinch != null && flinch.getAmplifier() >= 127)
                    player.addEffect(withoutParticles(MobEffects.MOVEMENT_SPEED, BRIEF, 0));
            }
            case "tangledfeet" -> {
                if (player.hasEffect(MobEffects.CONFUSION))
                    player.addEffect(withoutParticles(MobEffects.MOVEMENT_SPEED, BRIEF, 0));
            }
            case "slowstart" -> {
                CompoundTag boosts = SynchroAttachments.getStatBoosts(player);
                if (boosts == null)
                    boosts = new CompoundTag();
                // The counter shares the stat-boost tag with the combat timer. The effects apply
                // on calls where the counter is 0 through 4, so 5 calls in all. After that the
                // counter stays at 5, and this method never resets it.
                int slowTick = boosts.contains("slowStartTick") ? boosts.getInt("slowStartTick") : 0;
                if (slowTick < 5) { // active for the first 5 passive ticks
                    player.addEffect(withoutParticles(MobEffects.MOVEMENT_SLOWDOWN, BRIEF, 1));
                    player.addEffect(withoutParticles(MobEffects.WEAKNESS, BRIEF, 0));
                    boosts.putInt("slowStartTick", slowTick + 1);
                    SynchroAttachments.setStatBoosts(player, boosts);
                }
            }
            // nextInt(3) returns 0, 1 or 2 with equal chance, so each of the three level-II
            // effects has a one-in-three chance per call.
            case "moody" -> {
                switch (RNG.nextInt(3)) {
                    case 0 -> player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, BRIEF, 1));
                    case 1 -> player.addEffect(withoutParticles(MobEffects.MOVEMENT_SPEED, BRIEF, 1));
                    default -> player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 1));
                }
            }

            // WEATHER ABILITY PASSIVES

            // ELECTRIC SURGE
            case "electricsurge", "hadronengine" -> {
                // These four surge cases act only while the player stands on the ground. In the
                // air they give nothing.
                if (player.onGround())
                    player.addEffect(withoutParticles(MobEffects.MOVEMENT_SPEED, BRIEF, 0));
            }

            // GRASSY SURGE
            case "grassysurge", "seedsower" -> {
                if (player.onGround())
                    player.addEffect(withoutParticles(MobEffects.REGENERATION, BRIEF, 0));
            }

            // MISTY SURGE
            case "mistysurge" -> {
                // The clear must come before the grant. Otherwise removeAllEffects would also
                // strip the resistance just added.
                if (player.onGround()) {
                    player.removeAllEffects();
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));
                }
            }

            // PSYCHIC SURGE
            case "psychicsurge" -> {
                if (player.onGround())
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));
            }

            // RAIN WEATHER (only while in combat)
            case "drizzle", "primordialsea" -> {
                // The weather cases do nothing out of combat. They depend on the timer that
                // onHitReceived refills. SynchroWeatherZone.set is called again on every in-combat
                // pass.
                if (inCombat) {
                    SynchroWeatherZone.set(player, SynchroWeatherZone.WeatherType.RAIN, SynchroWeatherZone.ABILITY_TTL);
                    player.addEffect(withoutParticles(MobEffects.WATER_BREATHING, BRIEF, 0));
                    player.addEffect(withoutParticles(MobEffects.MOVEMENT_SPEED, BRIEF, 0));
                }
            }
            case "deltastream" -> {
                if (inCombat) {
                    SynchroWeatherZone.set(player, SynchroWeatherZone.WeatherType.RAIN, SynchroWeatherZone.ABILITY_TTL);
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));
                }
            }

            // SUNLIGHT WEATHER
            case "drought", "desolateland", "orichalcumpulse" -> {
                if (inCombat) {
                    SynchroWeatherZone.set(player, SynchroWeatherZone.WeatherType.SUN, SynchroWeatherZone.ABILITY_TTL);
                    player.addEffect(withoutParticles(MobEffects.FIRE_RESISTANCE, BRIEF, 0));
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, BRIEF, 0));
                }
            }

            // SANDSTORM
            case "sandstream", "sandspit" -> {
                if (inCombat) {
                    SynchroWeatherZone.set(player, SynchroWeatherZone.WeatherType.SANDSTORM, SynchroWeatherZone.ABILITY_TTL);
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));
                    // The wither aura reaches every other living entity in an 8-block box,
                    // including non-hostile ones.
                    applyAoEStatus(world, player, 8.0, MobEffects.WITHER, BRIEF, 0);
                }
            }

            // HAIL / SLEET
            case "snowwarning", "asoneglastrier" -> {
                if (inCombat) {
                    SynchroWeatherZone.set(player, SynchroWeatherZone.WeatherType.HAIL, SynchroWeatherZone.ABILITY_TTL);
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));
                    applyAoEStatus(world, player, 8.0, MobEffects.MOVEMENT_SLOWDOWN, BRIEF, 0);
                }
            }

            // PROTOSYNTHESIS / QUARK DRIVE
            case "protosynthesis", "quarkdrive" -> {
                // Boosts whichever of attack, defence and speed is highest.
                int atk = pokemon.getStat(Stats.ATTACK);
                int def = pokemon.getStat(Stats.DEFENCE);
                int spd = pokemon.getStat(Stats.SPEED);
                int maxStat = Math.max(atk, Math.max(def, spd));
                // Ties are resolved in a fixed order: speed first, then attack, then defence. For
                // example, 100/100/100 gives Speed II, and atk 100, def 100, spd 50 gives
                // Strength.
                if (maxStat == spd)
                    player.addEffect(withoutParticles(MobEffects.MOVEMENT_SPEED, BRIEF, 1));
                else if (maxStat == atk)
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, BRIEF, 0));
                else
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));
            }

            // These cases match and do nothing here, exactly like default. Some of these names do
            // have effects in onHitDealt.
            case "frisk" -> {
            }
            case "harvest" -> {
            }
            case "magician" -> {
            }
            case "pickpocket" -> {
            }
            case "poisonpuppeteer" -> {
            }
            case "protean" -> {
            }
            case "flowergift" -> {
            }

            // FLASH FIRE
            case "flashfire", "heatproof", "magicguard" ->
                player.addEffect(withoutParticles(MobEffects.FIRE_RESISTANCE, BRIEF, 0));

            case "earlybird" -> {
                // Halves the remaining blindness duration
                MobEffectInstance eff = player.getEffect(MobEffects.BLINDNESS);
                // Blindness longer than 40 ticks is replaced with half its remaining time at
                // amplifier 0. Repeated calls keep halving: 200 becomes 100, then 50, then 25,
                // which stops because it is no longer above 40.
                if (eff != null && eff.getDuration() > SEC * 2) {
                    player.removeEffect(MobEffects.BLINDNESS);
                    player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, eff.getDuration() / 2, 0, false, true, true));
                }
            }
            // Clears every effect on every call, so these abilities also cancel the buffs other
            // cases would grant.
            case "hydration" -> player.removeAllEffects();
            case "naturalcure" -> player.removeAllEffects();
            // Each call has a 30% chance to ask healPlayer for 0.125 of health. This differs from
            // hospitality, which heals on every call.
            case "healer" -> {
                if (RNG.nextFloat() < 0.30f)
                    SynchroPassiveEffects.healPlayer(player, 0.125f);
            }
            case "darkaura", "darknaura", "fairyaura" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, BRIEF, 0));
            // Applies weakness to every other living entity near the player. The ruin cases reach
            // farther, with a 12-block box.
            case "intimidate" -> applyAoEStatus(world, player, 8.0, MobEffects.WEAKNESS, BRIEF, 0);
            case "beadsofruin" -> applyAoEStatus(world, player, 12.0, MobEffects.DIG_SLOWDOWN, BRIEF, 0);
            case "tabletsofruin", "swordofruin" -> applyAoEStatus(world, player, 12.0, MobEffects.WEAKNESS, BRIEF, 0);
            case "vesselofruin" -> applyAoEStatus(world, player, 12.0, MobEffects.DIG_SLOWDOWN, BRIEF, 0);
            case "supersweetsyrup" -> {
                if (inCombat)
                    applyAoEStatus(world, player, 8.0, MobEffects.BLINDNESS, BRIEF, 0);
            }

            // WONDER GUARD
            // Resistance IV: 80% less damage taken.
            case "wonderguard" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 3));

            case "magicbounce" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));

            // TRICK ROOM
            case "trickroom" -> player.addEffect(withoutParticles(MobEffects.DIG_SPEED, BRIEF, 0));

            // TRICKSTER
            case "trickster" -> player.addEffect(withoutParticles(MobEffects.MOVEMENT_SPEED, BRIEF, 0));

            // ANGER SHELL
            case "angershell" -> {
                // The lower bound excludes 0 health, so a dead player gets no buffs. Outside the
                // band, the armor slot is cleared.
                if (hpFraction <= 0.5f && hpFraction > 0.0f) {
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, BRIEF, 1));
                    player.addEffect(withoutParticles(MobEffects.MOVEMENT_SPEED, BRIEF, 0));
                    // A negative amount lowers armor by 3. It shares the armor slot with the other
                    // armor abilities.
                    setAbilityArmor(player, -3.0);
                } else {
                    clearAbilityArmor(player);
                }
            }

            case "supremeoverlord" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, BRIEF, 0));
            case "regenerator" -> player.addEffect(withoutParticles(MobEffects.REGENERATION, BRIEF, 0));
            case "icebody" -> player.addEffect(withoutParticles(MobEffects.REGENERATION, BRIEF, 0));
            case "powerspot" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, BRIEF, 0));
            case "neutralizinggas" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));
            // HOSPITALITY
            case "hospitality" -> SynchroPassiveEffects.healPlayer(player, 0.125f);
            // INTREPID SWORD
            case "intrepidsword" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, BRIEF, 0));
            case "dauntlessshield" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));
            // ZERO TO HERO
            case "zerotohero", "zerohero" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, BRIEF, 2));
            case "embodyaspect" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, BRIEF, 0));
            case "myceliummight" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));
            case "opportunist" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, BRIEF, 0));
            case "stakeout" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, BRIEF, 0));
            // WELL-BAKED BODY -> fire resistance + armor
            case "wellbakedbody" -> {
                player.addEffect(withoutParticles(MobEffects.FIRE_RESISTANCE, BRIEF, 0));
                setAbilityArmor(player, 6.0);
            }
            case "sheerforce" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, BRIEF, 0));
            // DEFEATIST -> weakness while HP is below half, removed otherwise
            case "defeatist" -> {
                // Weakness is given for only SEC (20 ticks) and refreshed each call. Above half
                // health, any weakness is removed, including weakness from other sources.
                if (player.getHealth() < player.getMaxHealth() * 0.5f) {
                    player.addEffect(new MobEffectInstance(
                        MobEffects.WEAKNESS, SEC, 0, false, false, true
                    ));
                } else {
                    player.removeEffect(MobEffects.WEAKNESS);
                }
            }
            // Unknown or unlisted abilities leave the player unchanged, and no modifier is cleared
            // here.
            default -> {
            }
        }
    }

    /**
     * Applies the ability's effects when the player is hit by an attacker.
     * Also restarts the combat timer.
     */
    public static void onHitReceived(ServerPlayer player, Pokemon pokemon,
                                     LivingEntity attacker, float damage) {
        // The name is normalised in the same way as in applyPassive, so an ability is matched
        // identically in all entry points.
        String ability = pokemon.getAbility().getName().toLowerCase(Locale.ROOT);
        ServerLevel world = player.serverLevel();
        // Read at the time of the call. The thresholds below compare against whatever health the
        // player has when this method runs.
        float hpFraction = player.getHealth() / player.getMaxHealth();
        // Every hit refills the combat timer, whichever ability is held. This keeps the weather
        // passives active during a fight.
        resetCombatTimer(player);

        switch (ability) {

            // 30% -> attacker burns
            case "flamebody" -> {
                // On a 30% roll, the attacker burns for 4 seconds.
                if (RNG.nextFloat() < 0.30f) attacker.igniteForSeconds(4);
            }
            // 30% -> Poison
            case "poisonpoint" -> {
                if (RNG.nextFloat() < 0.30f)
                    attacker.addEffect(new MobEffectInstance(MobEffects.POISON, 300, 0, false, true, true));
            }
            // 30% -> Paralyzed
            case "static" -> {
                if (RNG.nextFloat() < 0.30f)
                    attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, MED, 4, false, true, true));
            }
            // A single roll picks one outcome. Below 0.11 the attacker burns for 3 seconds. From
            // 0.11 up to 0.22 it gets Slowness V for 400 ticks. From 0.22 up to 0.30 it gets
            // blindness for 200 ticks. The remaining 70% does nothing.
            case "effectspore" -> {
                float roll = RNG.nextFloat();
                if (roll < 0.11f)
                    attacker.igniteForSeconds(3);
                else if (roll < 0.22f)
                    attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, MED, 4, false, true, true));
                else if (roll < 0.30f)
                    attacker.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, SHORT, 0, false, true, true));
            }
            case "cursebody" -> {
                if (RNG.nextFloat() < 0.30f)
                    attacker.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 100, 0, false, true, true));
            }
            case "poisontouch" -> {
                if (RNG.nextFloat() < 0.30f)
                    attacker.addEffect(new MobEffectInstance(MobEffects.POISON, SHORT, 0, false, true, true));
            }

            // CONTACT DAMAGE ABILITIES (fraction of the attacker's max health)
            case "roughskin", "ironbarbs" -> attacker.hurt(world.damageSources().generic(), attacker.getMaxHealth() * 0.125f);
            // A sixteenth of the attacker's maximum health as generic damage. For example, an
            // attacker with 20 max health takes 1.25. roughskin, one case above, takes an eighth,
            // which is 2.5.
            case "spikyshield2", "baddreams" -> attacker.hurt(world.damageSources().generic(), attacker.getMaxHealth() * 0.0625f);
            // Fires only if the player is already dead when this runs. It then deals a quarter of
            // the attacker's maximum health.
            case "aftermath" -> {
                if (!player.isAlive())
                    attacker.hurt(world.damageSources().generic(), attacker.getMaxHealth() * 0.25f);
            }
            case "gooey", "tanglinghair" -> attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, SHORT, 0, false, true, true));
            case "cottondown" -> attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, SHORT, 0, false, true, true));
            // Sets a permanent +0.12 speed modifier and also grants Speed IV (amplifier 3) for 200
            // ticks. The modifier outlives the effect until it is overwritten or cleared.
            case "steamengine" -> {
                setAbilitySpeed(player, 0.12, AttributeModifier.Operation.ADD_VALUE);
                player.addEffect(withoutParticles(MobEffects.MOVEMENT_SPEED, SHORT, 3));
            }
            // Sets the shared attack slot to +2. Because the modifier is permanent, it stays after
            // the hit.
            case "thermalexchange" -> {
                setAbilityAttack(player, 2.0, AttributeModifier.Operation.ADD_VALUE);
            }
            case "toxicdebris" -> applyAoEStatus(world, player, 4.0, MobEffects.POISON, SHORT, 0);
            case "wonderskin" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0));
            case "justified" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, SHORT, 0));
            case "rattled" -> player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, SHORT, 0, false, true, true));
            // Below a quarter of health, grants Strength V (amplifier 4) for 400 ticks, with
            // visible particles.
            case "angerpoint" -> {
                if (hpFraction < 0.25f)
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, MED, 4, false, true, true));
            }
            case "berserk" -> {
                if (hpFraction <= 0.5f)
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, SHORT, 0));
            }
            // +1 armor per hit taken, up to six
            case "stamina" -> setAbilityArmor(player, Math.min(6.0, getAbilityArmor(player) + 1.0));
            // Each hit lowers the armor slot by 1, down to -4. It also sets speed to +0.02, which
            // replaces rather than stacks. From 0, four hits give -1, -2, -3 and -4, and the value
            // then stays at -4.
            case "weakarmor" -> {
                setAbilityArmor(player, Math.max(-4.0, getAbilityArmor(player) - 1.0));
                setAbilitySpeed(player, 0.02, AttributeModifier.Operation.ADD_VALUE);
            }
            // Each hit adds 4 armor, capped at 12: 0, 4, 8, 12. The passive for this ability
            // grants only water breathing and leaves this armor alone.
            case "watercompaction" -> setAbilityArmor(player, Math.min(12.0, getAbilityArmor(player) + 4.0));
            case "liquidooze" -> attacker.hurt(world.damageSources().generic(), attacker.getMaxHealth() * 0.0625f);
            case "sandspit" -> applyAoEStatus(world, player, 8.0, MobEffects.WITHER, BRIEF, 0);
            case "seedsower" -> player.addEffect(withoutParticles(MobEffects.REGENERATION, SHORT, 0));
            // Wither III (amplifier 2) for 200 ticks on both sides, with visible particles.
            case "perishbody" -> {
                // both the player and the attacker are withered
                player.addEffect(new MobEffectInstance(MobEffects.WITHER, SHORT, 2, false, true, true));
                attacker.addEffect(new MobEffectInstance(MobEffects.WITHER, SHORT, 2, false, true, true));
            }
            case "wanderingspirit" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, SHORT, 0));
            // Unlike aftermath, the attacker takes back the exact damage passed in, not a share of
            // its own health. This only happens if the player has died.
            case "innardsout" -> {
                if (!player.isAlive())
                    attacker.hurt(world.damageSources().generic(), damage);
            }
            // SYNCHRONIZE - passes the player's poison, burn and paralysis on to the attacker
            case "synchronize" -> {
                // Each of the three checks is independent, so a player with all three conditions
                // passes all three on.
                if (player.hasEffect(MobEffects.POISON))
                    attacker.addEffect(new MobEffectInstance(MobEffects.POISON, 300, 0, false, true, true));
                if (player.isOnFire())
                    attacker.igniteForSeconds(4);
                if (player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN))
                    attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, MED, 4, false, true, true));
            }
            // WIMP OUT -> speed burst below half health
            case "wimpout", "emergencyexit" -> {
                // Grants Speed III for 200 ticks while below half health, for example 9 of 20.
                if (player.getHealth() < player.getMaxHealth() * 0.5f)
                    player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, SHORT, 2, false, true, true));
            }
            // MIRROR ARMOR → Reflects stat-lowering moves back to the attacker.
            // Approximated: grant the attacker a Weakness debuff (stat-lowering echo).
            case "mirrorarmor2" -> {
                attacker.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, BRIEF, 0, false, true, true));
            }
            default -> {
            }
        }
    }

    /**
     * Applies the ability's effects after the player hits a target.
     * Handles status infliction and boosts after knocking a target out.
     */
    public static void onHitDealt(ServerPlayer player, Pokemon pokemon,
                                  LivingEntity target, float damage) {
        // Matched the same way as the other entry points. The target's alive state is read at call
        // time.
        String ability = pokemon.getAbility().getName().toLowerCase(Locale.ROOT);

        switch (ability) {
            case "poisontouch" -> {
                if (RNG.nextFloat() < 0.30f)
                    target.addEffect(new MobEffectInstance(MobEffects.POISON, 300, 0, false, true, true));
            }
            // These knockout rewards test whether the target is already dead. They can only fire
            // if this method runs after the hit's damage has been applied.
            case "moxie", "chillingneigh", "grimneigh", "asoneglastrier", "asonespectrier" -> {
                if (!target.isAlive())
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, SHORT, 0));
            }
            case "battlebond" -> {
                if (!target.isAlive())
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, SHORT, 0));
            }
            // BEASTBOOST
            case "beastboost" -> {
                if (!target.isAlive())
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, SHORT, 0));
            }
            case "poisontouchcontact" -> {
                if (RNG.nextFloat() < 0.30f)
                    target.addEffect(new MobEffectInstance(MobEffects.POISON, SHORT, 0, false, true, true));
            }
            case "corrosion" -> {
                if (RNG.nextFloat() < 0.30f)
                    target.addEffect(new MobEffectInstance(MobEffects.POISON, 300, 0, false, true, true));
            }
            case "toxicchain" -> {
                if (RNG.nextFloat() < 0.30f)
                    target.addEffect(new MobEffectInstance(MobEffects.POISON, 300, 1, false, true, true));
            }
            // Grants Strength for only 5 ticks whenever the target is poisoned, so the boost
            // covers roughly the current hit.
            case "merciless" -> {
                if (target.hasEffect(MobEffects.POISON))
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, TICK * 5, 0));
            }
            case "electromorphosis", "windpower" -> player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, BRIEF, 0));
            case "poisonpuppeteer" -> {
                if (target.hasEffect(MobEffects.POISON))
                    target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 100, 0, false, true, true));
            }
            case "soulheart" -> {
                if (!target.isAlive())
                    player.addEffect(withoutParticles(MobEffects.DAMAGE_BOOST, SHORT, 0));
            }
            case "libero", "protean" -> {
                // 5 ticks of Strength with no particles and no icon, so the player sees nothing of
                // it.
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, TICK * 5, 0, false, false, false));
            }
            case "stench" -> {
                // amplifier 127 slowness acts as a flinch
                if (RNG.nextFloat() < 0.10f)
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, TICK * 15, 127, false, false, false));
            }

            // Abilities without an on-hit effect leave both the player and the target untouched.
            default -> { /* no on-hit effect */ }
        }
    }

    /**
     * Returns the damage multiplier the pokemon's ability gives to the given move.
     * Move-dependent abilities check the move name against the move lists below.
     */
    public static float getDamageMultiplier(Pokemon pokemon, String moveName) {
        // The ability name is lowercased here, but moveName is compared as given. Callers must
        // pass move names in the same form the sets hold.
        String ability = pokemon.getAbility().getName().toLowerCase(Locale.ROOT);
        // The factor starts at 1.0 and at most one case multiplies it, so the result is a single
        // ability factor.
        float mult = 1.0f;
        
        switch (ability) {
            // Flat
            case "adaptability" -> mult *= 1.2f;
            case "toughclaws" -> mult *= 1.3f;
            // Conditional cases apply only when the move is in the matching set. For example,
            // strongjaw with "crunch" returns 1.5, and with any move outside BITE_MOVES it returns
            // 1.0.
            case "ironfist" -> mult *= (isPunchMove(moveName) ? 1.2f : 1.0f);
            case "strongjaw" -> mult *= (isBiteMove(moveName) ? 1.5f : 1.0f);
            case "sharpness" -> mult *= (isSliceMove(moveName) ? 1.5f : 1.0f);
            case "reckless" -> mult *= (isRecoilMove(moveName) ? 1.2f : 1.0f);
            case "punkrock" -> mult *= (isSoundMove(moveName) ? 1.3f : 1.0f);
            case "megalauncher" -> mult *= (isPulseMove(moveName) ? 1.5f : 1.0f);
            case "technician" -> mult *= (isLowPowerMove(moveName) ? 1.5f : 1.0f);
            case "transistor" -> mult *= 1.3f;
            case "dragonsmaw" -> mult *= 1.5f;
            case "rockypayload" -> mult *= 1.5f;
            case "steelworker", "steelyspirit" -> mult *= 1.5f;
            case "hugepower", "purepower" -> mult *= 2.0f;
            case "gorilla tactics", "gorillatactics" -> mult *= 1.5f;
            case "hustle" -> mult *= 1.5f;
            case "skilllink" -> mult *= 1.2f;
            case "analytic" -> mult *= 1.3f;
            // Multiplying by 1.0 makes this ability explicitly neutral here. Its only effect is in
            // applyPassive, which clears the attack slot.
            case "rockhead" -> mult *= 1.0f;
            case "aerilate", "galvanize", "pixilate", "refrigerate", "normalize" -> mult *= 1.2f;
            case "sheerforce" -> mult *= 1.3f;
            case "neuroforce" -> mult *= 1.25f;
            case "battery" -> mult *= 1.3f;
            case "stakeout" -> mult *= 1.5f;
            case "tintedlens" -> mult *= 1.25f;
            case "parentalbond" -> mult *= 1.25f;
            case "sniper" -> mult *= 1.5f;
            case "sandforce" -> mult *= 1.3f;
            case "rivalry" -> mult *= 1.12f;
            case "sapsipper" -> mult *= 1.1f;
            case "victorystar" -> mult *= 1.1f;
            case "noguard" -> mult *= 1.1f;
            // The only factor below 1, so this ability lowers damage by a quarter.
            case "aurabreak" -> mult *= 0.75f;
            default -> { /* no change */ }
        }
        // For example, hugepower returns 2.0 for any move. Its +8 attack modifier from
        // applyPassive applies on top of this.
        return mult;
    }
    // ---- DAMAGE CLASS MOVE LISTS ----
    
    private static final Set<String> PUNCH_MOVES = Set.of(
        "cometpunch","firepunch","icepunch","thunderpunch","scratch","dynamicpunch",
        "focuspunch","hammerarm","machetstrike","meteormash","shadowpunch","skullbash",
        "upperhand","bulletpunch","drainpunch","focusenergy","megapunch","poweruppunch",
        "suckerpunch","zingzap"
    );
    /**
     * Set.of rejects duplicate elements when the class initialises, so an entry added twice to any
     * set fails at startup. Matching is exact and case-sensitive.
     */
    private static final Set<String> BITE_MOVES = Set.of(
        "bite","crunch","firefang","icefang","thunderfang","poisonfang","psychicfangs",
        "hyperfang","fishiousrend","jawlock","leechlife","superfang"
    );
    /**
     * Both spaced and joined spellings are listed, such as "fury cutter" and "furycutter", so
     * either name form matches.
     */
    private static final Set<String> SLICE_MOVES = Set.of(
        "slash","airslash","aquacutter","razorleaf","razorshell","leafblade","nightslash",
        "psychocut","sacredsword","shadowclaw","smartstrike","stoneedge","x-scissor",
        "xscissor","aerialace","crosspoison","fury cutter","furycutter","shadowblade"
    );
    private static final Set<String> RECOIL_MOVES = Set.of(
        "doubleedge","submission","takedown","volttackle","flareblitz","headsmash",
        "woodhammer","wildcharge","headcharge","highjumpkick","jumpkick",
        "mindblown","steelbeam","armorcannon"
    );
    private static final Set<String> SOUND_MOVES = Set.of(
        "growl","sing","supersonic","screech","snore","uproar","perishsong","hypnosis",
        "grasswhistle","chatter","relic song","relicsong","echoed voice","echoedvoice",
        "disarmingvoice","sparklingleaf","clangingscales","clangoroussoul","boomburst",
        "nobleroar","torchsong","spritetail"
    );
    private static final Set<String> LOW_POWER_MOVES = Set.of(
        "absorb","astonish","avalanche","bulletseed","electroweb","falseswipe",
        "forestscurse","futuresight","hex","lowkick","lowsweep","magicpowder",
        "naturalgift","pursuit","quickattack","rapidspin","rockblast","seismictoss",
        "skullbash","slam","spitup","thundershock","vinewhip"
    );
    private static final Set<String> PULSE_MOVES = Set.of(
        "aurasphere","darkpulse","dragonpulse","healpulse","originpulse",
        "waterpulse","terrainpulse"
    );

    /**
     * Thin lookups that keep the switch in getDamageMultiplier readable. Each one is a plain
     * membership test on its set.
     */
    private static boolean isPunchMove   (String m) { return PUNCH_MOVES.contains(m); }
    private static boolean isBiteMove    (String m) { return BITE_MOVES.contains(m); }
    private static boolean isSliceMove   (String m) { return SLICE_MOVES.contains(m); }
    private static boolean isRecoilMove  (String m) { return RECOIL_MOVES.contains(m); }
    private static boolean isSoundMove   (String m) { return SOUND_MOVES.contains(m); }
    private static boolean isLowPowerMove(String m) { return LOW_POWER_MOVES.contains(m); }
    private static boolean isPulseMove   (String m) { return PULSE_MOVES.contains(m); }
    

    // --------------- Attribute Setters --------------

    private static void setAbilityAttack(ServerPlayer p, double value,
            AttributeModifier.Operation op) {
        // A player with no attack-damage attribute is skipped silently.
        AttributeInstance inst = p.getAttribute(Attributes.ATTACK_DAMAGE);
        if (inst == null)
            return;
        // Removing the old modifier first lets the new amount replace it under the same id, rather
        // than being rejected or stacking.
        if (inst.getModifier(ABILITY_ATTACK_ID) != null)
            inst.removeModifier(ABILITY_ATTACK_ID);
        // Permanent modifiers persist with the player's attributes, so the bonus stays until it is
        // overwritten or one of the clear methods runs.
        inst.addPermanentModifier(new AttributeModifier(ABILITY_ATTACK_ID, value, op));
    }

    /**
     * Does nothing if the attribute or the modifier is absent, so it can be called every tick.
     */
    private static void clearAbilityAttack(ServerPlayer p) {
        AttributeInstance inst = p.getAttribute(Attributes.ATTACK_DAMAGE);
        if (inst != null && inst.getModifier(ABILITY_ATTACK_ID) != null)
            inst.removeModifier(ABILITY_ATTACK_ID);
    }

    /**
     * Same replace-by-id pattern as setAbilityAttack, on movement speed.
     */
    private static void setAbilitySpeed(ServerPlayer p, double value,
            AttributeModifier.Operation op) {
        AttributeInstance inst = p.getAttribute(Attributes.MOVEMENT_SPEED);
        if (inst == null)
            return;
        if (inst.getModifier(ABILITY_SPEED_ID) != null)
            inst.removeModifier(ABILITY_SPEED_ID);
        inst.addPermanentModifier(new AttributeModifier(ABILITY_SPEED_ID, value, op));
    }

    private static void clearAbilitySpeed(ServerPlayer p) {
        AttributeInstance inst = p.getAttribute(Attributes.MOVEMENT_SPEED);
        if (inst != null && inst.getModifier(ABILITY_SPEED_ID) != null)
            inst.removeModifier(ABILITY_SPEED_ID);
    }

    /**
     * Armor always uses ADD_VALUE, so the amount is a flat armor change. Negative amounts, as with
     * angershell and weakarmor, lower armor.
     */
    private static void setAbilityArmor(ServerPlayer p, double value) {
        AttributeInstance inst = p.getAttribute(Attributes.ARMOR);
        if (inst == null)
            return;
        if (inst.getModifier(ABILITY_ARMOR_ID) != null)
            inst.removeModifier(ABILITY_ARMOR_ID);
        inst.addPermanentModifier(new AttributeModifier(ABILITY_ARMOR_ID,
                value, AttributeModifier.Operation.ADD_VALUE));
    }

    /**
     * Does nothing if the modifier is not present.
     */
    private static void clearAbilityArmor(ServerPlayer p) {
        AttributeInstance inst = p.getAttribute(Attributes.ARMOR);
        if (inst != null && inst.getModifier(ABILITY_ARMOR_ID) != null)
            inst.removeModifier(ABILITY_ARMOR_ID);
    }

    /**
     * Returns the current ability-set armor value without needing iteration.
     * Used by onHitReceived to stack flat additive bonuses.
     */
    private static double getAbilityArmor(ServerPlayer p) {
        // Returns 0 when the attribute or the modifier is missing. The stacking cases therefore
        // start from 0 on the first hit.
        AttributeInstance inst = p.getAttribute(Attributes.ARMOR);
        if (inst == null) return 0.0;
        AttributeModifier mod = inst.getModifier(ABILITY_ARMOR_ID);
        // Only the modifier under this class's armor id is read. Armor from items or other
        // modifiers does not count toward the caps of 6 and 12.
        return mod != null ? mod.amount() : 0.0;
    }

    /**
     * Toughness keeps its own slot. It is set only from applyPassive, and it has no separate clear
     * method, only the removal in clearAllAbilityModifiers.
     */
    private static void setAbilityToughness(ServerPlayer p, double value) {
        AttributeInstance inst = p.getAttribute(Attributes.ARMOR_TOUGHNESS);
        if (inst == null)
            return;
        if (inst.getModifier(ABILITY_TOUGHNESS_ID) != null)
            inst.removeModifier(ABILITY_TOUGHNESS_ID);
        inst.addPermanentModifier(new AttributeModifier(ABILITY_TOUGHNESS_ID,
                value, AttributeModifier.Operation.ADD_VALUE));
    }

    /**
     * Remove all passive ability modifiers.
     */
    public static void clearAllAbilityModifiers(ServerPlayer p) {
        // Removes all four ability slots. Since every modifier is permanent, this is the only
        // place that removes them all at once.
        clearAbilityAttack(p);
        clearAbilitySpeed(p);
        clearAbilityArmor(p);
        // Toughness is removed inline with the same null and presence guards as the other clear
        // methods.
        AttributeInstance tInst = p.getAttribute(Attributes.ARMOR_TOUGHNESS);
        if (tInst != null && tInst.getModifier(ABILITY_TOUGHNESS_ID) != null)
            tInst.removeModifier(ABILITY_TOUGHNESS_ID);
    }

    // --------------- Helpers ---------------------

    private static MobEffectInstance withoutParticles(Holder<MobEffect> effect, int duration, int amplifier) {
        // Flags are ambient false, particles hidden and icon shown. The player sees the effect in
        // the HUD without the particle cloud.
        return new MobEffectInstance(effect, duration, amplifier, false, false, true);
    }

    /**
     * The search area is the player's bounding box grown by radius on every side, so it is a box
     * rather than a sphere. The player and dead entities are skipped, and targets get visible
     * particles.
     */
    private static void applyAoEStatus(ServerLevel world, ServerPlayer player, double radius,
            Holder<MobEffect> effect, int duration, int amplifier) {
        // Applies the effect to every other living entity within the radius
        world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(radius),
            e -> e != player && e.isAlive()
        ).forEach(e -> e.addEffect(new MobEffectInstance(effect, duration, amplifier, false, true, true)));
    }
}
