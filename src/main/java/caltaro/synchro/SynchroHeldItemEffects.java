package caltaro.synchro;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class SynchroHeldItemEffects {

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    /**
     * Returns the namespaced ID string of the player's offhand item,
     * or an empty string if the hand is empty.
     */
    public static String getHeldItemId(ServerPlayer player) {
        ItemStack stack = player.getOffhandItem();
        if (stack.isEmpty()) return "";
        var key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return key.toString();
    }

    // -------------------------------------------------------------------------
    // Offensive multipliers (outgoing moves dealt BY the Synchro)
    // -------------------------------------------------------------------------

    /**
     * Returns the damage multiplier applied to the player's outgoing attacks.
     * Takes into account move type (physical vs special, elemental boost items, etc.)
     */
    public static float getDamageMultiplier(ServerPlayer player, Move move, Pokemon pokemon) {
        String item = getHeldItemId(player);
        if (item.isEmpty()) return 1.0f;

        boolean isSpecial  = move.getTemplate().getDamageCategory().equals(DamageCategories.INSTANCE.getSPECIAL());
        boolean isPhysical = !isSpecial && !move.getTemplate().getDamageCategory().equals(DamageCategories.INSTANCE.getSTATUS());

        // Resolve the move's elemental type as a lowercase string for comparison.
        String moveType = move.getTemplate().getElementalType().getName().toLowerCase(Locale.ROOT);

        return switch (item) {
            // Physical boost items
            case "cobblemon:choice_band"  -> isPhysical ? 1.5f : 1.0f;
            case "cobblemon:muscle_band"  -> isPhysical ? 1.1f : 1.0f;

            // Special boost items
            case "cobblemon:choice_specs" -> isSpecial  ? 1.5f : 1.0f;
            case "cobblemon:wise_glasses" -> isSpecial  ? 1.1f : 1.0f;

            // Mixed boost
            case "cobblemon:life_orb"     -> (isPhysical || isSpecial) ? 1.3f : 1.0f;

            // Type-boosting items (20% boost to matching elemental type)
            case "cobblemon:black_belt"       -> "fighting".equals(moveType)  ? 1.2f : 1.0f;
            case "cobblemon:charcoal",
                 "cobblemon:charcoal_stick"   -> "fire".equals(moveType)      ? 1.2f : 1.0f;
            case "cobblemon:dragon_fang"      -> "dragon".equals(moveType)    ? 1.2f : 1.0f;
            case "cobblemon:fairy_feather"    -> "fairy".equals(moveType)     ? 1.2f : 1.0f;
            case "cobblemon:hard_stone"       -> "rock".equals(moveType)      ? 1.2f : 1.0f;
            case "cobblemon:magnet"           -> "electric".equals(moveType)  ? 1.2f : 1.0f;
            case "cobblemon:metal_coat"       -> "steel".equals(moveType)     ? 1.2f : 1.0f;
            case "cobblemon:miracle_seed"     -> "grass".equals(moveType)     ? 1.2f : 1.0f;
            case "cobblemon:mystic_water"     -> "water".equals(moveType)     ? 1.2f : 1.0f;
            case "cobblemon:never_melt_ice"   -> "ice".equals(moveType)       ? 1.2f : 1.0f;
            case "cobblemon:poison_barb"      -> "poison".equals(moveType)    ? 1.2f : 1.0f;
            case "cobblemon:sharp_beak"       -> "flying".equals(moveType)    ? 1.2f : 1.0f;
            case "cobblemon:silk_scarf"       -> "normal".equals(moveType)    ? 1.2f : 1.0f;
            case "cobblemon:silver_powder"    -> "bug".equals(moveType)       ? 1.2f : 1.0f;
            case "cobblemon:soft_sand"        -> "ground".equals(moveType)    ? 1.2f : 1.0f;
            case "cobblemon:spell_tag"        -> "ghost".equals(moveType)     ? 1.2f : 1.0f;
            case "cobblemon:twisted_spoon"    -> "psychic".equals(moveType)   ? 1.2f : 1.0f;

            // No offensive effect for other items
            default -> 1.0f;
        };
    }

    /**
     * Returns the Speed stat multiplier from held item effects.
     */
    public static float getSpeedMultiplier(ServerPlayer player) {
        String item = getHeldItemId(player);
        return switch (item) {
            case "cobblemon:choice_scarf" -> 1.5f;  // +50% Speed
            case "cobblemon:iron_ball"    -> 0.5f;  // -50% Speed
            default -> 1.0f;
        };
    }

    // -------------------------------------------------------------------------
    // Stat multipliers (Defense / Sp. Def)
    // -------------------------------------------------------------------------

    /**
     * Returns the Defense stat multiplier from held item effects.
     */
    public static float getDefMultiplier(ServerPlayer player, Pokemon pokemon) {
        String item = getHeldItemId(player);
        if ("cobblemon:eviolite".equals(item) && canEvolve(pokemon)) {
            return 1.5f; // +50% Defense for non-fully-evolved morphs
        }
        return 1.0f;
    }

    /**
     * Returns the Sp. Def stat multiplier from held item effects.
     *
     * Eviolite only applies to non-fully-evolved morphs.
     * Assault Vest is treated as a +50% Sp.Def multiplier.
     */
    public static float getSpDefMultiplier(ServerPlayer player, Pokemon pokemon) {
        String item = getHeldItemId(player);
        return switch (item) {
            case "cobblemon:eviolite" -> canEvolve(pokemon) ? 1.5f : 1.0f; // +50% Sp.Def, non-fully-evolved only
            case "cobblemon:assault_vest" -> 1.5f;                         // +50% Sp.Def
            default -> 1.0f;
        };
    }

    // -------------------------------------------------------------------------
    // Passive per-tick / phase effects
    // -------------------------------------------------------------------------

    /**
     * Handles passive held-item effects for the current player/morph state.
     *
     * @param player the morphed player (Synchro)
     * @param morph  the Pokemon being embodied by the Synchro
     */
    public static void applyPassiveTick(ServerPlayer player, Pokemon morph) {
        String item = getHeldItemId(player);
        if (item.isEmpty()) return;

        switch (item) {
            // Leftovers — restore 1/16 max HP
            case "cobblemon:leftovers" -> {
                healFraction(player, 1f / 16);
            }
            case "cobblemon:black_sludge" -> {
                // Heals Poison types, damages everyone else
                if (isPoisonType(morph)) {
                    healFraction(player, 1f / 16);
                } else {
                    damageFraction(player, 1f / 8);
                }
            }

            // Sticky Barb — passive 1/8 max HP damage
            case "cobblemon:sticky_barb" ->
                damageFraction(player, 1f / 8);

            // Flame Orb / Toxic Orb — status inflictions
            case "cobblemon:flame_orb" -> {
                // Set the player on fire if not already burning
                if (!player.isOnFire()) {
                    player.igniteForSeconds(4.0f);
                }
            }
            case "cobblemon:toxic_orb" -> {
                // Wither stands in for the badly-poisoned status
                player.addEffect(new MobEffectInstance(
                        MobEffects.WITHER,
                        100, 0, false, true, true));
            }
        }
    }

    // -------------------------------------------------------------------------
    // Event hooks
    // -------------------------------------------------------------------------

    /**
     * Call this whenever the player's outgoing attack deals damage.
     * Handles Shell Bell and Life Orb recoil.
     *
     * @param player        the Synchro
     * @param damageDealt   HP dealt to the opponent
     */
    public static void onHitDealt(ServerPlayer player, float damageDealt) {
        String item = getHeldItemId(player);

        switch (item) {
            // Shell Bell — restores HP equal to 1/8 of damage dealt (at least 1)
            case "cobblemon:shell_bell" -> {
                float heal = Math.max(1f, damageDealt / 8f);
                player.setHealth(Math.min(player.getMaxHealth(), player.getHealth() + heal));
            }
            // Life Orb — 10% max HP recoil per hit
            case "cobblemon:life_orb" -> {
                float recoil = player.getMaxHealth() * 0.10f;
                player.hurt(player.serverLevel().damageSources().magic(), recoil);
            }
        }
    }

    /**
     * Call this whenever the player receives incoming damage.
     * Handles Rocky Helmet thorns.
     *
     * @param player        the Synchro being hit
     * @param attacker      the entity dealing the damage (may be null for environmental)
     * @param damageTaken   HP lost
     */
    public static void onHitReceived(ServerPlayer player, LivingEntity attacker, float damageTaken) {
        if (attacker == null || damageTaken <= 0f) return;

        String item = getHeldItemId(player);

        switch (item) {
            // Rocky Helmet — deals 1/6 of the holder's max HP to attackers within 3.5 blocks
            case "cobblemon:rocky_helmet" -> {
                if (player.distanceToSqr(attacker) <= 12.25) {
                    float reflected = player.getMaxHealth() / 6f;
                    attacker.hurt(player.serverLevel().damageSources().thorns(player), reflected);
                }
            }
        }
    }

    /**
     * Returns the XP multiplier granted by held item effects.
     */
    public static float getXpMultiplier(ServerPlayer player) {
        String item = getHeldItemId(player);
        return "cobblemon:lucky_egg".equals(item) ? 1.5f : 1.0f;
    }

    // -------------------------------------------------------------------------
    // Internal utility helpers
    // -------------------------------------------------------------------------

    /** True if the Pokemon has at least one evolution. */
    private static boolean canEvolve(Pokemon pokemon) {
        return pokemon.getEvolutions().iterator().hasNext();
    }

    /** True if the Pokemon has Poison as either its primary or secondary type. */
    private static boolean isPoisonType(Pokemon pokemon) {
        if ("poison".equals(pokemon.getPrimaryType().getName().toLowerCase(Locale.ROOT))) return true;
        ElementalType second = pokemon.getSecondaryType();
        return second != null && "poison".equals(second.getName().toLowerCase(Locale.ROOT));
    }

    /** Restore a fraction of the player's max HP (via healing). */
    private static void healFraction(ServerPlayer player, float fraction) {
        float healAmt = player.getMaxHealth() * fraction;
        player.setHealth(Math.min(player.getMaxHealth(), player.getHealth() + healAmt));
    }

    /** Deal a fraction of the player's max HP as magic damage. */
    private static void damageFraction(ServerPlayer player, float fraction) {
        float dmg = player.getMaxHealth() * fraction;
        player.hurt(player.serverLevel().damageSources().magic(), dmg);
    }
}
