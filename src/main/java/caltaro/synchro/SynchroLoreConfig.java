package caltaro.synchro;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads and saves {@code config/synchro_custom_lore.json} — pack-maker-defined
 * passive and on-hit effects triggered by specific morph forms.
 *
 * <p>Example rule (Charizard morph → fire resistance only when within 24 blocks
 * of another player also in a Charizard morph):
 * <pre>{@code
 * {
 *   "id": "charizard_twin_blaze",
 *   "species": "charizard",
 *   "trigger": "passive",
 *   "nearSpecies": "charizard",
 *   "twoWay": true,
 *   "effect": "minecraft:fire_resistance",
 *   "amplifier": 0,
 *   "durationTicks": 60,
 *   "chance": 1.0,
 *   "condition": "none"
 * }
 * }</pre>
 */
public class SynchroLoreConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("cobblemon_synchro_machine");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = Platform.getConfigFolder().resolve("synchro_custom_lore.json");
    private static final double PROXIMITY = 24.0;

    private static final Random RNG = new Random();

    /**
     * Replaced wholesale by load(), so references taken from get() before a reload keep the old
     * rules.
     */
    private static SynchroLoreConfig INSTANCE = new SynchroLoreConfig();

    public List<Rule> rules = new ArrayList<>();

    public static SynchroLoreConfig get() { return INSTANCE; }

    /** One custom lore rule as loaded from JSON. */
    public static class Rule {
        /** Unique identifier — use this when removing the rule via command. */
        public String id;

        /**
         * Morph species that must be active.
         * Compared case-insensitively against the species name of the morph Pokémon.
         */
        public String species;

        /**
         * If non-blank: effect only fires when a player in this species' morph is
         * within {@link SynchroLoreConfig#PROXIMITY} blocks. Blank = always active.
         */
        public String nearSpecies;

        /**
         * When {@link #nearSpecies} is set and this is {@code true},
         * the effect is also applied to the nearby morph player.
         */
        public boolean twoWay;

        /**
         * {@code "passive"} — fires periodically while morphed.
         * {@code "on_hit"}  — fires when the player takes damage.
         */
        public String trigger = "passive";

        /** Registry ID of the potion effect, e.g. {@code "minecraft:fire_resistance"}. */
        public String effect = "regeneration";

        public int amplifier = 0;

        /** Duration in game ticks (20 ticks = 1 s). */
        public int durationTicks = 60;

        /** Activation chance per tick/hit. {@code 1.0} = every time conditions are met. */
        public float chance = 1.0f;

        /**
         * World condition checked before the rule fires.
         * {@code "none"} | {@code "night"} | {@code "low_hp"} | {@code "half_hp"} | {@code "in_water"}
         */
        public String condition = "none";
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    public static void load() {
        if (Files.exists(PATH)) {
            try {
                INSTANCE = GSON.fromJson(Files.readString(PATH), SynchroLoreConfig.class);
                // An empty file deserializes to null
                if (INSTANCE == null) INSTANCE = new SynchroLoreConfig();
                // A file with no "rules" key leaves the list null; every caller iterates it
                // without a null check.
                if (INSTANCE.rules == null) INSTANCE.rules = new ArrayList<>();
                LOGGER.info("[SynchroMachine] Custom lore loaded — {} rule(s).", INSTANCE.rules.size());
            } catch (IOException | JsonParseException e) {
                // The file on disk is not overwritten here, so a malformed file stays for the pack
                // maker to correct.
                LOGGER.error("[SynchroMachine] Failed to read custom lore config, using empty set.", e);
                INSTANCE = new SynchroLoreConfig();
            }
        } else {
            // A missing file is written out empty so there is a file to edit.
            INSTANCE = new SynchroLoreConfig();
            save();
            LOGGER.info("[SynchroMachine] Custom lore config created (empty).");
        }
    }

    public static void save() {
        try {
            Files.createDirectories(PATH.getParent());
            Files.writeString(PATH, GSON.toJson(INSTANCE));
        } catch (IOException e) {
            LOGGER.error("[SynchroMachine] Failed to save custom lore config.", e);
        }
    }

    /** Re-reads from disk. Returns the new rule count. */
    public static int reload() {
        load();
        return INSTANCE.rules.size();
    }

    // ── Rule management ────────────────────────────────────────────────────────

    /**
     * Adds a rule. Returns {@code false} and does not add if a rule with the same
     * {@link Rule#id} already exists (case-insensitive).
     */
    public static boolean addRule(Rule rule) {
        for (Rule r : INSTANCE.rules) {
            // A null incoming id never matches, so rules without an id are always added.
            if (r.id != null && r.id.equalsIgnoreCase(rule.id)) return false;
        }
        INSTANCE.rules.add(rule);
        save();
        return true;
    }

    /**
     * Removes the rule with the given id (case-insensitive).
     * Returns {@code true} if a rule was found and removed.
     */
    public static boolean removeRule(String id) {
        boolean removed = INSTANCE.rules.removeIf(
                r -> r.id != null && r.id.equalsIgnoreCase(id));
        // Written to disk only when something was actually removed.
        if (removed) save();
        return removed;
    }

    // ── Runtime application ───────────────────────────────────────────────────

    /**
     * Applies all matching {@code passive}-trigger rules for {@code player}'s active
     * morph form.
     */
    public static void applyPassive(ServerPlayer player, Pokemon pokemon) {
        if (INSTANCE.rules.isEmpty()) return;
        String species = pokemon.getSpecies().getName().toLowerCase(Locale.ROOT);

        for (Rule rule : INSTANCE.rules) {
            if (!"passive".equalsIgnoreCase(rule.trigger)) continue;
            if (rule.species == null || !rule.species.equalsIgnoreCase(species)) continue;
            if (!checkCondition(player, rule.condition)) continue;
            // Chance at or above 1 skips the roll. Otherwise nextFloat is in [0, 1), so 0.25
            // passes about a quarter of the time. The roll happens before the proximity lookup, so
            // it is spent even when no partner is found.
            if (rule.chance < 1.0f && RNG.nextFloat() > rule.chance) continue;

            if (rule.nearSpecies != null && !rule.nearSpecies.isBlank()) {
                // Proximity required — look for a nearby player in the target species
                ServerPlayer other = findNearbyMorph(player, rule.nearSpecies);
                if (other == null) continue;
                applyEffect(player, rule);
                if (rule.twoWay) applyEffect(other, rule);
            } else {
                applyEffect(player, rule);
            }
        }
    }

    /**
     * Applies all matching {@code on_hit}-trigger rules when {@code player} is hit.
     * Rules with {@code nearSpecies} only fire when the attacker is a player in
     * that species' morph.
     */
    public static void applyOnHit(ServerPlayer player, Pokemon pokemon, LivingEntity attacker) {
        if (INSTANCE.rules.isEmpty()) return;
        String species = pokemon.getSpecies().getName().toLowerCase(Locale.ROOT);

        for (Rule rule : INSTANCE.rules) {
            if (!"on_hit".equalsIgnoreCase(rule.trigger)) continue;
            if (rule.species == null || !rule.species.equalsIgnoreCase(species)) continue;
            if (!checkCondition(player, rule.condition)) continue;
            if (rule.chance < 1.0f && RNG.nextFloat() > rule.chance) continue;

            if (rule.nearSpecies != null && !rule.nearSpecies.isBlank()) {
                // Only fires when attacked by a player in the specified morph
                if (!(attacker instanceof ServerPlayer attackerPlayer)) continue;
                String attackerSpecies = morphSpeciesOf(attackerPlayer);
                if (attackerSpecies == null || !attackerSpecies.equalsIgnoreCase(rule.nearSpecies)) continue;
                applyEffect(player, rule);
                if (rule.twoWay) applyEffect(attackerPlayer, rule);
            } else {
                applyEffect(player, rule);
            }
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static void applyEffect(ServerPlayer target, Rule rule) {
        Holder<net.minecraft.world.effect.MobEffect> effect = resolveEffect(rule.effect);
        if (effect == null) {
            // Logged each time the rule fires, not once at load.
            LOGGER.warn("[SynchroMachine] Custom lore rule '{}' has unknown effect '{}'.", rule.id, rule.effect);
            return;
        }
        // Amplifier 0 is level I. The flags make the effect non-ambient, with particles and an
        // icon shown.
        target.addEffect(new MobEffectInstance(effect, rule.durationTicks, rule.amplifier, false, true, true));
    }

    public static Holder<net.minecraft.world.effect.MobEffect> resolveEffect(String name) {
        if (name == null || name.isBlank()) return null;
        // Lower-cased and trimmed, so " Fire_Resistance" resolves to minecraft:fire_resistance. A
        // name without a colon gets the minecraft namespace. tryParse yields null for characters
        // not allowed in an id.
        String clean = name.toLowerCase(Locale.ROOT).trim();
        ResourceLocation id = clean.contains(":")
                ? ResourceLocation.tryParse(clean)
                : ResourceLocation.fromNamespaceAndPath("minecraft", clean);
        if (id == null) return null;
        Optional<Holder.Reference<net.minecraft.world.effect.MobEffect>> entry =
                BuiltInRegistries.MOB_EFFECT.getHolder(ResourceKey.create(Registries.MOB_EFFECT, id));
        return entry.isPresent() ? entry.get() : null;
    }

    private static boolean checkCondition(ServerPlayer player, String condition) {
        if (condition == null) return true;
        return switch (condition.toLowerCase(Locale.ROOT)) {
            case "none", "" -> true;
            case "night" -> {
                // Day time is reduced modulo 24000 so any day counts; night is 13000 to 23000
                // inclusive, e.g. 37000 becomes 13000 and counts as night.
                long t = player.serverLevel().getDayTime() % 24000L;
                yield t >= 13000L && t <= 23000L;
            }
            // Fraction of max health, e.g. 6 of 20 is 0.30 and passes; 7 of 20 does not.
            case "low_hp"  -> player.getHealth() / player.getMaxHealth() <= 0.30f;
            case "half_hp" -> player.getHealth() / player.getMaxHealth() <= 0.50f;
            case "in_water" -> player.isInWater();
            // Unrecognised condition names do not block the rule; a misspelled condition behaves
            // like "none".
            default -> true;
        };
    }

    /** Returns the lowercase species name of the active morph of {@code player}, or {@code null}. */
    private static String morphSpeciesOf(ServerPlayer player) {
        CompoundTag md = SynchroAttachments.getMorphData(player);
        if (md == null || md.isEmpty()) return null;
        // The whole Pokémon is rebuilt from NBT on every call, once per candidate player in
        // findNearbyMorph.
        Pokemon p = Pokemon.Companion.loadFromNBT(player.level().registryAccess(), md);
        return p == null ? null : p.getSpecies().getName().toLowerCase(Locale.ROOT);
    }

    /**
     * Scans online players in the same world for one whose active morph species
     * matches {@code nearSpecies} and is within {@link #PROXIMITY} blocks of {@code player}.
     */
    private static ServerPlayer findNearbyMorph(ServerPlayer player, String nearSpecies) {
        if (player.getServer() == null) return null;
        // Squared radius, 24 × 24 = 576, compared with distanceToSqr to avoid a square root per
        // player.
        double r2 = PROXIMITY * PROXIMITY;
        for (ServerPlayer other : player.getServer().getPlayerList().getPlayers()) {
            if (other == player) continue;
            if (other.level() != player.level()) continue;
            if (other.distanceToSqr(player) > r2) continue;
            String sp = morphSpeciesOf(other);
            // Returns the first match in player-list order, so a two-way rule reaches only one
            // partner even if several are in range.
            if (sp != null && sp.equalsIgnoreCase(nearSpecies)) return other;
        }
        return null;
    }
}
