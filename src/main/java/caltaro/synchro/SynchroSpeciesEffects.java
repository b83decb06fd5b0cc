/*
 * Applies status effects to a player based on the species of a Cobblemon Pokemon, through two
 * entry points. applyPassive handles the repeated, ongoing effects and onHitReceived reacts to
 * incoming hits; both lowercase the species name, call SynchroLoreConfig first, then pick their
 * behaviour with a string switch. applyPassive stops early unless some mob within 16 blocks is
 * targeting the player. Only then does it compare the static RIVALS and COUNTERPARTS tables
 * against the stored morph data of nearby players, before applying the species' own effect. Both
 * tables are filled once by the static initializers and are only read afterwards.
 */
package caltaro.synchro;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class SynchroSpeciesEffects {

    /**
     * Shared generator for every chance roll in both entry points. Each roll compares nextFloat(),
     * which is uniform in [0, 1), against a threshold, so a test against 0.08f passes on about 8%
     * of calls.
     */
    private static final Random RNG = new Random();

    /**
     * Effect durations in ticks, at 20 ticks per second: BRIEF is 3 seconds, SHORT is 10 and MED
     * is 20. Passive effects mostly use BRIEF, so they run out about three seconds after
     * applyPassive stops being called for that player.
     */
    private static final int BRIEF = 60;
    private static final int SHORT = 200;
    private static final int MED = 400;

    /**
     * Maps a species key to the set of species it competes with. Keys and members are lowercase
     * because lookups use the name from getName after it has been lowercased.
     */
    private static final Map<String, Set<String>> RIVALS = new HashMap<>();

    /**
     * Records the pair in both directions, so a lookup needs only the caller's own species. The
     * sets absorb repeated pairs; with the entries below, "mimikyu" maps to {pichu, pikachu,
     * raichu} while each of those three maps to {mimikyu}.
     */
    private static void addRivalry(String a, String b) {
        RIVALS.computeIfAbsent(a, k -> new HashSet<>()).add(b);
        RIVALS.computeIfAbsent(b, k -> new HashSet<>()).add(a);
    }

    /**
     * Same shape as RIVALS, but read by checkCounterparts, which grants regeneration instead of
     * strength.
     */
    private static final Map<String, Set<String>> COUNTERPARTS = new HashMap<>();

    /**
     * Symmetric like addRivalry: adding (plusle, minun) lets either species find the other.
     */
    private static void addCounterpart(String a, String b) {
        COUNTERPARTS.computeIfAbsent(a, k -> new HashSet<>()).add(b);
        COUNTERPARTS.computeIfAbsent(b, k -> new HashSet<>()).add(a);
    }

    static {
        // Runs once when the class loads. These plain HashMaps are only read by the check methods
        // after this point, so new pairs belong in this block.
        addRivalry("zangoose", "seviper");
        addRivalry("pichu", "mimikyu");
        addRivalry("pikachu", "mimikyu");
        addRivalry("raichu", "mimikyu");
        addRivalry("kyogre", "groudon");
        // A key can have several rivals, as tyranitar does here; checkRivalry stops at the first
        // one it finds nearby.
        addRivalry("tyranitar", "duraludon");
        addRivalry("tyranitar", "archaludon");
        addRivalry("tinkatink", "rookidee");
        addRivalry("tinkatink", "corvisquire");
        addRivalry("tinkatink", "corviknight");
        addRivalry("tinkatuff", "rookidee");
        addRivalry("tinkatuff", "corvisquire");
        addRivalry("tinkatuff", "corviknight");
        addRivalry("tinkaton", "rookidee");
        addRivalry("tinkaton", "corvisquire");
        addRivalry("tinkaton", "corviknight");
        addRivalry("cresselia", "darkrai");
        addRivalry("heatmor", "durant");
        addRivalry("arceus", "giratina");
        addRivalry("mew", "mewtwo");
        addRivalry("reshiram", "zekrom");
        addRivalry("shelmet", "karrablast");
        addRivalry("passimian", "oranguru");
        addRivalry("sableye", "mawile");
        addRivalry("skrelp", "clauncher");
        addRivalry("skrelp", "clawitzer");
        addRivalry("dragalge", "clauncher");
        addRivalry("dragalge", "clawitzer");
        addRivalry("vullaby", "rufflet");
        addRivalry("vullaby", "braviary");
        addRivalry("mandibuzz", "rufflet");
        addRivalry("mandibuzz", "braviary");

        // Famous rivalries
        addRivalry("hitmonchan", "hitmonlee");
        addRivalry("throh", "sawk");
        addRivalry("scyther", "pinsir");
        addRivalry("scizor", "pinsir");
        addRivalry("scyther", "heracross");
        addRivalry("gothita", "solosis");
        addRivalry("gothorita", "duosion");
        addRivalry("gothitelle", "reuniclus");
    }

    static {
        // paired pokemon with synergy
        addCounterpart("plusle", "minun");
        addCounterpart("volbeat", "illumise");
        addCounterpart("latias", "latios");
        addCounterpart("lunatone", "solrock");
        addCounterpart("spritzee", "swirlix");
        addCounterpart("aromatisse", "slurpuff");
        addCounterpart("petilil", "cottonee");
        addCounterpart("lilligant", "whimsicott");
        addCounterpart("clefairy", "jigglypuff");
        addCounterpart("clefable", "wigglytuff");
        // Keys are compared with equals against the lowercased species name, so an entry takes
        // effect only if the name matches it exactly, character for character.
        addCounterpart("hooh", "lugia");
        addCounterpart("xerneas", "yveltal");
    }

    /**
     * Reads the species, the player's health fraction and the night state up front, runs the lore
     * passive, then returns unless a mob is targeting the player. In combat, the rivalry and
     * counterpart checks run before the species switch, so a species found in a table and in the
     * switch gets both effects. A species with no case gets nothing beyond the lore passive and
     * the table checks.
     */
    public static void applyPassive(ServerPlayer player, Pokemon pokemon) {
        String species = pokemon.getSpecies().getName().toLowerCase(Locale.ROOT);
        ServerLevel world = player.serverLevel();

        // Fraction of maximum health. For example, 6 of 20 gives 0.3, which passes the <= 0.3 and
        // <= 0.5 tests below but fails the >= 0.95 test.
        float hpFraction = player.getHealth() / player.getMaxHealth();
        boolean isNight = isNightTime(world);

        // lore passive
        SynchroLoreConfig.applyPassive(player, pokemon);

        // This check sits after the lore call, so the lore passive runs even out of combat;
        // everything below requires a mob within 16 blocks that is targeting this player.
        if (!isInCombat(player, world)) {
            return;
        }

        // Both table checks run before the switch and apply their effects independently of it.
        checkRivalry(player, species, world);
        checkCounterparts(player, species, world);

        // Arrow cases do not fall through, so a matched key runs only its own block. Area cases
        // search the player's bounding box grown by the given number of blocks, and most of them
        // leave out the player with e != player.
        switch (species) {
            case "gengar", "haunter", "gastly" ->
                world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(5),
                    e -> e != player && e.isAlive()).forEach(e ->
                        e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 25, 0, false, false, false)));

            case "jigglypuff", "wigglytuff" -> {
                // One roll per call, about 8%. When it passes, every living entity within 8 blocks
                // gets blindness and slowness for 100 ticks.
                if (RNG.nextFloat() < 0.08f) {
                    world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(8),
                        e -> e != player && e.isAlive()).forEach(e -> {
                            e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0, false, true, true));
                            // Amplifier 127 is slowness level 128, far more than is needed to
                            // bring movement speed to zero, so the targets are held in place for
                            // the duration.
                            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 127, false, true, true));
                        });
                    player.displayClientMessage(Component.literal("Jigglypuff's song lulled nearby creatures to sleep!"), true);
                }
            }

            case "snorlax" -> {
                // A 4% drawback aimed at the player itself: blindness and slowness II for 80
                // ticks.
                if (RNG.nextFloat() < 0.04f) {
                    player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 0, false, true, true));
                    player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1, false, true, true));
                    player.displayClientMessage(Component.literal("Snorlax dozed off!"), true);
                }
            }

            // Same as the first slowing case, but with radius 3 and amplifier 1, which is slowness
            // II.
            case "electrode", "voltorb" ->
                world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(3),
                    e -> e != player && e.isAlive()).forEach(e ->
                        e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 25, 1, false, false, false)));

            case "grimer", "muk" ->
                world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(4),
                    e -> e != player && e.isAlive()).forEach(e ->
                        e.addEffect(new MobEffectInstance(MobEffects.POISON, BRIEF, 0, false, true, true)));

            case "koffing", "weezing" ->
                world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(6),
                    e -> e != player && e.isAlive()).forEach(e ->
                        e.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0, false, true, true)));

            case "chansey", "blissey", "happiny" -> {
                // Only other ServerPlayers within 8 blocks are healed, so mobs fighting the player
                // are not. The player gets the same regeneration with its particles hidden.
                world.getEntitiesOfClass(ServerPlayer.class, player.getBoundingBox().inflate(8),
                    e -> e != player && e.isAlive()).forEach(e ->
                        e.addEffect(new MobEffectInstance(MobEffects.REGENERATION, BRIEF, 0, false, true, true)));
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, BRIEF, 0, false, false, false));
            }

            case "misdreavus", "mismagius" -> {
                // 12% chance of nausea on every nearby living entity, other players included.
                if (RNG.nextFloat() < 0.12f) {
                    world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(6),
                        e -> e != player && e.isAlive()).forEach(e ->
                            e.addEffect(new MobEffectInstance(MobEffects.CONFUSION, BRIEF, 0, false, true, true)));
                    player.displayClientMessage(Component.literal("Misdreavus startled nearby creatures!"), true);
                }
            }

            case "absol" -> {
                // A bonus tied to low health. For example, 5 of 20 health is 0.25 and grants speed
                // II, while 7 of 20 is 0.35 and grants nothing.
                if (hpFraction <= 0.3f) {
                    player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, BRIEF, 1, false, false, false));
                }
            }

            case "umbreon" -> {
                if (isNight) {
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, BRIEF, 0, false, false, false));
                    player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, BRIEF, 0, false, false, false));
                }
            }

            case "espeon" -> {
                if (hpFraction <= 0.5f) {
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0, false, false, false));
                }
            }

            case "lucario", "riolu" -> {
                // True when any living entity that is not a player is within 12 blocks; because of
                // the instanceof check, other players alone never count.
                boolean enemyNear = !world.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(12),
                    e -> e != player && e.isAlive() && !(e instanceof ServerPlayer)).isEmpty();
                if (enemyNear) {
                    player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, BRIEF, 0, false, false, false));
                }
            }

            case "gardevoir", "kirlia", "ralts" -> {
                // Needs nearly full health: with 20 maximum health, 19 passes at exactly 0.95 and
                // 18.9 fails.
                if (hpFraction >= 0.95f) {
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0, false, false, false));
                }
            }

            case "milotic" -> {
                // Clears weakness and mining fatigue from the player, then strips strength from
                // every living entity within 6 blocks other than the player.
                player.removeEffect(MobEffects.WEAKNESS);
                player.removeEffect(MobEffects.DIG_SLOWDOWN);
                world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(6),
                    e -> e != player && e.isAlive()).forEach(e ->
                        e.removeEffect(MobEffects.DAMAGE_BOOST));
            }

            case "togepi", "togetic", "togekiss" -> {
                world.getEntitiesOfClass(ServerPlayer.class, player.getBoundingBox().inflate(8),
                    e -> e != player && e.isAlive()).forEach(e ->
                        e.addEffect(new MobEffectInstance(MobEffects.REGENERATION, BRIEF, 0, false, true, true)));
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, BRIEF, 0, false, false, false));
            }

            case "politoed" -> {
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, BRIEF, 0, false, false, false));
                player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, BRIEF, 0, false, false, false));
            }

            case "meganium", "bayleef", "chikorita" -> {
                world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(7),
                    e -> e.isAlive()).forEach(e -> {
                        e.removeEffect(MobEffects.POISON);
                        e.removeEffect(MobEffects.WITHER);
                    });
            }

            case "sudowoodo" -> {
                // Applies a penalty rather than a bonus, and only while the player is in water.
                if (player.isInWater()) {
                    player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, BRIEF, 1, false, false, false));
                    player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, BRIEF, 1, false, false, false));
                    player.displayClientMessage(Component.literal("Sudowoodo hates water!"), true);
                }
            }

            case "arcanine", "growlithe" ->
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, BRIEF, 0, false, false, false));

            // The roll is made once per entity, so each entity within 5 blocks independently has
            // an 18% chance of wither for 40 ticks.
            case "spiritomb" ->
                world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(5),
                    e -> e != player && e.isAlive()).forEach(e -> {
                        if (RNG.nextFloat() < 0.18f)
                            e.addEffect(new MobEffectInstance(MobEffects.WITHER, 40, 0, false, false, false));
                    });

            case "alakazam", "kadabra", "abra" -> {
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, BRIEF, 0, false, false, false));
                // Speed is applied every time; the 10% roll confuses only non-player entities
                // within 5 blocks.
                if (RNG.nextFloat() < 0.1f) {
                    world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(5),
                        e -> e != player && e.isAlive() && !(e instanceof ServerPlayer)).forEach(e ->
                            e.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 40, 0, false, false, false)));
                }
            }

            case "cubone", "marowak" -> {
                if (hpFraction <= 0.5f) {
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, BRIEF, 0, false, false, false));
                }
            }

            case "noctowl", "hoothoot" -> {
                if (isNight) {
                    player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, BRIEF, 0, false, false, false));
                    player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, BRIEF, 0, false, false, false));
                }
            }

            case "delibird" -> {
                if (RNG.nextFloat() < 0.05f) {
                    // healPlayer receives 0.10f for each other player within 8 blocks and 0.05f
                    // for the player itself; what those values mean is decided inside
                    // SynchroPassiveEffects.
                    world.getEntitiesOfClass(ServerPlayer.class, player.getBoundingBox().inflate(8),
                        e -> e != player && e.isAlive()).forEach(e ->
                            SynchroPassiveEffects.healPlayer(e, 0.10f));
                    SynchroPassiveEffects.healPlayer(player, 0.05f);
                    player.displayClientMessage(Component.literal("Delibird shared its gift!"), true);
                }
            }

            case "wobbuffet" ->
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0, false, false, false));

            case "crobat", "golbat", "zubat" ->
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, BRIEF, 1, false, false, false));

            case "dusknoir", "dusclops", "duskull" -> {
                // A single 15% roll per call covers every entity in range, unlike the per-entity
                // rolls of the spiritomb and jolteon cases.
                if (RNG.nextFloat() < 0.15f) {
                    world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(5),
                        e -> e != player && e.isAlive()).forEach(e ->
                            e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0, false, false, false)));
                }
            }

            case "dragonite" -> {
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, BRIEF, 1, false, false, false));
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, BRIEF, 0, false, false, false));
            }

            case "tyranitar", "pupitar", "larvitar" -> {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, BRIEF, 1, false, false, false));
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0, false, false, false));
            }

            case "blaziken", "combusken", "torchic" -> {
                // Jump amplifier 2 is jump boost III.
                player.addEffect(new MobEffectInstance(MobEffects.JUMP, BRIEF, 2, false, false, false));
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, BRIEF, 0, false, false, false));
            }

            case "swampert", "marshtomp", "mudkip" -> {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, BRIEF, 0, false, false, false));
                player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, BRIEF, 0, false, false, false));
            }

            case "shiftry", "nuzleaf", "seedot" -> {
                if (isNight) {
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, BRIEF, 0, false, false, false));
                }
            }

            case "goodra", "sliggoo", "goomy" ->
                world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(3),
                    e -> e != player && e.isAlive()).forEach(e ->
                        e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0, false, false, false)));

            case "sylveon" ->
                world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(6),
                    e -> e != player && e.isAlive()).forEach(e ->
                        e.removeEffect(MobEffects.DAMAGE_BOOST));

            // Sets every other living entity within 3 blocks on fire for one second.
            case "flareon" ->
                world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(3),
                    e -> e != player && e.isAlive()).forEach(e -> e.igniteForSeconds(1));

            case "vaporeon" -> {
                player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, BRIEF, 0, false, false, false));
                // Water breathing is applied every time; regeneration only while the player is in
                // water.
                if (player.isInWater()) {
                    player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, BRIEF, 0, false, false, false));
                }
            }

            case "jolteon" -> {
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, BRIEF, 1, false, false, false));
                // Speed II is applied every time, plus a per-entity 15% roll for slowness IV
                // lasting 30 ticks within a radius of 2.
                world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(2),
                    e -> e != player && e.isAlive()).forEach(e -> {
                        if (RNG.nextFloat() < 0.15f)
                            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 3, false, false, false));
                    });
            }

            case "murkrow", "honchkrow" -> {
                if (isNight) {
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, BRIEF, 0, false, false, false));
                    player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, BRIEF, 0, false, false, false));
                }
            }

            case "sneasel", "weavile" -> {
                if (isNight) {
                    player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, BRIEF, 1, false, false, false));
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, BRIEF, 0, false, false, false));
                }
            }

            case "cacturne", "cacnea" -> {
                if (isNight) {
                    player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, BRIEF, 0, false, false, false));
                    world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(5),
                        e -> e != player && e.isAlive()).forEach(e ->
                            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0, false, false, false)));
                }
            }

            case "tropius" -> {
                player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, BRIEF, 0, false, false, false));
                // Slow falling is applied every time; on a 5% roll, healPlayer is called with
                // 0.05f and a message is shown.
                if (RNG.nextFloat() < 0.05f) {
                    SynchroPassiveEffects.healPlayer(player, 0.05f);
                    player.displayClientMessage(Component.literal("Tropius grew fruit and ate some!"), true);
                }
            }

            case "lapras" -> {
                player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, BRIEF, 0, false, false, false));
                // Clears wither from others within 8 blocks but, unlike the meganium case, not
                // from the player.
                world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(8),
                    e -> e != player && e.isAlive()).forEach(e ->
                        e.removeEffect(MobEffects.WITHER));
            }

            case "gyarados" -> {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, BRIEF, 1, false, false, false));
                player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, BRIEF, 0, false, false, false));
            }

            case "magikarp" -> {
                // Shows a message only; no effect is applied.
                if (RNG.nextFloat() < 0.10f)
                    player.displayClientMessage(Component.literal("Magikarp splashed about... but nothing happened!"), true);
            }

            case "aggron", "lairon", "aron" -> {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, BRIEF, 0, false, false, false));
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, BRIEF, 0, false, false, false));
            }

            case "breloom", "shroomish" -> {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, BRIEF, 0, false, false, false));
                world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(4),
                    e -> e != player && e.isAlive()).forEach(e -> {
                        if (RNG.nextFloat() < 0.1f)
                            e.addEffect(new MobEffectInstance(MobEffects.POISON, BRIEF, 0, false, false, false));
                    });
            }

            case "manectric", "electrike" -> {
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, BRIEF, 1, false, false, false));
                world.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(4),
                    e -> e != player && e.isAlive()).forEach(e -> {
                        if (RNG.nextFloat() < 0.12f)
                            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 3, false, false, false));
                    });
            }

            case "medicham", "meditite" -> {
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, BRIEF, 0, false, false, false));
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, BRIEF, 0, false, false, false));
            }
        }
    }

    /**
     * Reacts to a hit using the attacker and damage supplied by the caller. Unlike applyPassive,
     * it has no combat check, no rivalry or counterpart lookup and no night test. The lore on-hit
     * call runs first for every species, and effects here last SHORT or MED ticks with particles
     * and icon shown.
     */
    public static void onHitReceived(ServerPlayer player, Pokemon pokemon, LivingEntity attacker, float damage) {
        String species = pokemon.getSpecies().getName().toLowerCase(Locale.ROOT);
        ServerLevel world = player.serverLevel();

        float hpFraction = player.getHealth() / player.getMaxHealth();

        // lore on-hit
        SynchroLoreConfig.applyOnHit(player, pokemon, attacker);

        switch (species) {
            case "electrode", "voltorb" -> {
                // Needs both conditions: a health fraction of at most 0.2, such as 4 of 20, and
                // then a 30% roll.
                if (hpFraction <= 0.2f && RNG.nextFloat() < 0.30f) {
                    // Keeps the previous flag so that a player who was already invulnerable stays
                    // invulnerable after the blast.
                    boolean wasInvul = player.isInvulnerable();
                    player.setInvulnerable(true);
                    // Power 2.5 without fire, with the player as the source; the player is
                    // invulnerable at this point, so the blast does not damage them. MOB
                    // interaction makes block damage follow the mob-griefing rule.
                    world.explode(player, player.getX(), player.getY(), player.getZ(), 2.5f, false, Level.ExplosionInteraction.MOB);
                    // Restoring through execute queues the reset as a task on the server thread
                    // instead of running it now, so the player stays invulnerable for the rest of
                    // the current work.
                    world.getServer().execute(() -> player.setInvulnerable(wasInvul));
                    player.displayClientMessage(Component.literal("Electrode exploded!"), true);
                }
            }

            case "wobbuffet" -> {
                // Deals 1.5 times the incoming damage back to the attacker as a player attack; for
                // example, 4 damage taken deals 6 back. This happens on every hit, with no chance
                // roll.
                float counterDmg = damage * 1.5f;
                attacker.hurt(world.damageSources().playerAttack(player), counterDmg);
                player.displayClientMessage(Component.literal("Wobbuffet struck back!"), true);
            }

            case "heracross", "pinsir" ->
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, SHORT, 0, false, true, true));

            case "zangoose" ->
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, SHORT, 0, false, true, true));

            // Poisons the attacker instead of buffing the player.
            case "seviper" ->
                attacker.addEffect(new MobEffectInstance(MobEffects.POISON, MED, 0, false, true, true));

            // Strength II for 400 ticks.
            case "gyarados" ->
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, MED, 1, false, true, true));

            case "arcanine" ->
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, SHORT, 1, false, true, true));

            case "aggron", "lairon", "aron" ->
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, SHORT, 0, false, true, true));

            // 30% chance to give the attacker wither for 200 ticks.
            case "mimikyu" -> {
                if (RNG.nextFloat() < 0.30f) {
                    attacker.addEffect(new MobEffectInstance(MobEffects.WITHER, SHORT, 0, false, true, true));
                    player.displayClientMessage(Component.literal("The curse of Mimikyu struck the attacker!"), true);
                }
            }

            case "tyranitar" ->
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, SHORT, 0, false, true, true));

            case "goodra", "sliggoo" ->
                attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, MED, 1, false, true, true));

            case "breloom" -> {
                if (RNG.nextFloat() < 0.30f) {
                    attacker.addEffect(new MobEffectInstance(MobEffects.POISON, MED, 0, false, true, true));
                }
            }

            case "jolteon" -> {
                if (RNG.nextFloat() < 0.20f) {
                    // Amplifier 4 is slowness V, lasting 400 ticks, on a 20% roll.
                    attacker.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, MED, 4, false, true, true));
                }
            }

            // Sets the attacker alight for three seconds on every hit.
            case "flareon" ->
                attacker.igniteForSeconds(3);

            // Strips the attacker's strength effect, if it has one.
            case "meganium" -> {
                // removes boost
                attacker.removeEffect(MobEffects.DAMAGE_BOOST);
            }
        }
    }

    private static void checkRivalry(ServerPlayer player, String species, ServerLevel world) {
        Set<String> myRivals = RIVALS.get(species);
        if (myRivals == null) return;

        for (ServerPlayer other : world.players()) {
            if (other == player) continue;
            if (player.distanceTo(other) > 24) continue;

            // Players with no morph data, or with an empty tag, are skipped before the NBT load.
            CompoundTag otherData = SynchroAttachments.getMorphData(other);
            if (otherData == null || otherData.isEmpty()) continue;

            // The Pokemon is decoded on every call for every nearby player; nothing is cached
            // between calls.
            Pokemon otherPokemon = Pokemon.Companion.loadFromNBT(other.level().registryAccess(), otherData);
            if (otherPokemon == null) continue;

            String otherSpecies = otherPokemon.getSpecies().getName().toLowerCase(Locale.ROOT);
            if (myRivals.contains(otherSpecies)) {
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, BRIEF, 0, false, false, false));
                return; // one rival is enough
            }
        }
    }

    private static void checkCounterparts(ServerPlayer player, String species, ServerLevel world) {
        Set<String> myCounterparts = COUNTERPARTS.get(species);
        if (myCounterparts == null) return;

        for (ServerPlayer other : world.players()) {
            if (other == player) continue;
            if (player.distanceTo(other) > 24) continue;

            CompoundTag otherData = SynchroAttachments.getMorphData(other);
            if (otherData == null || otherData.isEmpty()) continue;

            Pokemon otherPokemon = Pokemon.Companion.loadFromNBT(other.level().registryAccess(), otherData);
            if (otherPokemon == null) continue;

            String otherSpecies = otherPokemon.getSpecies().getName().toLowerCase(Locale.ROOT);
            if (myCounterparts.contains(otherSpecies)) {
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, BRIEF, 0, false, false, false));
                return; // one counterpart is enough
            }
        }
    }

    /**
     * In combat means at least one living Mob within 16 blocks of the bounding box is currently
     * targeting this player. Mobs targeting anything else, and entities that are not Mobs, do not
     * count.
     */
    private static boolean isInCombat(ServerPlayer player, ServerLevel world) {
        return !world.getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(16),
                e -> e.isAlive() && e.getTarget() == player).isEmpty();
    }

    /**
     * Reduces the day time to a position within one 24000-tick day; for example, 37000 becomes
     * 13000, which counts as night. The range 13000 to 23000 includes both ends.
     */
    private static boolean isNightTime(ServerLevel world) {
        long time = world.getDayTime() % 24000L;
        return time >= 13000 && time <= 23000;
    }
}
