package caltaro.synchro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Server-side configuration, persisted as JSON in config/. */
public class SynchroConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger("cobblemon_synchro_machine");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH =
            Platform.getConfigFolder().resolve("cobblemon_synchro_machine.json");

    /**
     * load() replaces this object wholesale. Code should call get() each time instead of keeping a
     * reference, or it will not see a reload.
     */
    private static SynchroConfig INSTANCE = new SynchroConfig();

    // ── settings ──────────────────────────────────────────────────────────────

    /** If true, only Pokémon you own (your party or PC box) can be copied into Synchro mode.
     *  Wild and NPC Pokémon are rejected. Set false to allow any Pokémon. */
    public boolean requireOwnership = false;

    /** If true, keep the partner synced to the morph across death/respawn instead of
     *  reverting to human on death. Default false. */
    public boolean keepSyncedOnRespawn = false;

    /** If true, right-clicking a wild Pokémon with the morph starts a turn-based battle where the
     *  player's side is the morphed Pokémon itself (its move set). Win or flee → the morph keeps its
     *  battled state; lose → revert to human. */
    public boolean turnBasedBattles = false;

    /** If true, only players holding the Synchro Machine item can do morph-only actions. Default true. */
    public boolean requireItem = true;

    /** If true, the player's movement is adjusted to the morph's species. Off = vanilla player
     *  movement. Default true. */
    public boolean useAdjustedMovementSpeed = true;

    /** If true, the morph's movement scales off its Speed stat. Off → fixed values. */
    public boolean movementSpeedFromStats = true;

    /** If true, the Transform morph-move is enabled (impersonate a nearby player or mob yourself). */
    public boolean enableTransformMove = true;
    /** If true, Transform can copy non-player mobs (sheep, zombies, blazes, …). */
    public boolean enableMobTransform = true;
    /** If true, Transform can copy real PLAYERS. Off = mob-only. */
    public boolean enablePlayerSkinTransform = true;
    /** If true, destructive moves break nearby breakable blocks. Off = breaking moves do damage only. */
    public boolean enableBlockBreakingMoves = true;
    /** If true, explosive moves (Explosion/Self-Destruct) can explode. */
    public boolean enableExplosionMoves = true;
    /** If true, the projectile moves (Water/Fire/Thunderbolt/…) launch real type-colored bolts. */
    public boolean enableMoveProjectiles = true;
    /** Per-move final-damage multiplier: every morph-move's damage dealt is scaled by this. */
    public float moveDamageMultiplier = 3.0f;
    /** Per-effect toggles: disable just the move world effects you don't want and keep the rest. */
    public boolean movesPlaceWater = true, movesPlaceFire = true, movesPlaceIceSnow = true, movesPlaceRockSpikes = true,
                   movesSpawnLightning = true, movesGrowPlants = true, movesConvertLava = true, movesCookItems = true,
                   movesScatterItems = true, movesChangeWeather = true;
    /** If false, no morph-move particle effects play (sweeps / impacts / sparkles / pillars / leaves). */
    public boolean enableMoveParticles = true;
    /** If true, morph-move damage is scaled by its type vs the foe's type (super-effective hits
     *  harder, resisted weaker, immune → no damage). Off = flat damage. */
    public boolean enableTypeEffectiveness = true;
    /** If true, XP you gain (from mobs etc.) is added to your morphed Pokémon. Off = the mon accrues
     *  no XP in morph mode. */
    public boolean syncXpToParty = true;
    /** If true, a morphed wild (unowned) Pokémon can also gain XP. */
    public boolean enableWildPokemonXp = true;
    /** If true, wild Pokémon react to the morphed player. */
    public boolean enableWildPokemonReaction = true;
    /** If true, damage YOU take is scaled against the morph's defense (its DEF stat for physical hits,
     *  SP.DEF for special — weighed against the attacker's matching Atk) — a hit bounces off a tanky
     *  mon and cuts deep on a frail one. Off = damage is unchanged. */
    public boolean enableIncomingDamageScaling = true;
    /** Incoming-damage scale clamp (only used when {enableIncomingDamageScaling}): the floor/ceiling
     *  multipliers applied to a hit (0.25 = at most a quarter of the hit lands, 4.0 = at most 4×). */
    public float incomingDamageScaleMin = 0.25f, incomingDamageScaleMax = 4.0f;
    /** If true, the morphed mon can FLY with the jump key. */
    public boolean enableFlight = true;
    /** Seconds of continuous flight before stamina empties (0 = unlimited / no stamina). Default 0. */
    public int flightStaminaSeconds = 0;
    /** If true, the morph plays its species cry as ambience. */
    public boolean enableAmbientCries = true;
    /** How the camera eye-height is chosen: "species" (default) scales it with your morph. */
    public String morphEyeHeightMode = "species";
    /** Eye height in blocks used by the override mode; default 0. */
    public float morphEyeHeightOverride = 0.0f;
    /** MEGA: how long a mega-evolved morph lasts before reverting to the base form (seconds).
     *  Default 30. */
    public int megaDurationSeconds = 30;
    /** MEGA cooldown: how long before you can use that same mega move again (seconds).
     *  Default 60 (1 min). */
    public int megaCooldownSeconds = 60;
    /** If true, other players can recognize your morph as its Pokémon. */
    public boolean fofMorphRecognition = true;

    /** SINGLE MORPH: players morph into ONE Pokémon only (no multi-slot switching). Off = normal
     *  multi-slot. */
    public boolean singleMorphMode = false;
    /** TYPE PREFS: morphed Pokémon prefer food items matching their TYPE. */
    public boolean typeFoodPreferences = true;
    /** BIOMES & WEATHER: walking around applies environment-based status buffs — short, timed buffs
     *  based on the species' TYPE and the surrounding biome/weather/time (water in rain, fire near
     *  lava, dark at night, …). Pure status effects that fade shortly after leaving. */
    public boolean enableBiomeBuffs = true;
    /** FLOCK: if true, flock-type morphs get flocking behavior. Off = no flocking for any morph. */
    public boolean enableFlock = true;

    // ── access ────────────────────────────────────────────────────────────────

    public static SynchroConfig get() {
        return INSTANCE;
    }

    // ── persistence ───────────────────────────────────────────────────────────

    public static void load() {
        if (Files.exists(CONFIG_PATH)) {
            try {
                String json = Files.readString(CONFIG_PATH);
                // Gson uses the no-arg constructor, so fields absent from the JSON keep their
                // field-initializer defaults.
                INSTANCE = GSON.fromJson(json, SynchroConfig.class);
                // An empty file parses to null.
                if (INSTANCE == null) INSTANCE = new SynchroConfig();
                // Logs only a subset of the settings.
                LOGGER.info("[SynchroMachine] Config loaded. " +
                        "requireOwnership={}, keepSyncedOnRespawn={}, requireItem={}, useAdjustedMovementSpeed={}, enableTransformMove={}, enableMobTransform={}, enablePlayerSkinTransform={}, enableBlockBreakingMoves={}, enableExplosionMoves={}, enableMoveProjectiles={}, enableTypeEffectiveness={}, moveDamageMultiplier={}, megaDurationSeconds={}, megaCooldownSeconds={}, enableWildPokemonXp={}, enableWildPokemonReaction={}, enableIncomingDamageScaling={}, incomingDamageScaleMin={}, incomingDamageScaleMax={}, enableFlight={}, flightStaminaSeconds={}",
                        INSTANCE.requireOwnership, INSTANCE.keepSyncedOnRespawn,
                        INSTANCE.requireItem, INSTANCE.useAdjustedMovementSpeed, INSTANCE.enableTransformMove,
                        INSTANCE.enableMobTransform,
                        INSTANCE.enablePlayerSkinTransform, INSTANCE.enableBlockBreakingMoves, INSTANCE.enableExplosionMoves, INSTANCE.enableMoveProjectiles,
                        INSTANCE.enableTypeEffectiveness, INSTANCE.moveDamageMultiplier, INSTANCE.megaDurationSeconds, INSTANCE.megaCooldownSeconds,
                        INSTANCE.enableWildPokemonXp, INSTANCE.enableWildPokemonReaction,
                        INSTANCE.enableIncomingDamageScaling, INSTANCE.incomingDamageScaleMin, INSTANCE.incomingDamageScaleMax,
                        INSTANCE.enableFlight, INSTANCE.flightStaminaSeconds);
            } catch (IOException | JsonParseException e) {
                // Falls back to defaults in memory only. The unreadable file is left on disk, not
                // overwritten.
                LOGGER.error("[SynchroMachine] Failed to read config, using defaults.", e);
                INSTANCE = new SynchroConfig();
            }
        } else {
            // The file is created only when missing. An existing file is never rewritten by
            // load().
            INSTANCE = new SynchroConfig();
            save();
            LOGGER.info("[SynchroMachine] Config created with defaults.");
        }
    }

    public static void save() {
        try {
            // Creates the config folder if it does not exist yet.
            Files.createDirectories(CONFIG_PATH.getParent());
            // Writes every field of the current instance, overwriting the whole file.
            Files.writeString(CONFIG_PATH, GSON.toJson(INSTANCE));
        } catch (IOException e) {
            LOGGER.error("[SynchroMachine] Failed to save config.", e);
        }
    }
}
