/*
 * Turns a used move into an immediate in-world effect on the casting player and, for many moves,
 * on a target entity, by switching on the move's lowercased name. Effects are built from vanilla
 * potion effects, fire, direct health changes, knockback velocity and particles, plus calls into
 * per-player state kept elsewhere: the stat-boost tag in SynchroAttachments, weather zones in
 * SynchroWeatherZone, status tints in SynchroStatusTint and placed hazards in SynchroHazards.
 * Delayed effects such as Wish, Yawn and the end of Protect go through a tick scheduler in
 * SynchroMoveHandler, which also supplies the bonus damage for Venoshock, Hex and Brine. The
 * boolean result tells the caller whether the case counted as applied, and any unlisted name
 * returns false.
 */
package caltaro.synchro.network;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroPassiveEffects;
import caltaro.synchro.SynchroWeatherZone;

/**
 * Maps each Pokemon move to a SYNCHRO ability interpretation using vanilla Minecraft effects.
 *
 * Move effects are implemented via:
 *  - Self-buffs: vanilla potion effects on the player
 *  - Target debuffs: vanilla potion effects applied to target entity
 *  - Healing: SynchroPassiveEffects.healPlayer() / setHealth() restoration
 *  - Self-damage: hurt() for moves with recoil
 *  - Weather/terrain: SynchroWeatherZone + radius AoE effects
 *  - Hazards: SynchroHazards placed a few blocks ahead of the player
 *  - Stat multipliers: custom NBT keys in SynchroAttachments
 */
public class SynchroMoveEffects {

    // Durations in ticks (20 ticks = 1 second)
    private static final int ONE_TURN = 100;
    /**
     * FEW_TURNS is three times ONE_TURN: 300 ticks, or 15 seconds, against ONE_TURN's 100 ticks,
     * or 5 seconds; the multiples ONE_TURN * 2 used below come to 200 ticks, or 10 seconds.
     */
    private static final int FEW_TURNS = 300;
    /**
     * MANY_TURNS, 600 ticks or 30 seconds, is the length used for weather zones, major conditions
     * such as paralysis and poison, and the long self-buffs.
     */
    private static final int MANY_TURNS = 600;

    /**
     * The caller passes the acting player, the move, the summoned Pokemon whose level and damage
     * feed the level-based and power-up cases, and a target that may be null. Self-only cases
     * ignore the target and mostly return true, while target cases mostly return target != null
     * even when their random roll fails, so true does not prove the secondary effect landed. Some
     * cases return false after doing something, such as the crit-style buffs, and some return
     * false with no effect at all.
     */
    public static boolean applySecondaryEffect(ServerPlayer player, Move move,
                                                Pokemon summoned, LivingEntity target) {
        // Lowercasing with Locale.ROOT keeps the match independent of the server's default locale,
        // where some languages case-map letters such as 'i' differently. Only case is changed, so
        // a name that arrives with spaces matches only the few labels below that contain a space.
        String moveId = move.getName().toLowerCase(Locale.ROOT);
        // One level handle serves the whole switch for particles, damage sources, entity lookups
        // and the tick scheduler.
        ServerLevel world = player.serverLevel();

        // Arrow-form cases never fall through, and every branch ends in a return, so exactly one
        // case runs per call and the method never falls out of the switch.
        switch (moveId) {
            // ═══ PERFECT HEAL (self, up to 50%) ═══════════════════════════════
            case "recover", "softboiled", "slackoff", "milkdrink", "strengthsap", "lunardance" -> {
                // The fraction is handed to SynchroPassiveEffects.healPlayer, which works out the
                // actual health; this group and Roost pass the same 0.50, so they differ only in
                // their message and Roost's particles.
                SynchroPassiveEffects.healPlayer(player, 0.50f);
                player.displayClientMessage(Component.literal("Restored HP!"), true);
                spawnHeartParticles(world, player);
                return true;
            }

            // ═══ ROOST (self heal) ════════════════════════════════════════════
            case "roost" -> {
                SynchroPassiveEffects.healPlayer(player, 0.50f);
                player.displayClientMessage(Component.literal("Landed and restored HP!"), true);
                spawnHeartParticles(world, player);
                return true;
            }

            // ═══ SYNTHESIS / MOONLIGHT / MORNING SUN (weather-scaled heal) ════
            case "synthesis", "morningsun", "moonlight" -> {
                // The weather is read from the player's own zone, not from the world's weather, so
                // a zone set by Sunny Day or Rain Dance below changes this heal.
                SynchroWeatherZone.WeatherType w = SynchroWeatherZone.getType(player);
                // Sun gives 0.667, any of rain, sandstorm, hail or snow gives 0.25, and clear or
                // any other zone type falls through to 0.50; for example a zone set by Hail makes
                // this pass 0.25.
                float amt = w == SynchroWeatherZone.WeatherType.SUN ? 0.667f
                          : (w == SynchroWeatherZone.WeatherType.RAIN
                             || w == SynchroWeatherZone.WeatherType.SANDSTORM
                             || w == SynchroWeatherZone.WeatherType.HAIL
                             || w == SynchroWeatherZone.WeatherType.SNOW) ? 0.25f : 0.50f;
                SynchroPassiveEffects.healPlayer(player, amt);
                player.displayClientMessage(Component.literal("Restored HP with the weather's help!"), true);
                spawnHeartParticles(world, player);
                return true;
            }

            // ═══ SWALLOW (heal) ═══════════════════════════════════════════════
            case "swallow" -> {
                // Swallow heals like Recover but shows no particles.
                SynchroPassiveEffects.healPlayer(player, 0.50f);
                player.displayClientMessage(Component.literal("Swallowed and restored HP!"), true);
                return true;
            }

            // ═══ WISH (delayed heal) ══════════════════════════════════════════
            case "wish" -> {
                // The heal size is fixed now from max health, so with 20 max health the delayed
                // heal is 10 points even if max health changes before it lands.
                float healAmount = player.getMaxHealth() * 0.50f;
                // 40 ticks is 2 seconds; the lambda holds the player reference, so it runs against
                // the same entity whether or not the player is still online.
                scheduleAfterTicks(world, 40, () -> {
                    // The alive check stops the delayed heal from bringing back a dead player, and
                    // Math.min caps the result, so 15 health plus 10 on a 20-max player lands at
                    // 20, not 25.
                    if (player.isAlive()) player.setHealth(Math.min(player.getMaxHealth(),
                        player.getHealth() + healAmount));
                });
                player.displayClientMessage(Component.literal("Made a wish!"), true);
                return true;
            }

            // ═══ HEAL ORDER / HEAL BELL / AROMATHERAPY (heal + cure status) ═══
            case "healorder", "healbell", "aromatherapy" -> {
                // Heals by the same 0.50 fraction, then removes every active effect on the player,
                // good and bad alike.
                SynchroPassiveEffects.healPlayer(player, 0.50f);
                // removeAllEffects also strips buffs such as Regeneration or Resistance that
                // earlier moves granted, not only harmful ones.
                player.removeAllEffects();
                player.displayClientMessage(Component.literal("Status conditions healed!"), true);
                return true;
            }

            // ═══ REST (full heal, sleep effect) ═══════════════════════════════
            case "rest" -> {
                // Full heal by direct assignment, bypassing healPlayer, so any scaling done there
                // does not apply to Rest.
                player.setHealth(player.getMaxHealth());
                // Slowness at amplifier 2 is level III and Blindness is level I, both for 200
                // ticks, or 10 seconds, to stand in for sleep; the three booleans are ambient off,
                // particles on, icon on, the pattern used for visible effects throughout.
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 2, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 200, 0, false, true, true));
                player.displayClientMessage(Component.literal("Fell fast asleep and restored HP!"), true);
                spawnHeartParticles(world, player);
                return true;
            }

            // ═══ DRAIN HP (absorb, mega drain, giga drain, drain punch, etc.) ═
            case "absorb", "megadrain", "gigadrain", "leechlife", "drainpunch",
                 "drainingkiss", "hornleech", "oblivionwing",
                 "paraboliccharge", "strengthsap2", "bitterblade", "bouncybubble", "zapcanon" -> {
                // Draining needs a hit target: with no target nothing is healed and false is
                // returned, so a miss costs nothing.
                if (target != null) {
                    // Drain heals pass a fixed 0.25 fraction rather than a share of damage dealt,
                    // so Absorb and Giga Drain heal the same amount.
                    SynchroPassiveEffects.healPlayer(player, 0.25f);
                    // Five hearts are sent at chest height (1 block above the feet) with 0.3
                    // spread and 0.05 speed, smaller than the eight-heart burst from
                    // spawnHeartParticles.
                    world.sendParticles(ParticleTypes.HEART, player.getX(), player.getY() + 1,
                        player.getZ(), 5, 0.3, 0.3, 0.3, 0.05);
                }
                return target != null;
            }

            // ═══ RECOIL DAMAGE (player also takes damage) ════════════════════
            case "doubleedge", "submission", "takedown", "volttackle", "flareblitz",
                 "headsmash", "woodhammer", "wildcharge", "headcharge",
                 "highjumpkick", "jumpkick" -> {
                // Recoil is a fixed eighth of max health, not tied to damage dealt: a 20-max
                // player takes 2.5 points on every use, with or without a target.
                float recoil = player.getMaxHealth() * 0.125f;
                // A generic damage source means armor and resistance effects can still reduce the
                // recoil, and the hit can kill a player on low health.
                player.hurt(world.damageSources().generic(), recoil);
                player.displayClientMessage(Component.literal("Recoil!"), true);
                return true;
            }

            // ═══ CLOSE COMBAT / ARMOR CANNON (self debuff: def/spDef fall) ════
            case "closecombat", "armorcannon" -> {
                // Weakness at amplifier 1 is level II for 100 ticks; the player's own attack
                // stands in for the lowered defenses.
                player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ONE_TURN, 1, false, true, true));
                player.displayClientMessage(Component.literal("Defense fell!"), true);
                return true;
            }

            // ═══ FIRE MOVES ═══════════════════════════════════════════════════
            case "willowisp", "inferno" -> {
                if (target != null) {
                    // igniteForSeconds(5) sets 5 seconds of fire, which equals ONE_TURN's 100
                    // ticks, so the burn and its tint below run for the same time.
                    target.igniteForSeconds(5);
                    world.sendParticles(ParticleTypes.FLAME,
                        target.getX(), target.getY() + 1, target.getZ(), 15, 0.3, 0.5, 0.3, 0.05);
                    // The target gets a BURN status tint for ONE_TURN ticks through
                    // SynchroStatusTint; only this fire group marks a tint, while the chance-based
                    // burns below only set fire.
                    SynchroStatusTint.mark(target, SynchroStatusTint.Kind.BURN, ONE_TURN);
                    return true;
                }
                return false;
            }

            // These moves burn 30% of the time for 4 seconds; the case still returns true on a
            // failed roll as long as a target exists.
            case "scald", "steameruption", "lavawave" -> {
                if (target != null) {
                    if (Math.random() < 0.30) target.igniteForSeconds(4);
                    return true;
                }
                return false;
            }

            // A 10% chance of a 3-second burn; for example, Math.random() returning 0.07 ignites
            // and 0.12 does not.
            case "flamethrower", "fireblast", "flameburst", "fierydance",
                 "burningjealousy", "sacredfire", "blueflare" -> {
                if (target != null) {
                    if (Math.random() < 0.10) target.igniteForSeconds(3);
                    return true;
                }
                return false;
            }

            case "lavaplume", "magmastorm" -> {
                // Unlike the groups above, this pair ignites on every hit with no random roll.
                if (target != null) {
                    target.igniteForSeconds(3);
                    target.igniteForSeconds(5);
                    return true;
                }
                return false;
            }

            // ═══ ICE MOVES ════════════════════════════════════════════════════
            case "blizzard", "icebeam", "powdersnow", "icepunch", "iciclecrash",
                 "glaciate", "freezedrymove", "absolutezero", "sheerforce" -> {
                if (target != null) {
                    if (Math.random() < 0.10) {
                        // Slowness amplifier 3 is level IV for 100 ticks; the Psycho Shift case
                        // below treats any slowness at amplifier 3 or more as a paralysis-like
                        // status to move.
                        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ONE_TURN, 3, false, true, true));
                        world.sendParticles(ParticleTypes.SNOWFLAKE,
                            target.getX(), target.getY() + 1, target.getZ(), 20, 0.4, 0.5, 0.4, 0.02);
                        // The FREEZE tint is marked only inside the successful roll, so tint and
                        // slowness always appear together.
                        SynchroStatusTint.mark(target, SynchroStatusTint.Kind.FREEZE, ONE_TURN);
                    }
                    return true;
                }
                return false;
            }

            // ═══ PARALYZE ════════════════════════════════════════════════════
            case "thunderwave", "stunspore", "glare", "zapcannon" -> {
                if (target != null) {
                    // Paralysis stacks Slowness VII (amplifier 6) with Mining Fatigue III
                    // (amplifier 2) for 30 seconds, heavier than the chance-based slowness in the
                    // Thunder group.
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, MANY_TURNS, 6, false, true, true));
                    target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, MANY_TURNS, 2, false, true, true));
                    // ParticleTypes.EFFECT is the generic potion swirl, sent as 20 particles
                    // around the target's chest.
                    world.sendParticles(ParticleTypes.EFFECT,
                        target.getX(), target.getY() + 1, target.getZ(), 20, 0.3, 0.3, 0.3, 0.05);
                    // The PARALYSIS tint uses MANY_TURNS so it matches the 30-second slowness it
                    // represents.
                    SynchroStatusTint.mark(target, SynchroStatusTint.Kind.PARALYSIS, MANY_TURNS);
                    return true;
                }
                return false;
            }

            case "thunder", "discharge", "thunderbolt", "sparklingaria" -> {
                if (target != null) {
                    // 30% chance of Slowness V (amplifier 4) for 30 seconds; no tint and no
                    // message, so the player is not told when it lands.
                    if (Math.random() < 0.30)
                        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, MANY_TURNS, 4, false, true, true));
                    return true;
                }
                return false;
            }

            case "bodyslam", "lick", "spark", "nuzzle" -> {
                if (target != null) {
                    // Contact paralysis here is lighter: 30% chance of Slowness III (amplifier 2)
                    // for 200 ticks.
                    if (Math.random() < 0.30)
                        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ONE_TURN * 2, 2, false, true, true));
                    return true;
                }
                return false;
            }

            // ═══ POISON ══════════════════════════════════════════════════════
            case "poisonpowder", "poisongas", "poison", "toxic" -> {
                if (target != null) {
                    // Only "toxic" gets the higher amplifier: Toxic applies Poison II (amplifier
                    // 1) while the other three apply Poison I, all for 30 seconds.
                    boolean badPoison = moveId.equals("toxic");
                    target.addEffect(new MobEffectInstance(badPoison ? MobEffects.POISON : MobEffects.POISON,
                        MANY_TURNS, badPoison ? 1 : 0, false, true, true));
                    // The POISON tint runs for the full MANY_TURNS, matching the effect's length.
                    SynchroStatusTint.mark(target, SynchroStatusTint.Kind.POISON, MANY_TURNS);
                    return true;
                }
                return false;
            }

            case "poisonfang", "poisonsting", "poisonjab", "gunkshot", "crosspoison" -> {
                if (target != null) {
                    if (Math.random() < 0.30)
                        target.addEffect(new MobEffectInstance(MobEffects.POISON, MANY_TURNS, 0, false, true, true));
                    return true;
                }
                return false;
            }

            case "sludge", "sludgebomb", "sludgewave", "acidspray" -> {
                // Same 30% roll as the group above but with a shorter poison of ONE_TURN * 2, or
                // 200 ticks.
                if (target != null) {
                    if (Math.random() < 0.30)
                        target.addEffect(new MobEffectInstance(MobEffects.POISON, ONE_TURN * 2, 0, false, true, true));
                    return true;
                }
                return false;
            }

            // ═══ SLEEP ════════════════════════════════════════════════════════
            case "spore", "sleeppowder", "lovelykiss", "grasswhistle", "hypnosis",
                 "sing", "darkvoid", "yawn" -> {
                // Yawn waits 60 ticks, 3 seconds, before its sleep; every other sleep move has
                // delay 0 and takes the immediate branch.
                int delay = moveId.equals("yawn") ? 60 : 0; // Yawn: delayed sleep
                if (target != null) {
                    if (delay > 0) {
                        LivingEntity t = target;
                        // The deferred task checks the captured target is still alive before
                        // applying effects, so a target killed during the wait is left alone.
                        scheduleAfterTicks(world, delay, () -> {
                            if (t.isAlive()) {
                                // The delayed branch applies only the blindness and slowness; the
                                // SLEEP tint is marked only on the immediate path.
                                t.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, ONE_TURN * 2, 0, false, true, true));
                                t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ONE_TURN * 2, 127, false, true, true));
                            }
                        });
                        player.displayClientMessage(Component.literal("Target began to get drowsy!"), true);
                    } else {
                        target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, ONE_TURN * 2, 0, false, true, true));
                        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ONE_TURN * 2, 127, false, true, true));
                        SynchroStatusTint.mark(target, SynchroStatusTint.Kind.SLEEP, ONE_TURN * 2);
                        player.displayClientMessage(Component.literal("Target fell asleep!"), true);
                    }
                }
                // Returns false with no target, even for Yawn, so nothing is scheduled and no
                // message shows.
                return target != null;
            }

            // ═══ CONFUSE ══════════════════════════════════════════════════════
            case "supersonic", "confuseray", "sweetkiss", "teeter dance", "teeterdance",
                 "psybeam", "dynamicpunch" -> {
                if (target != null) {
                    // Confusion is the vanilla nausea screen warp, lasting 100 ticks; it changes
                    // only the view of a player target and does nothing for mobs.
                    target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, ONE_TURN, 0, false, true, true));
                    return true;
                }
                return false;
            }

            // ═══ FLINCH (30%) ═════════════════════════════════════════════════
            case "airslash", "ironhead", "headbutt", "zenheadbutt", "rockslide",
                 "bite", "boneclub", "darkpulse", "waterfall", "snore", "stomp",
                 "needlearm", "astonish", "extrasensory", "twister", "steamroller" -> {
                if (target != null) {
                    // A flinch is a 15-tick full stop: slowness at amplifier 127 with ambient,
                    // particles and icon all off, so it is invisible and lasts under a second.
                    if (Math.random() < 0.30)
                        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 15, 127, false, false, false));
                    return true;
                }
                return false;
            }

            // ═══ ATTACK LOWER ════════════════════════════════════════════════
            case "growl", "babydolleyes" -> {
                if (target != null) {
                    target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, FEW_TURNS, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Target's Attack fell!"), true);
                }
                return target != null;
            }

            case "featherdance", "memento" -> {
                if (target != null) {
                    // Weakness II (amplifier 1) for 30 seconds models the two-stage "harshly fell"
                    // drop.
                    target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, MANY_TURNS, 1, false, true, true));
                    player.displayClientMessage(Component.literal("Target's Attack harshly fell!"), true);
                }
                return target != null;
            }

            case "bittermalice", "aurorabeam", "breakingswipe", "chillingwater", "partingshot" -> {
                if (target != null) {
                    if (Math.random() < 0.50)
                        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ONE_TURN, 0, false, true, true));
                    return true;
                }
                return false;
            }

            // ═══ DEFENSE LOWER ════════════════════════════════════════════════
            case "leer", "tailwhip" -> {
                if (target != null) {
                    // Defense drops are stored on the acting player's stat-boost tag, not on the
                    // target entity, so the multiplier belongs to the attacker and any target can
                    // be affected by it.
                    CompoundTag boosts = SynchroAttachments.getStatBoosts(player);
                    // getStatBoosts may give null for a player with no tag yet; a fresh tag is
                    // made so the put below always has somewhere to go.
                    if (boosts == null) boosts = new CompoundTag();
                    // putFloat overwrites only this key, so a second Leer keeps the value at 0.67
                    // rather than stacking to 0.67 × 0.67, and other keys such as attackMult stay
                    // as they were.
                    boosts.putFloat("targetDefMult", 0.67f);
                    // Writing the tag back is what stores the change, so the write must follow the
                    // put.
                    SynchroAttachments.setStatBoosts(player, boosts);
                    player.displayClientMessage(Component.literal("Target's Defense fell!"), true);
                }
                return target != null;
            }

            case "metalsound", "screech" -> {
                if (target != null) {
                    // Unlike Leer, this "defense" drop is Weakness II on the target for 15
                    // seconds, not a stored multiplier.
                    target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, FEW_TURNS, 1, false, true, true));
                    player.displayClientMessage(Component.literal("Target's Defense sharply fell!"), true);
                }
                return target != null;
            }

            // ═══ SPEED LOWER ══════════════════════════════════════════════════
            case "stringshot", "cottonspore", "constrict", "bubble", "bubblebeam",
                 "mudbomb", "mudslap", "mudshot", "bleakwindstorm", "electroweb" -> {
                if (target != null) {
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, FEW_TURNS, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Target's Speed fell!"), true);
                }
                return target != null;
            }

            case "spritetail", "moonblast" -> {
                // The nested ifs without braces mean the roll only runs when a target exists; the
                // result depends on the target alone.
                if (target != null)
                    if (Math.random() < 0.30)
                        target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, ONE_TURN, 0, false, true, true));
                return target != null;
            }

            case "dazzlinggleam", "charm" -> {
                if (target != null) {
                    if (Math.random() < 0.30)
                        target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, ONE_TURN, 0, false, true, true));
                    return true;
                }
                return false;
            }

            // ═══ SP.DEF LOWER ════════════════════════════════════════════════
            case "acidspray2", "appleacid", "energyball" -> {
                // The target check and the 10% roll share one condition; on a failed roll nothing
                // is stored, yet any non-null target still returns true.
                if (target != null && Math.random() < 0.10) {
                    CompoundTag boosts = SynchroAttachments.getStatBoosts(player);
                    if (boosts == null) boosts = new CompoundTag();
                    // This key, targetSpDefMult, is separate from targetDefMult, so special and
                    // physical drops can both be held at once.
                    boosts.putFloat("targetSpDefMult", 0.67f);
                    SynchroAttachments.setStatBoosts(player, boosts);
                }
                return target != null;
            }

            // ═══ SELF DEFENSE UP ═════════════════════════════════════════════
            case "barrier", "irondefense", "acidarmor" -> {
                // Resistance II (amplifier 1) for 15 seconds stands in for a two-stage defense
                // rise.
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, FEW_TURNS, 1, false, true, true));
                player.displayClientMessage(Component.literal("Defense rose sharply!"), true);
                return true;
            }

            case "harden", "withdraw", "curl" -> {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, ONE_TURN, 0, false, true, true));
                player.displayClientMessage(Component.literal("Defense rose!"), true);
                return true;
            }

            // ═══ SELF SPDEF UP ════════════════════════════════════════════════
            case "amnesia", "stockpile" -> {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, FEW_TURNS, 0, false, true, true));
                player.displayClientMessage(Component.literal("Sp. Def rose sharply!"), true);
                return true;
            }

            // ═══ SELF ATTACK UP ══════════════════════════════════════════════
            case "focusenergy", "acupressure" -> {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, FEW_TURNS, 0, false, true, true));
                player.displayClientMessage(Component.literal("Became pumped up!"), true);
                return true;
            }

            case "poweruppunch", "meteor mash", "meteormash" -> {
                if (Math.random() < 0.20) {
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, ONE_TURN, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Attack rose!"), true);
                }
                return true;
            }

            case "growth" -> {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, FEW_TURNS, 0, false, true, true));
                player.displayClientMessage(Component.literal("Attack and Sp. Atk rose!"), true);
                return true;
            }

            // These names are matched but do nothing and return false, the same outcome the
            // default gives.
            case "swordsdance", "swordsdance2" -> {
                return false;
            }

            // Speed-rise moves are matched here to return false without effect.
            case "agility", "rockpolish", "autotomize" -> {
                return false;
            }

            // ═══ KNOCK OFF ════════════════════════════════════════════════════
            case "knockoff" -> {
                if (target != null) {
                    // Only a player target can have its held item checked; for a mob the stack is
                    // null, so nothing happens, yet the case still returns true.
                    ItemStack stack = (target instanceof ServerPlayer tp) ? tp.getMainHandItem() : null;
                    // An empty main hand counts as no item, so Knock Off against an unarmed player
                    // applies nothing.
                    if (stack != null && !stack.isEmpty()) {
                        target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, ONE_TURN, 1, false, true, true));
                        player.displayClientMessage(Component.literal("Knocked off the target's item!"), true);
                    }
                }
                return target != null;
            }

            // ═══ TRAP ════════════════════════════════════════════════════════
            case "bind", "wrap", "firespin", "whirlpool", "infestation",
                 "magmastorm2", "sandtomb", "clamp", "grassknot", "spiderweb" -> {
                if (target != null) {
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, FEW_TURNS, 0, false, true, true));
                    target.addEffect(new MobEffectInstance(MobEffects.WITHER, FEW_TURNS, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Target was trapped!"), true);
                }
                return target != null;
            }

            // ═══ PHAZE (force switch / launch away) ══════════════════════════
            case "whirlwind", "roar", "dragontail" -> {
                if (target != null) {
                    // The push direction is the line from the player to the target, normalized;
                    // only its horizontal parts are scaled, so a target 4 blocks due east is
                    // launched at (2.5, 0.6, 0).
                    Vec3 away = target.position().subtract(player.position()).normalize();
                    target.setDeltaMovement(away.x * 2.5, 0.6, away.z * 2.5);
                    // Setting hurtMarked makes the server send the new velocity to clients;
                    // without it the knockback may not show for a player target.
                    target.hurtMarked = true;
                    player.displayClientMessage(Component.literal("Target was blown away!"), true);
                }
                return target != null;
            }

            case "rapidspin" -> {
                if (target != null) {
                    Vec3 away = target.position().subtract(player.position()).normalize();
                    // A softer push than Roar: 1.5 horizontal and 0.4 upward.
                    target.setDeltaMovement(away.x * 1.5, 0.4, away.z * 1.5);
                    target.hurtMarked = true;
                }
                // Rapid Spin returns true even without a target, unlike the other push cases.
                return true;
            }

            // ═══ CRIT RATE UP (brief attack boost) ═══════════════════════════
            case "slashc", "slash", "crabhammer", "karatechop", "aerialace",
                 "crosspoison2", "shadowclaw", "psychocut", "aquacutter", "razorleaf",
                 "razorwind", "stoneedge", "nightslash", "leafblade", "spacialrend",
                 "originpulse", "precipiceblades" -> {
                // Crit-style moves get a 5-tick hidden Strength I, long enough to cover the hit
                // now being dealt; the case then returns false despite the buff.
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 5, 0, false, false, false));
                return false;
            }

            // ═══ PROTECT / SHIELD ════════════════════════════════════════════
            case "protect", "detect", "kingsshield", "spikyshield",
                 "banefulbunker", "obstruct", "maxguard", "silktrap" -> {
                // The player cannot be hurt until the scheduled reset 20 ticks, 1 second, later;
                // the reset clears invulnerability whatever it was before the move.
                player.setInvulnerable(true);
                scheduleAfterTicks(player.serverLevel(), 20,
                    () -> player.setInvulnerable(false));
                player.displayClientMessage(Component.literal("Protected!"), true);
                return true;
            }

            case "endure" -> {
                // Endure uses the same invulnerability switch as Protect but only for 15 ticks.
                player.setInvulnerable(true);
                scheduleAfterTicks(player.serverLevel(), 15,
                    () -> player.setInvulnerable(false));
                player.displayClientMessage(Component.literal("Braced for the hit!"), true);
                return true;
            }

            case "substitute" -> {
                // The HP cost is a quarter of max health: a 20-max player pays 5 and must have
                // more than 5 health for the move to go ahead.
                float cost = player.getMaxHealth() * 0.25f;
                if (player.getHealth() > cost) {
                    // The cost is paid as generic damage, so armor or resistance can lessen what
                    // is actually lost.
                    player.hurt(world.damageSources().generic(), cost);
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, FEW_TURNS, 1, false, true, true));
                    player.displayClientMessage(Component.literal("Created a substitute!"), true);
                    return true;
                }
                // When the cost can't be paid nothing happens apart from this message, and the
                // case returns false.
                player.displayClientMessage(Component.literal("Not enough HP to use Substitute!"), true);
                return false;
            }

            // ═══ OHKO (30% success against target) ═══════════════════════════
            case "fissure", "guillotine", "horndrill", "sheercold" -> {
                if (target != null) {
                    if (Math.random() < 0.30) {
                        // Float.MAX_VALUE is an overwhelming hit meant to kill in one blow; it
                        // still goes through the normal damage path, so invulnerable targets are
                        // not affected.
                        target.hurt(world.damageSources().playerAttack(player), Float.MAX_VALUE);
                        player.displayClientMessage(Component.literal("One-hit KO!"), true);
                        return true;
                    } else {
                        // On the 70% failure branch the move returns false and shows a miss
                        // message.
                        player.displayClientMessage(Component.literal("It missed!"), true);
                        return false;
                    }
                }
                return false;
            }

            // ═══ LEECH SEED (drain target over time) ═════════════════════════
            case "leechseed" -> {
                if (target != null) {
                    target.addEffect(new MobEffectInstance(MobEffects.WITHER, MANY_TURNS, 0, false, true, true));
                    player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, MANY_TURNS, 0, false, true, true));
                    player.displayClientMessage(Component.literal("A seed was planted on the target!"), true);
                }
                return target != null;
            }

            // ═══ INGRAIN / AQUA RING (passive heal) ═══════════════════════════
            case "ingrain", "aquaring" -> {
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, MANY_TURNS, 0, false, true, true));
                player.displayClientMessage(Component.literal(
                    moveId.equals("aquaring") ? "Enveloped in a veil of water!" : "Planted roots!"), true);
                return true;
            }

            // ═══ WEATHER MOVES ════════════════════════════════════════════════
            case "sunnyday" -> {
                // The SUN zone lasts as long as the fire resistance and strength buffs; while it
                // holds, Synthesis and its kin read it for their 0.667 heal.
                SynchroWeatherZone.set(player, SynchroWeatherZone.WeatherType.SUN, MANY_TURNS);
                player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, MANY_TURNS, 0, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, MANY_TURNS, 0, false, true, true));
                player.displayClientMessage(Component.literal("The sunlight turned harsh!"), true);
                return true;
            }

            case "raindance" -> {
                // A RAIN zone also turns later Synthesis-group heals down to 0.25.
                SynchroWeatherZone.set(player, SynchroWeatherZone.WeatherType.RAIN, MANY_TURNS);
                player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, MANY_TURNS, 0, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, MANY_TURNS, 0, false, true, true));
                player.displayClientMessage(Component.literal("It started to rain!"), true);
                return true;
            }

            case "sandstorm" -> {
                SynchroWeatherZone.set(player, SynchroWeatherZone.WeatherType.SANDSTORM, MANY_TURNS);
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, MANY_TURNS, 0, false, true, true));
                applyAoEStatusInRadius(world, player, 8, MobEffects.WITHER, ONE_TURN, 0);
                player.displayClientMessage(Component.literal("A sandstorm kicked up!"), true);
                return true;
            }

            case "hail", "snowscape" -> {
                SynchroWeatherZone.set(player, SynchroWeatherZone.WeatherType.HAIL, MANY_TURNS);
                // Hail slows everyone else within 8 blocks with Slowness II (amplifier 1) for 100
                // ticks; Snowscape shares this case and also sets a HAIL zone.
                applyAoEStatusInRadius(world, player, 8, MobEffects.MOVEMENT_SLOWDOWN, ONE_TURN, 1);
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, MANY_TURNS, 0, false, true, true));
                player.displayClientMessage(Component.literal("Hail started to fall!"), true);
                return true;
            }

            case "auroraveil" -> {
                // Aurora Veil sets a SNOW zone, not hail, and grants Resistance II for 30 seconds.
                SynchroWeatherZone.set(player, SynchroWeatherZone.WeatherType.SNOW, MANY_TURNS);
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, MANY_TURNS, 1, false, true, true));
                player.displayClientMessage(Component.literal("Aurora Veil raised a shimmering barrier!"), true);
                return true;
            }

            // ═══ TERRAIN ══════════════════════════════════════════════════════
            case "electricterrain" -> {
                // Terrains create no zone; each is only a 30-second self-buff, here Speed I.
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, MANY_TURNS, 0, false, true, true));
                player.displayClientMessage(Component.literal("An electric current ran across the ground!"), true);
                return true;
            }

            case "psychicterrain" -> {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, MANY_TURNS, 0, false, true, true));
                player.displayClientMessage(Component.literal("The ground turned weird and mystical!"), true);
                return true;
            }

            case "mistyterrain" -> {
                // The clear must come first: removeAllEffects after the add would also strip the
                // new Resistance.
                player.removeAllEffects();
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, MANY_TURNS, 0, false, true, true));
                player.displayClientMessage(Component.literal("Mist swirled across the ground!"), true);
                return true;
            }

            case "grassyterrain" -> {
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, MANY_TURNS, 0, false, true, true));
                return true;
            }

            // ═══ REFLECT / LIGHT SCREEN / SCREENS ════════════════════════════
            case "lightscreen", "reflect", "auroraveil2", "safeguard" -> {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, MANY_TURNS, 0, false, true, true));
                // Only names starting with "lightscreen" get the first message; Reflect, Safeguard
                // and the veil alias all get the second.
                player.displayClientMessage(Component.literal(
                    moveId.startsWith("lightscreen") ? "A wondrous wall protected the team!" :
                    "A wall of light cut the damage!"), true);
                return true;
            }

            // ═══ CHARGE (charged state) ═══════════════════════════════════════
            case "charge" -> {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, ONE_TURN, 0, false, true, true));
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, ONE_TURN, 0, false, true, true));
                player.displayClientMessage(Component.literal("Charged up power!"), true);
                return true;
            }

            case "powerreserve", "powerreservation" -> {
                // Matched with no effect, returning false.
                return false;
            }

            // ═══ ATTRACT / CHOICE MOVES ══════════════════════════════════════
            case "attract" -> {
                if (target != null) {
                    // Infatuation is Slowness II (amplifier 1) for 30 seconds.
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, MANY_TURNS, 1, false, true, true));
                    player.displayClientMessage(Component.literal("Target became infatuated!"), true);
                }
                return target != null;
            }

            case "encore" -> {
                if (target != null) {
                    // Encore and Taunt both use Confusion for 15 seconds; only the messages
                    // differ.
                    target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, FEW_TURNS, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Target must use the same move!"), true);
                }
                return target != null;
            }

            case "taunt" -> {
                if (target != null) {
                    target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, FEW_TURNS, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Target can only use attacking moves!"), true);
                }
                return target != null;
            }

            case "lunge", "partingshot2" -> {
                if (target != null) {
                    target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, FEW_TURNS, 0, false, true, true));
                }
                return target != null;
            }

            // ═══ GRAVITY ═════════════════════════════════════════════════════
            case "gravity" -> {
                applyAoEStatusInRadius(world, player, 10, MobEffects.MOVEMENT_SLOWDOWN, MANY_TURNS, 0);
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, MANY_TURNS, 0, false, true, true));
                player.displayClientMessage(Component.literal("Gravity intensified!"), true);
                return true;
            }

            // ═══ SPITE (reduce target move PP - just display) ════════════════
            case "spite" -> {
                // Spite only shows a message; nothing on the target changes, but the case still
                // returns true when a target exists.
                if (target != null) {
                    player.displayClientMessage(Component.literal("Cut the target's move PP!"), true);
                }
                return target != null;
            }

            case "meanlook", "block", "nomoreevasion" -> {
                if (target != null) {
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, MANY_TURNS, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Target can't escape!"), true);
                }
                return target != null;
            }

            case "perishsong" -> {
                // Perish Song reaches 12 blocks and gives Wither III (amplifier 2) for 30 seconds
                // to everyone there, then the same to the player, since the AoE leaves the player
                // out.
                applyAoEStatusInRadius(world, player, 12, MobEffects.WITHER, MANY_TURNS, 2);
                player.addEffect(new MobEffectInstance(MobEffects.WITHER, MANY_TURNS, 2, false, true, true));
                player.displayClientMessage(Component.literal("All Pokémon hearing the song will faint in 3 turns!"), true);
                return true;
            }

            // ═══ BELLY DRUM (sacrifice HP to max Attack) ══════════════════════
            case "bellydrum" -> {
                // The check needs more than half of max health: at 20 max, 10.5 health passes and
                // pays 10, while exactly 10 fails.
                if (player.getHealth() > player.getMaxHealth() * 0.5f) {
                    // Damage is dealt before the multiplier is stored; armor or resistance can
                    // make the actual loss smaller than half.
                    player.hurt(world.damageSources().generic(), player.getMaxHealth() * 0.5f);
                    CompoundTag boosts = SynchroAttachments.getStatBoosts(player);
                    if (boosts == null) boosts = new CompoundTag();
                    // attackMult 4.0 replaces any previous value rather than multiplying it, so
                    // using Belly Drum twice still leaves 4.0.
                    boosts.putFloat("attackMult", 4.0f);
                    SynchroAttachments.setStatBoosts(player, boosts);
                    player.displayClientMessage(Component.literal("Attack was maxed out!"), true);
                    return true;
                }
                player.displayClientMessage(Component.literal("Too weak to use Belly Drum!"), true);
                return false;
            }

            // ═══ PAIN SPLIT ══════════════════════════════════════════════════
            case "painsplit" -> {
                if (target != null) {
                    // Pain Split averages the two health totals and clamps each side to its own
                    // max: player 6 and target 20 give 26, so each is set to 13; if the player's
                    // max were 10, the player would get 10 and the target 13, losing the spare 3.
                    float combined = player.getHealth() + target.getHealth();
                    float split = combined / 2;
                    float clampedPlayer = Math.min(player.getMaxHealth(), split);
                    float clampedTarget = Math.min(target.getMaxHealth(), split);
                    // setHealth bypasses damage and armor, so the split is exact and can raise
                    // either side.
                    player.setHealth(clampedPlayer);
                    target.setHealth(clampedTarget);
                    player.displayClientMessage(Component.literal("HP was split evenly!"), true);
                }
                return target != null;
            }

            // ═══ PSYCH UP / COPY STATS (approximate with buff matching) ══════
            case "psychup" -> {
                if (target != null) {
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, FEW_TURNS, 0, false, true, true));
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, FEW_TURNS, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Copied the target's stat changes!"), true);
                }
                return target != null;
            }

            // ═══ HAZE (clear all stat changes) ═══════════════════════════════
            case "haze" -> {
                // Haze wipes the player's effects and replaces the stat-boost tag with an empty
                // one, which drops attackMult, targetDefMult and targetSpDefMult together.
                player.removeAllEffects();
                SynchroAttachments.setStatBoosts(player, new CompoundTag());
                // The target's effects are cleared too when there is one, but Haze returns true
                // either way.
                if (target != null) target.removeAllEffects();
                player.displayClientMessage(Component.literal("All stat changes were eliminated!"), true);
                return true;
            }

            // ═══ BURN-CHANCE MOVES (non-guaranteed) ══════════════════════════
            case "ember", "flamewheel", "blazekick", "pyroball", "searingshot",
                 "fierywrath", "sandsearstorm" -> {
                if (target != null) {
                    // Same 10% three-second burn as the Flamethrower group.
                    if (Math.random() < 0.10) target.igniteForSeconds(3);
                    return true;
                }
                return false;
            }

            case "infernalparade" -> {
                if (target != null) {
                    // A 30% roll for a 4-second burn.
                    if (Math.random() < 0.30) target.igniteForSeconds(4);
                    return true;
                }
                return false;
            }

            case "heatwave" -> {
                if (target != null) {
                    // Heat Wave gets its own case but behaves like the 10% burn group.
                    if (Math.random() < 0.10) target.igniteForSeconds(3);
                    return true;
                }
                return false;
            }

            case "firelash", "scorchingsands" -> {
                if (target != null) {
                    // Defense lower
                    CompoundTag b = SynchroAttachments.getStatBoosts(player);
                    // These moves store the 0.67 defense multiplier on every hit with a target,
                    // with no random roll.
                    if (b == null) b = new CompoundTag();
                    b.putFloat("targetDefMult", 0.67f);
                    SynchroAttachments.setStatBoosts(player, b);
                    player.displayClientMessage(Component.literal("Target's Defense fell!"), true);
                }
                return target != null;
            }

            // ═══ PARALYSIS-CHANCE MOVES ══════════════════════════════════════
            case "forcepalm", "forcepalm2" -> {
                // A 30% roll for Slowness VII (amplifier 6) over 30 seconds, the same slowness
                // Thunder Wave applies, but without the mining fatigue or tint.
                if (target != null) {
                    if (Math.random() < 0.30)
                        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, MANY_TURNS, 6, false, true, true));
                } return target != null;
            }

            case "dragonbreath" -> {
                if (target != null) {
                    // Dragon Breath's paralysis chance uses Slowness V (amplifier 4).
                    if (Math.random() < 0.30)
                        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, MANY_TURNS, 4, false, true, true));
                } return target != null;
            }

            // Several spellings of one move are listed so any of them matches.
            case "bounce", "wildboltstorm", "wildbolt storm", "wilboltstorm" -> {
                if (target != null) {
                    if (Math.random() < 0.30)
                        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, MANY_TURNS, 4, false, true, true));
                } return target != null;
            }

            case "twineedle" -> {
                if (target != null) {
                    // A 20% roll for 30 seconds of Poison I.
                    if (Math.random() < 0.20)
                        target.addEffect(new MobEffectInstance(MobEffects.POISON, MANY_TURNS, 0, false, true, true));
                } return target != null;
            }

            case "zippyzap", "zippyzap2" -> {
                // Zippy Zap pairs the 5-tick crit-style Strength with a guaranteed flinch on the
                // target.
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 5, 0, false, false, false));
                if (target != null)
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 15, 127, false, false, false));
                return target != null;
            }

            case "firefang" -> {
                if (target != null) {
                    // One roll decides both outcomes: below 0.10 burns, from 0.10 up to 0.20
                    // flinches, so each has a 10% chance and they never both happen.
                    double roll = Math.random();
                    if (roll < 0.10) target.igniteForSeconds(3);
                    else if (roll < 0.20) target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 15, 127, false, false, false));
                } return target != null;
            }

            case "icefang" -> {
                if (target != null) {
                    double roll = Math.random();
                    // The same split roll: 10% for the 100-tick Slowness IV freeze, 10% for the
                    // flinch.
                    if (roll < 0.10) target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ONE_TURN, 3, false, true, true));
                    else if (roll < 0.20) target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 15, 127, false, false, false));
                } return target != null;
            }

            case "thunderfang" -> {
                if (target != null) {
                    double roll = Math.random();
                    // Here the first 10% is paralysis-style Slowness V for 30 seconds, the next
                    // 10% a flinch.
                    if (roll < 0.10) target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, MANY_TURNS, 4, false, true, true));
                    else if (roll < 0.20) target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 15, 127, false, false, false));
                } return target != null;
            }

            // A plain 30% flinch group; misspelled and correct names are both listed so either
            // matches.
            case "dragonrush", "hyerfang", "hyperfang", "heartsstamp", "heartstamp",
                 "mountaingale", "rollingkick", "floatyfall", "upperhand",
                 "tripledive", "barbbaragge", "barbbarrage" -> {
                if (target != null) {
                    if (Math.random() < 0.30)
                        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 15, 127, false, false, false));
                } return target != null;
            }

            case "acid", "aciddownpour" -> {
                if (target != null) {
                    if (Math.random() < 0.10) {
                        target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, FEW_TURNS, 0, false, true, true));
                        player.displayClientMessage(Component.literal("Target's Sp. Def fell!"), true);
                    }
                } return target != null;
            }

            case "earthpower", "focusblast" -> {
                if (target != null) {
                    // Same 10% Sp. Def drop as Acid, but silent.
                    if (Math.random() < 0.10)
                        target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, FEW_TURNS, 0, false, true, true));
                } return target != null;
            }

            case "lusterpurge", "luminacrash" -> {
                if (target != null) {
                    // Lumina Crash skips the roll and always applies; Luster Purge lands half the
                    // time.
                    boolean always = moveId.equals("luminacrash");
                    if (always || Math.random() < 0.50) {
                        // Mining Fatigue II for 30 seconds models a sharp drop.
                        target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, MANY_TURNS, 1, false, true, true));
                        player.displayClientMessage(Component.literal("Target's Sp. Def sharply fell!"), true);
                    }
                } return target != null;
            }

            // ═══ SP.ATK LOWER (special moves) ═══════════════════════════════
            case "mysticalfire", "skittersmack", "snarl", "spiritbreak",
                 "eerieimpulse", "mysticalpower" -> {
                if (target != null) {
                    // Eerie Impulse gets amplifier 1, a two-stage drop; the others get amplifier
                    // 0.
                    int amp = moveId.equals("eerieimpulse") ? 1 : 0;
                    target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, FEW_TURNS, amp, false, true, true));
                    player.displayClientMessage(Component.literal("Target's Sp. Atk fell!"), true);
                } return target != null;
            }

            case "captivate", "eeriespell" -> {
                if (target != null) {
                    // Mining Fatigue II for 30 seconds, with no roll.
                    target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, MANY_TURNS, 1, false, true, true));
                    player.displayClientMessage(Component.literal("Target's Sp. Atk harshly fell!"), true);
                } return target != null;
            }

            // ═══ VENOSHOCK (extra damage if poisoned) ════════════════════════
            case "venoshock" -> {
                if (target != null) {
                    // A poisoned target takes a second hit whose size comes from
                    // SynchroMoveHandler.calcDamage, on top of whatever damage the move already
                    // dealt elsewhere.
                    if (target.hasEffect(MobEffects.POISON)) {
                        target.hurt(world.damageSources().playerAttack(player),
                            SynchroMoveHandler.calcDamage(player, move, summoned));
                        player.displayClientMessage(Component.literal("Venoshock powered up by poison!"), true);
                    } else if (Math.random() < 0.30) {
                        target.addEffect(new MobEffectInstance(MobEffects.POISON, MANY_TURNS, 0, false, true, true));
                    }
                } return target != null;
            }

            // ═══ VENOM DRENCH ════════════════════════════════════════════════
            case "venomdrench" -> {
                // The drops apply only to a poisoned target; an unpoisoned target is left as is
                // but the case still returns true.
                if (target != null && target.hasEffect(MobEffects.POISON)) {
                    target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, FEW_TURNS, 0, false, true, true));
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, FEW_TURNS, 0, false, true, true));
                    target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, FEW_TURNS, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Target's stats fell due to poison!"), true);
                } return target != null;
            }

            // ═══ CRUNCH / SHADOW BONE (20% def lower) ════════════════════════
            case "crunch", "shadowbone" -> {
                if (target != null) {
                    // A 20% roll stores targetDefMult 0.67, with no message.
                    if (Math.random() < 0.20) {
                        CompoundTag b = SynchroAttachments.getStatBoosts(player);
                        if (b == null) b = new CompoundTag();
                        b.putFloat("targetDefMult", 0.67f);
                        SynchroAttachments.setStatBoosts(player, b);
                    }
                } return target != null;
            }

            case "crushclaw", "rocktomb" -> {
                if (target != null) {
                    // A 50% roll for the same stored defense drop, with a message.
                    if (Math.random() < 0.50) {
                        CompoundTag b = SynchroAttachments.getStatBoosts(player);
                        if (b == null) b = new CompoundTag();
                        b.putFloat("targetDefMult", 0.67f);
                        SynchroAttachments.setStatBoosts(player, b);
                        player.displayClientMessage(Component.literal("Target's Defense fell!"), true);
                    }
                } return target != null;
            }

            case "irontail", "shadowpunch" -> {
                if (target != null) {
                    // A 30% roll for the stored defense drop.
                    if (Math.random() < 0.30) {
                        CompoundTag b = SynchroAttachments.getStatBoosts(player);
                        if (b == null) b = new CompoundTag();
                        b.putFloat("targetDefMult", 0.67f);
                        SynchroAttachments.setStatBoosts(player, b);
                    }
                } return target != null;
            }

            case "firelash2", "thunderouskick", "triplearrows" -> {
                if (target != null) {
                    CompoundTag b = SynchroAttachments.getStatBoosts(player);
                    if (b == null) b = new CompoundTag();
                    b.putFloat("targetDefMult", 0.67f);
                    SynchroAttachments.setStatBoosts(player, b);
                    player.displayClientMessage(Component.literal("Target's Defense fell!"), true);
                    // Only Triple Arrows adds the 30% flinch; the defense drop above applies to
                    // all three names.
                    if (moveId.equals("triplearrows") && Math.random() < 0.30) {
                        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 15, 127, false, false, false));
                    }
                } return target != null;
            }

            case "liquidation" -> {
                if (target != null) {
                    // Same 20% stored defense drop as Crunch.
                    if (Math.random() < 0.20) {
                        CompoundTag b = SynchroAttachments.getStatBoosts(player);
                        if (b == null) b = new CompoundTag();
                        b.putFloat("targetDefMult", 0.67f);
                        SynchroAttachments.setStatBoosts(player, b);
                    }
                } return target != null;
            }

            case "scaleshot" -> {
                if (target != null) {
                    // Scale Shot stores the drop on every hit with a target, without a message.
                    CompoundTag b = SynchroAttachments.getStatBoosts(player);
                    if (b == null) b = new CompoundTag();
                    b.putFloat("targetDefMult", 0.67f);
                    SynchroAttachments.setStatBoosts(player, b);
                } return target != null;
            }

            // ═══ SPEED LOWER (single target) ═════════════════════════════════
            case "bulldoze2", "drumbeating", "lowsweep", "pounce", "rocktomb2",
                 "tarpshot", "tarshot" -> {
                if (target != null) {
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, FEW_TURNS, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Target's Speed fell!"), true);
                } return target != null;
            }

            case "bulldoze" -> {
                // Bulldoze hits everything except the player within 5 blocks and returns true even
                // when nothing is nearby.
                applyAoEStatusInRadius(world, player, 5, MobEffects.MOVEMENT_SLOWDOWN, FEW_TURNS, 0);
                player.displayClientMessage(Component.literal("Speed of nearby Pokémon fell!"), true);
                return true;
            }

            // ═══ ATTACK LOWER (status moves) ═════════════════════════════════
            case "tropkick", "playnice", "confide", "partingshot3" -> {
                if (target != null) {
                    target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, FEW_TURNS, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Target's Attack fell!"), true);
                } return target != null;
            }

            case "springtidestorm" -> {
                if (target != null) {
                    if (Math.random() < 0.30)
                        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, FEW_TURNS, 0, false, true, true));
                } return target != null;
            }

            // ═══ OCTOLOCK (trap + def lower) ═════════════════════════════════
            case "octolock" -> {
                if (target != null) {
                    target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, MANY_TURNS, 0, false, true, true));
                    target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, MANY_TURNS, 0, false, true, true));
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, MANY_TURNS, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Target is bound! All defenses falling!"), true);
                } return target != null;
            }

            // ═══ ACCURACY LOWER (smokescreen, etc.) ═════════════════════════
            case "smokescreen", "flash", "kinesis", "leaftornado",
                 "sandattack", "muddywater", "mirrorshot", "mudbomb2" -> {
                if (target != null) {
                    target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, ONE_TURN, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Target's accuracy fell!"), true);
                } return target != null;
            }

            // ═══ CONFUSE-CHANCE MOVES ════════════════════════════════════════
            case "waterpulse", "signalbeam", "rockclimb", "strangesteam",
                 "dizzypunch", "hurricane", "overdrive" -> {
                if (target != null) {
                    // A 20% roll for 100 ticks of confusion.
                    if (Math.random() < 0.20)
                        target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, ONE_TURN, 0, false, true, true));
                } return target != null;
            }

            // ═══ THRASH (self confuse) ═══════════════════════════════════════
            case "outrage", "petaldance", "thrash", "ragingfury" -> {
                // The rampage moves confuse the player, not the target, and ignore whether a
                // target exists.
                player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, ONE_TURN, 0, false, true, true));
                player.displayClientMessage(Component.literal("Became confused due to fatigue!"), true);
                return true;
            }

            // ═══ BARRAGE / MALIGNANT CHAIN ════════════════════════════════════
            case "barbbarrage2", "malignantchain" -> {
                if (target != null) {
                    // A 50% roll for Poison II (amplifier 1) over 30 seconds.
                    if (Math.random() < 0.50)
                        target.addEffect(new MobEffectInstance(MobEffects.POISON, MANY_TURNS, 1, false, true, true));
                } return target != null;
            }

            case "smog" -> {
                if (target != null) {
                    // Smog's chance is 40%.
                    if (Math.random() < 0.40)
                        target.addEffect(new MobEffectInstance(MobEffects.POISON, MANY_TURNS, 0, false, true, true));
                } return target != null;
            }

            case "toxicthread" -> {
                if (target != null) {
                    // Toxic Thread poisons for 30 seconds but slows for only 15.
                    target.addEffect(new MobEffectInstance(MobEffects.POISON, MANY_TURNS, 0, false, true, true));
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, FEW_TURNS, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Poisoned the target and lowered their Speed!"), true);
                } return target != null;
            }

            case "mortalspin" -> {
                // Mortal Spin poisons every other living entity within 4 blocks for 15 seconds.
                applyAoEStatusInRadius(world, player, 4, MobEffects.POISON, FEW_TURNS, 0);
                player.displayClientMessage(Component.literal("Spun and poisoned nearby foes!"), true);
                return true;
            }

            // ═══ RECOIL (HP-based, not damage-based) ═════════════════════════
            case "wavecrash", "chloroblast", "rockwrecker" -> {
                // Same fixed eighth-of-max recoil as the earlier recoil group, grouped separately
                // under its own header.
                float recoil = player.getMaxHealth() * 0.125f;
                player.hurt(world.damageSources().generic(), recoil);
                player.displayClientMessage(Component.literal("Recoil!"), true);
                return true;
            }

            case "steelbeam" -> {
                // Steel Beam costs half of max health, 10 points for a 20-max player, whether or
                // not a target was hit, and can kill.
                float recoil = player.getMaxHealth() * 0.50f;
                player.hurt(world.damageSources().generic(), recoil);
                player.displayClientMessage(Component.literal("Massive recoil!"), true);
                return true;
            }

            case "gigaimpact", "blastburn", "hydrocannon", "frenzyplant",
                 "roaroftime", "meteorassault", "prismalaser", "eternabeam",
                 "gigatonhammer" -> {
                // Recharge moves slow the player with Slowness III for 100 ticks instead of
                // skipping a turn.
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ONE_TURN, 2, false, true, true));
                player.displayClientMessage(Component.literal("Must recharge!"), true);
                return true;
            }

            // ═══ MEDITATE ════════════════════════════════════════════════════
            case "meditate" -> {
                // Matched with no effect, returning false.
                return false;
            }

            // ═══ VICTORY DANCE (self def up) ═════════════════════════════════
            case "victorydance" -> {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, FEW_TURNS, 0, false, true, true));
                player.displayClientMessage(Component.literal("Defense rose!"), true);
                return true;
            }

            // ═══ TIDYUP (cosmetic cleanup) ════════════════════════════════════
            case "tidyup" -> {
                // Only a message; no hazards or effects are cleared.
                player.displayClientMessage(Component.literal("Tidied up the field!"), true);
                return true;
            }

            // ═══ TAKE HEART (spdef up, heal status) ═════════════════════════
            case "takeheart" -> {
                // Clearing runs before the Resistance is added so the new buff survives.
                player.removeAllEffects();
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, FEW_TURNS, 0, false, true, true));
                player.displayClientMessage(Component.literal("Sp. Def rose! Status healed!"), true);
                return true;
            }

            // ═══ ESPER WING (70% spatk up) ═══════════════════════════════════
            case "esperwing" -> {
                if (Math.random() < 0.70) {
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, FEW_TURNS, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Sp. Atk rose!"), true);
                }
                return true;
            }

            // ═══ TORCH SONG (spatk up) ══════════════════════════════════════
            case "torchsong" -> {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, FEW_TURNS, 0, false, true, true));
                player.displayClientMessage(Component.literal("Sp. Atk rose!"), true);
                return true;
            }

            // ═══ TRAILBLAZE / AQUA STEP ══════════════════════════════════════
            case "trailblaze", "aquastep" -> {
                return false;
            }

            // ═══ SHELTER (def sharply up, maybe) ════════════════════════════
            case "shelter", "psyshieldbash" -> {
                // Shelter gets Resistance II and Psyshield Bash Resistance I, both for 15 seconds.
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, FEW_TURNS,
                    moveId.equals("shelter") ? 1 : 0, false, true, true));
                player.displayClientMessage(Component.literal("Defense rose!"), true);
                return true;
            }

            // ═══ OMINOUS WIND / SILVER WIND (10% all stats up) ══════════════
            case "ominouswind", "silverwind" -> {
                // One 10% roll grants all three buffs together or none of them.
                if (Math.random() < 0.10) {
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, FEW_TURNS, 0, false, true, true));
                    player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, FEW_TURNS, 0, false, true, true));
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, FEW_TURNS, 0, false, true, true));
                    player.displayClientMessage(Component.literal("All stats rose!"), true);
                }
                return true;
            }

            // ═══ FILLET AWAY (50% HP, Sp.Atk + Speed massively up) ══════════
            case "filletaway" -> {
                float cost = player.getMaxHealth() * 0.50f;
                // The margin needs health above half of max plus one: at 20 max, health must
                // exceed 11 to pay 10.
                if (player.getHealth() > cost + 1) {
                    player.hurt(world.damageSources().generic(), cost);
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, FEW_TURNS, 1, false, true, true));
                    player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, FEW_TURNS, 1, false, true, true));
                    player.displayClientMessage(Component.literal("Sp. Atk and Speed rose sharply at cost of HP!"), true);
                } else {
                    player.displayClientMessage(Component.literal("Too weak to use Fillet Away!"), true);
                }
                // Unlike Substitute and Belly Drum, Fillet Away returns true even when too weak to
                // pay.
                return true;
            }

            // ═══ HALVE HP MOVES ═══════════════════════════════════════════════
            case "superfang", "ruination" -> {
                if (target != null) {
                    // Halving is floored at 1 health, so these moves never kill: 3 health becomes
                    // 1.5, and 1.5 becomes 1, not 0.75.
                    target.setHealth(Math.max(1f, target.getHealth() * 0.50f));
                    player.displayClientMessage(Component.literal("Cut the target's HP in half!"), true);
                }
                return target != null;
            }

            // ═══ LEVEL-DAMAGE ════════════════════════════════════════════════
            case "nightshade", "seismictoss" -> {
                if (target != null) {
                    // Fixed damage is level divided by 5: a level 50 summoned Pokemon deals 10
                    // points; the division is in float, so level 7 deals 1.4.
                    float lvlDmg = summoned.getLevel() / 5f;
                    target.hurt(world.damageSources().playerAttack(player), lvlDmg);
                }
                return target != null;
            }

            case "dragonrage" -> {
                // Dragon Rage and Sonic Boom deal flat 4 and 2 points as player attacks.
                if (target != null) target.hurt(world.damageSources().playerAttack(player), 4f);
                return target != null;
            }

            case "sonicboom" -> {
                if (target != null) target.hurt(world.damageSources().playerAttack(player), 2f);
                return target != null;
            }

            case "psywave" -> {
                if (target != null) {
                    // Psywave multiplies level by a factor from 0.5 up to just under 1.5, then
                    // divides by 5: at level 50 the damage falls between 5 and just under 15.
                    float lvlDmg = (float)(summoned.getLevel() * (0.5 + Math.random())) / 5f;
                    target.hurt(world.damageSources().playerAttack(player), lvlDmg);
                }
                return target != null;
            }

            // ═══ CIRCLE THROW / FLIP TURN (phaze) ════════════════════════════
            case "circlethrow", "flipturn" -> {
                if (target != null) {
                    // Circle Throw and Flip Turn reuse Roar's push: 2.5 horizontal away from the
                    // player and 0.6 up.
                    Vec3 away = target.position().subtract(player.position()).normalize();
                    target.setDeltaMovement(away.x * 2.5, 0.6, away.z * 2.5);
                    target.hurtMarked = true;
                    player.displayClientMessage(Component.literal("Target was blown away!"), true);
                }
                return target != null;
            }

            // ═══ VOLT SWITCH / U-TURN (self launch) ══════════════════════════
            case "voltswitch", "uturn" -> {
                // The player is pushed opposite to where they look, at half strength horizontally
                // and 0.2 up; looking due north sends them south at 0.5.
                Vec3 back = player.getViewVector(1f).reverse();
                player.setDeltaMovement(back.x * 0.5, 0.2, back.z * 0.5);
                // hurtMarked is set on the player too, so the velocity reaches their client.
                player.hurtMarked = true;
                player.displayClientMessage(Component.literal("Retreated after the hit!"), true);
                return true;
            }

            // ═══ TELEKINESIS (levitate target) ═══════════════════════════════
            case "telekinesis" -> {
                if (target != null) {
                    target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, FEW_TURNS, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Target was lifted into the air!"), true);
                }
                return target != null;
            }

            // ═══ MAGNET RISE (self levitate) ══════════════════════════════════
            case "magnetrise" -> {
                player.addEffect(new MobEffectInstance(MobEffects.LEVITATION, FEW_TURNS, 0, false, true, true));
                player.displayClientMessage(Component.literal("Levitated on electromagnetism!"), true);
                return true;
            }

            // ═══ REFRESH (heal status) ════════════════════════════════════════
            case "refresh", "healingwish" -> {
                // Refresh and Healing Wish set health to full and then remove every effect,
                // beneficial ones included.
                player.setHealth(player.getMaxHealth());
                player.removeAllEffects();
                player.displayClientMessage(Component.literal("HP restored and status healed!"), true);
                return true;
            }

            case "lunarblessing" -> {
                // Lunar Blessing heals the smaller 0.25 fraction before clearing effects.
                SynchroPassiveEffects.healPlayer(player, 0.25f);
                player.removeAllEffects();
                player.displayClientMessage(Component.literal("Lunar blessing restored HP and cured status!"), true);
                return true;
            }

            // ═══ WAKE-UP SLAP / SMELLING SALTS (cure sleep/paralysis target) ═
            case "wakeupslapb", "smellingsalts" -> {
                if (target != null) {
                    // These remove the Blindness and slowness that this class uses for sleep and
                    // paralysis, so they also cancel flinches, traps and any other slowness on the
                    // target.
                    target.removeEffect(MobEffects.BLINDNESS);
                    target.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                }
                return target != null;
            }

            case "worryseed" -> {
                if (target != null) {
                    // Only Blindness is removed; the amplifier-127 slowness half of sleep stays.
                    target.removeEffect(MobEffects.BLINDNESS);
                    player.displayClientMessage(Component.literal("Target became unable to sleep!"), true);
                }
                return target != null;
            }

            // ═══ TORMENT / NIGHTMARE ══════════════════════════════════════════
            case "torment" -> {
                if (target != null) {
                    // Torment uses the same 15-second Confusion as Encore and Taunt.
                    target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, FEW_TURNS, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Target was tormented!"), true);
                }
                return target != null;
            }

            case "nightmare" -> {
                if (target != null && target.hasEffect(MobEffects.BLINDNESS)) {
                    target.addEffect(new MobEffectInstance(MobEffects.WITHER, MANY_TURNS, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Target was locked in a nightmare!"), true);
                }
                return target != null;
            }

            // ═══ TOPSY-TURVY ══════════════════════════════════════════════════
            case "topstopturvy", "topsyturvy" -> {
                if (target != null) {
                    // Stat changes are not inverted: the target's effects are all removed.
                    target.removeAllEffects();
                    player.displayClientMessage(Component.literal("Target's stat changes were inverted!"), true);
                }
                return target != null;
            }

            // ═══ SPECTRAL THIEF ══════════════════════════════════════════════
            case "spectralthief" -> {
                if (target != null) {
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, FEW_TURNS, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Stole the target's stat boosts!"), true);
                }
                return target != null;
            }

            // ═══ SALT CURE ════════════════════════════════════════════════════
            case "saltcure" -> {
                if (target != null) {
                    target.addEffect(new MobEffectInstance(MobEffects.WITHER, MANY_TURNS, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Target was salt-cured!"), true);
                }
                return target != null;
            }

            // ═══ GASTRO ACID ══════════════════════════════════════════════════
            case "gastroacid" -> {
                if (target != null) {
                    target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, FEW_TURNS, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Target's ability was suppressed!"), true);
                }
                return target != null;
            }

            // ═══ EMBARGO / HEAL BLOCK ════════════════════════════════════════
            case "embargo", "healblock" -> {
                if (target != null) {
                    // Both moves give Mining Fatigue II for 30 seconds; the message is chosen by
                    // name.
                    target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, MANY_TURNS, 1, false, true, true));
                    player.displayClientMessage(Component.literal(
                        moveId.equals("embargo") ? "Target can't use items!" : "Target can't use healing moves!"), true);
                }
                return target != null;
            }

            // ═══ IMPRISON ════════════════════════════════════════════════════
            case "imprison" -> {
                // Effect: opponents can't use moves that the user knows
                // Approximate with nausea on nearby entities
                applyAoEStatusInRadius(world, player, 8, MobEffects.CONFUSION, FEW_TURNS, 0);
                player.displayClientMessage(Component.literal("Sealed nearby opponents' shared moves!"), true);
                return true;
            }

            // ═══ DEFOG ═══════════════════════════════════════════════════════
            case "defog" -> {
                // Defog blinds the target for 100 ticks when there is one and returns true either
                // way; no placed hazards are removed.
                if (target != null) target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, ONE_TURN, 0, false, true, true));
                player.displayClientMessage(Component.literal("The field was cleared of hazards!"), true);
                return true;
            }

            // ═══ TRICK ROOM ══════════════════════════════════════════════════
            case "trickroom" -> {
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, FEW_TURNS, 0, false, true, true));
                player.displayClientMessage(Component.literal("The dimensions were twisted!"), true);
                return true;
            }

            // ═══ QUASH (speed lowered to last) ═══════════════════════════════
            case "quash" -> {
                if (target != null) {
                    // Slowness V for 100 ticks.
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ONE_TURN, 4, false, true, true));
                    player.displayClientMessage(Component.literal("Target has been quashed!"), true);
                }
                return target != null;
            }

            // ═══ SPICY EXTRACT ═══════════════════════════════════════════════
            case "spicyextract" -> {
                if (target != null) {
                    CompoundTag b = SynchroAttachments.getStatBoosts(player);
                    if (b == null) b = new CompoundTag();
                    b.putFloat("targetDefMult", 0.67f);
                    SynchroAttachments.setStatBoosts(player, b);
                    // Only the defense multiplier is stored; nothing raises the target's attack
                    // despite the message.
                    player.displayClientMessage(Component.literal("Target's Sp. Atk rose, Defense fell!"), true);
                }
                return target != null;
            }

            // ═══ ENTRY HAZARDS (placed a few blocks ahead of the player) ═════
            case "stealthrock", "stealthrocks" -> {
                // Hazards are handed to SynchroHazards with a kind and a point about 3 blocks
                // ahead, worked out by hazardPos; each of the four hazard cases returns true.
                SynchroHazards.place(player,
                    SynchroHazards.Kind.STEALTH_ROCK, hazardPos(player));
                player.displayClientMessage(Component.literal("Pointed stones float around the area!"), true);
                return true;
            }

            case "spikes" -> {
                SynchroHazards.place(player,
                    SynchroHazards.Kind.SPIKES, hazardPos(player));
                player.displayClientMessage(Component.literal("Spikes were scattered on the ground!"), true);
                return true;
            }

            case "toxicspikes" -> {
                SynchroHazards.place(player,
                    SynchroHazards.Kind.TOXIC_SPIKES, hazardPos(player));
                player.displayClientMessage(Component.literal("Poison spikes were scattered!"), true);
                return true;
            }

            case "stickyweb" -> {
                SynchroHazards.place(player,
                    SynchroHazards.Kind.STICKY_WEB, hazardPos(player));
                player.displayClientMessage(Component.literal("A sticky web spread across the ground!"), true);
                return true;
            }

            // ═══ FURY CUTTER (attack boost) ══════════════════════════════════
            case "furycutter" -> {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, ONE_TURN * 2, 0, false, false, false));
                return false;
            }

            case "psych up", "psychup2" -> {
                // Matched with no effect; "psych up" with a space only matches a name that keeps
                // the space.
                return false;
            }

            // ═══ COIL (def up) ═══════════════════════════════════════════════
            case "coil" -> {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, FEW_TURNS, 0, false, true, true));
                return true;
            }

            // ═══ ICY WIND (speed lower) ═══════════════════════════════════════
            case "icywind" -> {
                if (target != null) {
                    // Slowness II for 200 ticks, with no message.
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ONE_TURN * 2, 1, false, true, true));
                }
                return target != null;
            }

            // ═══ SCARY FACE (speed sharply lower) ════════════════════════════
            case "scaryface" -> {
                if (target != null) {
                    // Slowness V for 30 seconds.
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, MANY_TURNS, 4, false, true, true));
                    player.displayClientMessage(Component.literal("Target's Speed fell sharply!"), true);
                }
                return target != null;
            }

            // ═══ TRI ATTACK (random status effect) ═══════════════════════════
            case "triattack" -> {
                if (target != null) {
                    // First a one-in-three gate, then a second roll picks the status: (int)(random
                    // × 3) gives 0, 1 or 2 with equal odds, so each outcome has about an 11%
                    // chance per use.
                    if (Math.random() < 0.333) {
                        int roll = (int)(Math.random() * 3);
                        switch (roll) {
                            case 0 -> target.igniteForSeconds(3);
                            case 1 -> target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, MANY_TURNS, 4, false, true, true));
                            case 2 -> target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ONE_TURN, 4, false, true, true));
                        }
                    }
                } return target != null;
            }

            // ═══ AXE KICK (30% confusion) ════════════════════════════════════
            case "axekick" -> {
                // A 30% confusion roll; the crash damage after it hits the player on every use,
                // even without a target.
                if (target != null && Math.random() < 0.30)
                    target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, ONE_TURN, 0, false, true, true));
                // Crash damage: 1/16 of max HP
                player.hurt(world.damageSources().generic(), player.getMaxHealth() * 0.0625f);
                // The crash damage is a sixteenth of max health, 1.25 points at 20 max.
                return target != null;
            }

            // ═══ SHADOW STRIKE (50% def lower) ═══════════════════════════════
            case "shadowstrike" -> {
                if (target != null && Math.random() < 0.50) {
                    target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ONE_TURN * 2, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Defense fell!"), true);
                } return target != null;
            }

            // ═══ SIZZLY SLIDE (burn) ═════════════════════════════════════════
            case "sizzlyslide" -> {
                // Sizzly Slide always ignites a target for 4 seconds.
                if (target != null) target.igniteForSeconds(4);
                return target != null;
            }

            // ═══ BUZZY BUZZ (slower + spdef down) ════════════════════════════
            case "buzzybuzz" -> {
                if (target != null) {
                    // Buzzy Buzz combines Slowness V with Mining Fatigue III, both for 30 seconds.
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, MANY_TURNS, 4, false, true, true));
                    target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, MANY_TURNS, 2, false, true, true));
                } return target != null;
            }

            // ═══ FREEZY FROST (clear own stats + reset target stats) ══════════
            case "freezyfrost" -> {
                // Reset own stat boosts
                player.removeEffect(MobEffects.DAMAGE_BOOST);
                // Only these four stat-style effects are removed; Resistance, Mining Fatigue and
                // the rest stay on both sides.
                player.removeEffect(MobEffects.WEAKNESS);
                player.removeEffect(MobEffects.MOVEMENT_SPEED);
                player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                // The same four effects are cleared from the target when there is one.
                if (target != null) {
                    target.removeEffect(MobEffects.DAMAGE_BOOST);
                    target.removeEffect(MobEffects.WEAKNESS);
                    target.removeEffect(MobEffects.MOVEMENT_SPEED);
                    target.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                }
                player.displayClientMessage(Component.literal("All stat changes were eliminated!"), true);
                return true;
            }

            // ═══ PALEOWAVE (50% spa lower) ════════════════════════════════════
            case "paleowave" -> {
                if (target != null && Math.random() < 0.50) {
                    target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, ONE_TURN * 2, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Special Attack fell!"), true);
                } return target != null;
            }

            // ═══ GRAV APPLE (defense lower) ══════════════════════════════════
            case "gravapple" -> {
                if (target != null) {
                    target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ONE_TURN * 2, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Defense fell!"), true);
                } return target != null;
            }

            // ═══ CHILLY RECEPTION ════════════════════════════════════════════
            case "chillyreception" -> {
                // Chilly Reception sets the same SNOW zone as Aurora Veil, which makes later
                // Synthesis-group heals pass 0.25.
                SynchroWeatherZone.set(player, SynchroWeatherZone.WeatherType.SNOW, MANY_TURNS);
                player.displayClientMessage(Component.literal("Snow started to fall!"), true);
                return true;
            }

            // ═══ RAGING BULL (shatter screens) ═══════════════════════════════
            case "ragingbull" -> {
                // Only the player's own Resistance is removed; nothing on the target changes.
                player.removeEffect(MobEffects.DAMAGE_RESISTANCE);
                player.displayClientMessage(Component.literal("The screens were shattered!"), true);
                return true;
            }

            // ═══ MIST BALL (50% spa lower) ════════════════════════════════════
            case "mistball" -> {
                if (target != null && Math.random() < 0.50) {
                    // Same 50% Sp. Atk drop as Paleowave.
                    target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, ONE_TURN * 2, 0, false, true, true));
                    player.displayClientMessage(Component.literal("Special Attack fell!"), true);
                } return target != null;
            }

            // ═══ ORDER UP (self attack up) ═══════════════════════════════════
            case "orderup" -> {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, ONE_TURN * 2, 0, false, true, true));
                player.displayClientMessage(Component.literal("Boosted by the Commander!"), true);
                return true;
            }

            // ═══ PSYCHO SHIFT ════════════════════════════════════════════════
            case "psychoshift" -> {
                if (target != null) {
                    // The transfers are tried in order: burn first, then poison, then heavy
                    // slowness, and at most one happens per use.
                    if (player.isOnFire()) {
                        target.igniteForSeconds(3);
                        // Fire is put out by zeroing the player's remaining fire ticks, while the
                        // target gets a fresh 3-second burn.
                        player.setRemainingFireTicks(0);
                        player.displayClientMessage(Component.literal("Transferred burn!"), true);
                        return true;
                    }
                    // Transfer poison
                    MobEffectInstance poison = player.getEffect(MobEffects.POISON);
                    if (poison != null) {
                        // The target gets the player's poison amplifier but a new 30-second
                        // duration, whatever time the player had left.
                        target.addEffect(new MobEffectInstance(MobEffects.POISON, MANY_TURNS, poison.getAmplifier(), false, true, true));
                        player.removeEffect(MobEffects.POISON);
                        player.displayClientMessage(Component.literal("Transferred poison!"), true);
                        return true;
                    }
                    MobEffectInstance slow = player.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
                    if (slow != null && slow.getAmplifier() >= 3) {
                        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, MANY_TURNS, 4, false, true, true));
                        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                        player.displayClientMessage(Component.literal("Transferred paralysis!"), true);
                        return true;
                    }
                }
                // Reached with no target or nothing to transfer, so false means Psycho Shift had
                // no effect.
                return false;
            }

            // ═══ JAW LOCK ════════════════════════════════════════════════════
            case "jawlock" -> {
                if (target != null) {
                    // A 15-second hidden hold at amplifier 127 on the target; the player is not
                    // held despite the message.
                    target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, FEW_TURNS, 127, false, false, false));
                    player.displayClientMessage(Component.literal("Neither can escape!"), true);
                } return target != null;
            }

            // ═══ POLLEN PUFF (heals self) ════════════════════════════════════
            case "pollenpuff" -> {
                // Pollen Puff heals the player by 0.25 whether or not a target exists.
                SynchroPassiveEffects.healPlayer(player, 0.25f);
                player.displayClientMessage(Component.literal("Revitalizing pollen!"), true);
                spawnHeartParticles(world, player);
                return true;
            }

            // ═══ CEASELESS EDGE / STONE AXE ══════════════════════════════════
            case "ceaselessedge" -> {
                if (target != null) {
                    // Ceaseless Edge deals a flat 2 generic damage rather than setting spikes;
                    // Stone Axe below does the same with 3.
                    target.hurt(world.damageSources().generic(), 2f);
                    player.displayClientMessage(Component.literal("Spikes were set!"), true);
                }
                return target != null;
            }

            case "stoneaxe" -> {
                if (target != null) {
                    target.hurt(world.damageSources().generic(), 3f);
                    player.displayClientMessage(Component.literal("Stealth Rock was set!"), true);
                }
                return target != null;
            }

            // ═══ COURT CHANGE (swap field effects — effect approximation) ════
            case "courtchange" -> {
                player.displayClientMessage(Component.literal("The field effects were swapped!"), true);
                return true;
            }

            // ═══ HEX (extra damage vs status conditions) ═══════════════════
            case "hex" -> {
                if (target != null) {
                    // Any of fire, poison, slowness, blindness, confusion or wither counts as a
                    // status, so even a trap's slowness powers up Hex.
                    boolean hasStatus = target.isOnFire() || target.hasEffect(MobEffects.POISON)
                        || target.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)
                        || target.hasEffect(MobEffects.BLINDNESS)
                        || target.hasEffect(MobEffects.CONFUSION)
                        || target.hasEffect(MobEffects.WITHER);
                    if (hasStatus) {
                        // The bonus hit uses the same calcDamage value as Venoshock, added on top
                        // of any damage already dealt.
                        target.hurt(world.damageSources().playerAttack(player),
                            SynchroMoveHandler.calcDamage(player, move, summoned));
                        player.displayClientMessage(Component.literal("Hex powered up by status!"), true);
                    }
                } return target != null;
            }

            // ═══ BRINE (extra damage if below 50% HP) ═══════════════════════
            case "brine" -> {
                // The check is at or below half: a 20-max target at exactly 10 health counts.
                if (target != null && target.getHealth() <= target.getMaxHealth() * 0.5f) {
                    target.hurt(world.damageSources().playerAttack(player),
                        SynchroMoveHandler.calcDamage(player, move, summoned));
                    player.displayClientMessage(Component.literal("Brine powered up!"), true);
                } return target != null;
            }

            // ═══ SPIN OUT ════════════════════════════════════════════════════
            case "spinout" -> {
                // Spin Out slows the player with Slowness IV for 30 seconds.
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, MANY_TURNS, 3, false, true, true));
                player.displayClientMessage(Component.literal("Speed fell sharply!"), true);
                return true;
            }

            // ═══ MAKE IT RAIN ════════════════════════════════════════════════
            case "makeitrain" -> {
                player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, MANY_TURNS, 0, false, true, true));
                player.displayClientMessage(Component.literal("Sp. Atk fell!"), true);
                return true;
            }

            // ═══ OVERHEAT / PSYCHO BOOST / DRACO METEOR (self spa sharply down)
            case "overheat", "psychoboost", "dracometeor" -> {
                // Mining Fatigue II for 30 seconds on the player; Leaf Storm below does the same
                // with its own case.
                player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, MANY_TURNS, 1, false, true, true));
                player.displayClientMessage(Component.literal("Sp. Atk fell sharply!"), true);
                return true;
            }

            // ═══ LEAF STORM (self spa sharply down) ═══════════════════════════
            case "leafstorm" -> {
                player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, MANY_TURNS, 1, false, true, true));
                player.displayClientMessage(Component.literal("Sp. Atk fell sharply!"), true);
                return true;
            }

            // ═══ SAPPY SEED (similar to leech seed) ═════════════════════════
            case "sappyseed" -> {
                if (target != null) {
                    // Same pairing as Leech Seed: Wither on the target, Regeneration on the
                    // player, each for 30 seconds.
                    target.addEffect(new MobEffectInstance(MobEffects.WITHER, MANY_TURNS, 0, false, true, true));
                    player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, MANY_TURNS, 0, false, true, true));
                    player.displayClientMessage(Component.literal("A sappy seed was planted on the target!"), true);
                }
                return target != null;
            }

            // ═══ AFTER YOU (speed boost self) ════════════════════════════════
            case "afteryou" -> {
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, ONE_TURN * 2, 0, false, true, true));
                player.displayClientMessage(Component.literal("Moved first with After You!"), true);
                return true;
            }

            // ═══ UPROAR ══════════════════════════════════════════════════════
            case "uproar" -> {
                // Unlike applyAoEStatusInRadius, the filter does not leave out the player, so the
                // player's own Blindness is also removed within the 10-block box.
                world.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(10.0), e -> e.isAlive())
                    .forEach(e -> e.removeEffect(MobEffects.BLINDNESS));
                player.displayClientMessage(Component.literal("Uproar prevents sleep nearby!"), true);
                return true;
            }

            // Any name not matched above, including one that differs only by spaces or
            // underscores, ends here and reports no effect.
            default -> {
                return false;
            }
        }
    }

    // ═══ HELPERS ══════════════════════════════════════════════════════════

    private static Vec3 hazardPos(ServerPlayer player) {
        // The view vector is a unit vector, and only its horizontal parts are used: looking level
        // due north gives a point 3 blocks north, while looking 45 degrees down shortens that to
        // about 2.1 blocks, and looking straight down leaves the point at the player's feet.
        Vec3 look = player.getViewVector(1f);
        return player.position().add(look.x * 3, 0, look.z * 3);
    }

    /**
     * Eight hearts 1.5 blocks above the feet, spread 0.4 on each axis, speed 0.05; the heal cases
     * above call this after healing.
     */
    private static void spawnHeartParticles(ServerLevel world, ServerPlayer player) {
        world.sendParticles(ParticleTypes.HEART,
            player.getX(), player.getY() + 1.5, player.getZ(), 8, 0.4, 0.4, 0.4, 0.05);
    }

    private static void applyAoEStatusInRadius(ServerLevel world, ServerPlayer player,
                                                double radius, Holder<MobEffect> effect,
                                                int duration, int amplifier) {
        // The search area is the player's bounding box grown by the radius on every side, so it is
        // a box, not a sphere, and corners reach further than the radius. The player is skipped,
        // dead entities are skipped, and each match gets its own new effect instance with
        // particles and icon shown.
        world.getEntitiesOfClass(LivingEntity.class,
            player.getBoundingBox().inflate(radius),
            e -> e != player && e.isAlive())
            .forEach(e -> e.addEffect(new MobEffectInstance(effect, duration, amplifier,
                false, true, true)));
    }

    /** Defers a Runnable by {@code ticks} server ticks. */
    private static void scheduleAfterTicks(ServerLevel world, int ticks, Runnable task) {
        // Scheduling is handed to SynchroMoveHandler, which owns the queue and decides when each
        // task runs.
        SynchroMoveHandler.scheduleAfterTicks(world, ticks, task);
    }

}
