/*
 * Computes damage multipliers from Pokémon typings for Synchro Machine moves. multiplier folds the
 * move's effective type against each of the target's types, stab checks the move type against the
 * attacker's own types, and message turns a multiplier into a chat line. Target types come from
 * typesOf. It reads a Cobblemon entity's Pokémon, rebuilds a morphed player's Pokémon from its
 * NBT, or looks a vanilla mob up in a fixed id table. effectiveness is the single-type lookup that
 * multiplier applies once per defending type, and all type names are compared as lowercase
 * strings.
 */
package caltaro.synchro;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * <p>Computes simplified Pokémon type-effectiveness multipliers for
 * Synchro Machine moves.</p>
 *
 * <p>Resolution order for the target's types:</p>
 * <ol>
 *   <li>{@link PokemonEntity} (wild Pokémon or opposing battle mon) — full types
 *       from {@code Pokemon.getTypes}.</li>
 *   <li>Player in Synchro transform — types from the morph-data snapshot.</li>
 *   <li>Vanilla target — best-effort type from the entity-id fallback map.</li>
 * </ol>
 *
 * <p>The master switch {@link SynchroConfig#enableTypeEffectiveness} short-circuits
 * the whole thing when false and multiplier/stab return neutral.</p>
 */
public final class SynchroTypeEffectiveness {

    // -------------------------------------------------------------------
    // Multiplier constants
    // -------------------------------------------------------------------

    public static final float SUPER     = 2.0f;
    /**
     * The matchup values multiply together, so a two-type target can yield 4, 2, 1, 0.5, 0.25 or
     * 0.
     */
    public static final float NOT_VERY  = 0.5f;
    /**
     * Exact zero, which message tests with equality; any immune factor zeroes the whole product.
     */
    public static final float IMMUNE    = 0.0f;
    public static final float NEUTRAL   = 1.0f;
    /** Same-Type Attack Bonus. */
    public static final float STAB      = 1.5f;

    private SynchroTypeEffectiveness() {}

    // -------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------

    /** Multiplier the move's damage gets when {@code target} is hit
     *  (composed across all the target's types). Returns
     *  {@link #NEUTRAL} when the master switch is off or anything is missing. */
    public static float multiplier(Move move, Pokemon attacker, LivingEntity target) {
        if (!SynchroConfig.get().enableTypeEffectiveness) return NEUTRAL;
        // A null move or target gives neutral before any type lookup; a null attacker is still
        // passed on to getEffectiveElementalType.
        if (move == null || target == null) return NEUTRAL;

        List<String> defTypes = typesOf(target);
        // Targets with no known types, such as an unmorphed player or an unmapped mob, are treated
        // as neutral.
        if (defTypes.isEmpty()) return NEUTRAL;

        // Lowercased once so the special cases below can compare against "freezedry" and
        // "flyingpress" directly.
        String moveName = move.getName().toLowerCase(Locale.ROOT);
        ElementalType atkType = move.getTemplate().getEffectiveElementalType(attacker);
        // With no effective type, atk is empty, which every branch of effectiveness maps to
        // neutral, so only the special cases can change the result.
        String atk = atkType == null ? "" : atkType.getName().toLowerCase(Locale.ROOT);

        float result = NEUTRAL;
        // Each defending type contributes one factor: a Fire move against a Grass/Steel target
        // gives 2 × 2 = 4, and against Water/Ground it gives 0.5 × 1 = 0.5.
        for (String def : defTypes) {
            // Freeze-Dry special: always hits Water super effectively,
            // even though Water normally resists Ice.
            if (moveName.equals("freezedry") && def.equals("water")) {
                // Replaces the table factor only for a Water defender; other types still use the
                // table, so with an ice effective type against Water/Ground the result is 2 × 2 =
                // 4.
                result *= SUPER;
            } else {
                result *= effectiveness(atk, def);
            }
            // Flying Press is hybrid Fighting/Flying — also check the
            // Flying-typing's matchup against this defender.
            if (moveName.equals("flyingpress")) {
                // Adds a second factor per defending type, so both typings compound: against
                // Normal, Fighting gives 2 and Flying 1, total 2; against Poison, 0.5 × 1 = 0.5.
                result *= effectiveness("flying", def);
            }
        }
        return result;
    }

    /** Same-Type Attack Bonus multiplier — 1.5x when the move's effective
     *  type matches one of the attacker's own types, else 1.0x. */
    public static float stab(Move move, Pokemon attacker) {
        if (!SynchroConfig.get().enableTypeEffectiveness) return NEUTRAL;
        if (move == null || attacker == null) return NEUTRAL;
        // Uses the same attacker-aware effective type as multiplier, so the bonus follows the type
        // the move has for this attacker.
        ElementalType atkType = move.getTemplate().getEffectiveElementalType(attacker);
        if (atkType == null) return NEUTRAL;
        String moveType = atkType.getName().toLowerCase(Locale.ROOT);
        // Compares against the attacker's current types; a Pokémon whose getTypes yields nothing
        // gets no bonus.
        for (String t : pokemonTypes(attacker)) {
            if (t.equals(moveType)) return STAB;
        }
        return NEUTRAL;
    }

    /** Returns a player-facing chat {@link Component} for the given multiplier,
     *  or {@code null} when the multiplier is neutral.
     *  Immune / super / not-very map to colored sayings. */
    public static Component message(float mult, LivingEntity target) {
        // Exact float comparison; multiplier produces exactly 0.0 whenever any factor is IMMUNE.
        if (mult == IMMUNE) {
            // A null target still gets a message, naming it "it".
            String name = target == null ? "it" : target.getDisplayName().getString();
            return Component.literal("It doesn't affect " + name + "...")
                    .withStyle(ChatFormatting.GRAY);
        }
        // Covers 2x, 4x and any larger product with the same line.
        if (mult >= SUPER) {
            return Component.literal("It's super effective!").withStyle(ChatFormatting.GOLD);
        }
        // Strictly between 0 and 1, so 0.5 and 0.25 both read as not very effective.
        if (mult > IMMUNE && mult < NEUTRAL) {
            return Component.literal("It's not very effective...").withStyle(ChatFormatting.GRAY);
        }
        // Exactly neutral, or anything between 1 and 2, produces no message, so callers must
        // handle null.
        return null;
    }

    // -------------------------------------------------------------------
    // Type resolution
    // -------------------------------------------------------------------

    /** @return lowercase Cobblemon type strings for the target,
     *          or empty when nothing is known. */
    public static List<String> typesOf(LivingEntity target) {
        // Cobblemon entities are checked first, so a Pokémon entity never reaches the vanilla
        // table.
        if (target instanceof PokemonEntity pe) {
            return pokemonTypes(pe.getPokemon());
        }
        if (target instanceof Player player) {
            // A player's types come only from their morph NBT; an absent or empty tag means the
            // player has no typing.
            CompoundTag morph = SynchroAttachments.getMorphData(player);
            if (morph != null && !morph.isEmpty()) {
                // The snapshot is rebuilt into a fresh Pokémon on every call, and any load failure
                // falls through to the empty list, as for an unmorphed player.
                try {
                    Pokemon p = Pokemon.Companion.loadFromNBT(player.level().registryAccess(), morph);
                    if (p != null) {
                        p.updateAspects();
                        return pokemonTypes(p);
                    }
                } catch (Exception ignored) { }
            }
            // Non-morphed player: no known types.
            return List.of();
        }
        // Vanilla mob: best-effort lookup via the entity-id fallback map.
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(target.getType());
        // Keyed by the full namespaced id, so minecraft:blaze maps to fire, while unlisted mobs
        // and other namespaces get an empty list.
        List<String> mapped = VANILLA_TYPES.get(id.toString());
        // Vanilla results are immutable List.of values, unlike the fresh ArrayList that
        // pokemonTypes returns.
        return mapped == null ? List.of() : mapped;
    }

    /** Pokémon's lowercase Cobblemon-type names. */
    public static List<String> pokemonTypes(Pokemon pokemon) {
        // Sized for the usual one or two types; each call returns a fresh list, empty for a null
        // Pokémon.
        List<String> out = new ArrayList<>(2);
        if (pokemon == null) return out;
        for (ElementalType t : pokemon.getTypes()) {
            // Null entries are skipped rather than dereferenced.
            if (t == null) continue;
            out.add(t.getName().toLowerCase(Locale.ROOT));
        }
        return out;
    }

    // -------------------------------------------------------------------
    // Core effectiveness lookup (Gen 6+)
    // -------------------------------------------------------------------

    /** Effectiveness multiplier of an attacking type against one defending
     *  type. {@code atk} and {@code def} are lowercase Cobblemon names. */
    public static float effectiveness(String atk, String def) {
        // The outer switch picks the attacking type and the inner switch the defending one. Any
        // pair not listed, including an unknown or empty name on either side, is neutral. Both
        // arguments must be non-null, since a switch on a null String throws NullPointerException.
        switch (atk) {
            case "normal":
                switch (def) {
                    case "rock": case "steel":               return NOT_VERY;
                    // A Normal move against any Ghost dual type ends at 0, whatever the other type
                    // gives.
                    case "ghost":                             return IMMUNE;
                    default:                                  return NEUTRAL;
                }
            case "fighting":
                switch (def) {
                    case "normal": case "rock": case "steel":
                    case "ice": case "dark":                  return SUPER;
                    case "flying": case "poison":
                    case "bug": case "psychic":
                    case "fairy":                             return NOT_VERY;
                    // Fighting into a Normal/Ghost target gives 2 × 0 = 0, so an immunity
                    // outweighs any weakness.
                    case "ghost":                             return IMMUNE;
                    default:                                  return NEUTRAL;
                }
            case "flying":
                switch (def) {
                    // This row is also the second lookup that multiplier applies for Flying Press.
                    case "fighting": case "bug": case "grass": return SUPER;
                    case "rock": case "steel": case "electric": return NOT_VERY;
                    default:                                    return NEUTRAL;
                }
            case "poison":
                switch (def) {
                    case "grass": case "fairy":               return SUPER;
                    case "poison": case "ground":
                    case "rock": case "ghost":                return NOT_VERY;
                    // Poison into Grass/Steel gives 2 × 0 = 0.
                    case "steel":                             return IMMUNE;
                    default:                                  return NEUTRAL;
                }
            case "ground":
                switch (def) {
                    case "poison": case "rock": case "steel":
                    case "fire": case "electric":            return SUPER;
                    case "bug": case "grass":                return NOT_VERY;
                    // Ground into Electric/Flying gives 2 × 0 = 0.
                    case "flying":                            return IMMUNE;
                    default:                                  return NEUTRAL;
                }
            case "rock":
                switch (def) {
                    case "flying": case "bug":
                    case "fire": case "ice":                  return SUPER;
                    case "fighting": case "ground": case "steel": return NOT_VERY;
                    default:                                  return NEUTRAL;
                }
            case "bug":
                switch (def) {
                    case "grass": case "psychic": case "dark": return SUPER;
                    case "fighting": case "flying": case "poison":
                    case "ghost": case "steel": case "fire":
                    case "fairy":                              return NOT_VERY;
                    default:                                   return NEUTRAL;
                }
            case "ghost":
                switch (def) {
                    case "ghost": case "psychic":               return SUPER;
                    case "dark":                                return NOT_VERY;
                    case "normal":                              return IMMUNE;
                    default:                                    return NEUTRAL;
                }
            case "steel":
                switch (def) {
                    case "rock": case "ice": case "fairy":     return SUPER;
                    case "steel": case "fire":
                    // Steel into Fire/Water gives 0.5 × 0.5 = 0.25, which message reports as not
                    // very effective.
                    case "water": case "electric":             return NOT_VERY;
                    default:                                   return NEUTRAL;
                }
            case "fire":
                switch (def) {
                    case "bug": case "steel":
                    // Fire into Bug/Steel gives 2 × 2 = 4.
                    case "grass": case "ice":                  return SUPER;
                    case "rock": case "fire":
                    case "water": case "dragon":               return NOT_VERY;
                    default:                                   return NEUTRAL;
                }
            case "water":
                switch (def) {
                    // Water into Fire/Rock gives 2 × 2 = 4, and into Water/Dragon 0.5 × 0.5 =
                    // 0.25.
                    case "ground": case "rock": case "fire":   return SUPER;
                    case "water": case "grass": case "dragon": return NOT_VERY;
                    default:                                   return NEUTRAL;
                }
            case "grass":
                switch (def) {
                    // Grass into Water/Ground gives 2 × 2 = 4.
                    case "ground": case "rock": case "water":  return SUPER;
                    case "flying": case "poison": case "bug":
                    case "steel": case "fire":
                    case "grass": case "dragon":               return NOT_VERY;
                    default:                                   return NEUTRAL;
                }
            case "electric":
                switch (def) {
                    case "flying": case "water":               return SUPER;
                    case "grass": case "electric":
                    case "dragon":                             return NOT_VERY;
                    // Electric into a Water/Ground target gives 2 × 0 = 0.
                    case "ground":                             return IMMUNE;
                    default:                                   return NEUTRAL;
                }
            case "psychic":
                switch (def) {
                    case "fighting": case "poison":            return SUPER;
                    case "steel": case "psychic":              return NOT_VERY;
                    case "dark":                               return IMMUNE;
                    default:                                   return NEUTRAL;
                }
            case "ice":
                switch (def) {
                    case "flying": case "ground":
                    case "grass": case "dragon":               return SUPER;
                    case "steel": case "fire":
                    // Ice's 0.5 against Water here is the factor that multiplier bypasses for
                    // Freeze-Dry.
                    case "water": case "ice":                  return NOT_VERY;
                    default:                                   return NEUTRAL;
                }
            case "dragon":
                switch (def) {
                    case "dragon":                             return SUPER;
                    case "steel":                              return NOT_VERY;
                    // Dragon against Fairy is 0 here, while Fairy against Dragon below is 2.
                    case "fairy":                              return IMMUNE;
                    default:                                   return NEUTRAL;
                }
            case "dark":
                switch (def) {
                    case "ghost": case "psychic":              return SUPER;
                    case "fighting": case "dark": case "fairy": return NOT_VERY;
                    default:                                   return NEUTRAL;
                }
            case "fairy":
                switch (def) {
                    case "fighting": case "dragon":
                    case "dark":                               return SUPER;
                    case "poison": case "steel":
                    case "fire":                               return NOT_VERY;
                    default:                                   return NEUTRAL;
                }
            // Unrecognized attacking types, and the empty string used for a missing move type,
            // land here.
            default:
                return NEUTRAL;
        }
    }

    // -------------------------------------------------------------------
    // Hardcoded vanilla-mob type fallback (for non-Pokémon targets)
    // -------------------------------------------------------------------

    /** Loosely type-mapped vanilla mobs. Keys are full resource ids. */
    private static final Map<String, List<String>> VANILLA_TYPES = Map.ofEntries(
            // Constructs / golems
            Map.entry("minecraft:iron_golem",      List.of("steel")),
            Map.entry("minecraft:snow_golem",      List.of("ice")),
            // Fire / nether
            Map.entry("minecraft:blaze",           List.of("fire")),
            Map.entry("minecraft:magma_cube",      List.of("fire")),
            Map.entry("minecraft:strider",         List.of("fire")),
            Map.entry("minecraft:ghast",           List.of("fire", "flying")),
            Map.entry("minecraft:wither_skeleton", List.of("fire", "ground")),
            // Water
            Map.entry("minecraft:guardian",        List.of("water")),
            Map.entry("minecraft:elder_guardian",  List.of("water")),
            Map.entry("minecraft:squid",           List.of("water")),
            Map.entry("minecraft:glow_squid",      List.of("water")),
            Map.entry("minecraft:cod",             List.of("water")),
            Map.entry("minecraft:salmon",          List.of("water")),
            Map.entry("minecraft:pufferfish",      List.of("water", "poison")),
            Map.entry("minecraft:tropical_fish",   List.of("water")),
            Map.entry("minecraft:dolphin",         List.of("water")),
            Map.entry("minecraft:axolotl",         List.of("water")),
            Map.entry("minecraft:tadpole",         List.of("water")),
            Map.entry("minecraft:turtle",          List.of("water")),
            Map.entry("minecraft:drowned",         List.of("water", "poison")),
            // Flying
            Map.entry("minecraft:bat",             List.of("flying")),
            Map.entry("minecraft:parrot",          List.of("flying")),
            Map.entry("minecraft:phantom",         List.of("ghost", "flying")),
            Map.entry("minecraft:allay",           List.of("fairy", "flying")),
            // Bug / poison
            Map.entry("minecraft:bee",             List.of("bug", "flying")),
            Map.entry("minecraft:silverfish",      List.of("bug")),
            Map.entry("minecraft:endermite",       List.of("bug")),
            Map.entry("minecraft:spider",          List.of("bug", "poison")),
            Map.entry("minecraft:cave_spider",     List.of("bug", "poison")),
            // Dark / dragon
            Map.entry("minecraft:enderman",        List.of("dark")),
            Map.entry("minecraft:ender_dragon",    List.of("dragon", "flying")),
            Map.entry("minecraft:wither",          List.of("dark", "flying")),
            // Ghost
            Map.entry("minecraft:vex",             List.of("ghost")),
            // Others
            Map.entry("minecraft:creeper",         List.of("grass")),
            Map.entry("minecraft:witch",           List.of("poison")),
            Map.entry("minecraft:husk",            List.of("ground")),
            Map.entry("minecraft:polar_bear",      List.of("ice")),
            Map.entry("minecraft:stray",           List.of("ice")),
            Map.entry("minecraft:slime",           List.of("poison"))
    );
}
