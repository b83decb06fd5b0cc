package caltaro.synchro.network;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.moves.animations.ActionEffectTimeline;
import com.cobblemon.mod.common.api.moves.animations.ActionEffects;
import com.cobblemon.mod.common.api.moves.animations.keyframes.ActionEffectKeyframe;
import com.cobblemon.mod.common.api.moves.animations.keyframes.EntitySoundActionEffectKeyframe;
import com.cobblemon.mod.common.api.moves.animations.keyframes.ParallelActionEffectKeyframe;
import com.cobblemon.mod.common.api.moves.animations.keyframes.SequenceActionEffectKeyframe;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.MoveTarget;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroConfig;
import caltaro.synchro.SynchroFlock;
import caltaro.synchro.SynchroHeldItemEffects;
import caltaro.synchro.SynchroNetwork;
import caltaro.synchro.SynchroTypeEffectiveness;
import caltaro.synchro.SynchroWeatherZone;

public class SynchroMoveHandler {

    private static final double REACH_PHYSICAL = 4.0;
    private static final double REACH_SPECIAL  = 20.0;
    private static final double REACH          = 20.0;

    /** Cooldown base — real move cooldown is derived from the Pokémon's Speed stat. */
    private static final int BASE_COOLDOWN_TICKS = 20;
    private static final int MIN_COOLDOWN_TICKS  = 10;
    private static final int MAX_COOLDOWN_TICKS  = 100;

    /**
     * Cooldown is 20 * sqrt(75 / Speed), rounded and clamped to [10, 100] ticks. Speed 75 gives 20
     * ticks, 300 gives 10, 19 gives about 39.7 and so 40, and 1 gives about 173, clamped to 100.
     * Speed is floored at 1 so the division never hits zero. SPEED_BASELINE and SPEED_EXPONENT are
     * constant expressions, so using them above their declaration is valid.
     */
    static int calcCooldownTicks(Pokemon pokemon) {
        int    spe     = Math.max(1, pokemon.getStat(Stats.SPEED));
        double raw     = (double) BASE_COOLDOWN_TICKS * Math.pow(SPEED_BASELINE / spe, SPEED_EXPONENT);
        return (int) Math.round(Math.max((double) MIN_COOLDOWN_TICKS, Math.min((double) MAX_COOLDOWN_TICKS, raw)));
    }

    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    /** Tasks waiting for a later server tick: the level, the game time they are due at, and the task. */
    private record Delayed(ServerLevel world, long due, Runnable task) {}
    private static final List<Delayed> DELAYED = new java.util.ArrayList<>();

    /** Each dashing player's invulnerability from before its first running dash. */
    private static final Map<UUID, Boolean> DASH_WAS_INVUL = new HashMap<>();

    /** Reference Speed stat at which the cooldown equals {@link #BASE_COOLDOWN_TICKS}. */
    private static final float SPEED_BASELINE = 75f;
    /** Exponent for the Speed-based cooldown scaling. */
    private static final float SPEED_EXPONENT = 0.5f;

    // ── Move sets ─────────────────────────────────────────────────

    private static final Set<String> TELEPORT_ONLY_MOVES  = new HashSet<>(Arrays.asList("teleport"));
    private static final Set<String> TELEPORT_DAMAGE_MOVES = new HashSet<>(Arrays.asList(
        "phantomforce", "shadowforce", "abyssaldive"
    ));
    /**
     * This initializer reads TELEPORT_ONLY_MOVES and TELEPORT_DAMAGE_MOVES while the class is
     * being initialized, so both must stay declared above it. If either were moved below, it would
     * still be null here and addAll would throw during class loading.
     */
    private static final Set<String> TELEPORT_MOVES = new HashSet<String>() {{
        addAll(SynchroMoveHandler.TELEPORT_ONLY_MOVES);
        addAll(SynchroMoveHandler.TELEPORT_DAMAGE_MOVES);
    }};

    /**
     * Values are server ticks between dash steps. Over 20 steps, 1 gives a 1-second dash and 3
     * gives 3 seconds.
     */
    private static final Map<String, Integer> DASH_MOVES = new HashMap<String, Integer>() {{
        put("quickattack", 1);
        put("extremespeed", 1);
        put("aquajet", 2);
        put("bulletpunch", 2);
        put("aerialace", 1);
        put("shadowsneak", 3);
        put("vacuumwave", 1);
        put("falseswipe", 2);
        put("headlong rush", 1);
        put("headlongrush", 1);
        put("accelerock", 1);
        put("jetpunch", 2);
        put("machpunch", 2);
        put("watershuriken", 1);
        put("zippyzap", 1);
        put("firstimpression", 1);
        put("suckerpunch", 2);
        put("nuzzle", 2);
        put("flareblitz", 1);
        put("blazekick", 2);
        put("lunge", 2);
        put("dragonrush", 1);
        put("glaiverush", 1);
        put("upperhand", 2);
        put("aquastep", 2);
        put("pounce", 1);
        put("firespin", 2);
    }};
    private static final Set<String> FALSE_SWIPE_MOVES = new HashSet<>(Arrays.asList("falseswipe"));
    private static final Set<String> TRANSFORM_MOVES   = new HashSet<>(Arrays.asList("transform"));
    private static final Set<String> EXPLOSION_MOVES   = new HashSet<>(Arrays.asList("selfdestruct", "explosion", "mistyexplosion", "mindblown"));
    /**
     * Values are {width, height} of the broken face in blocks.
     */
    private static final Map<String, int[]> BLOCK_BREAK_MOVES = new HashMap<String, int[]>() {{
        put("drillrun",    new int[]{3, 3});
        put("rockblast",   new int[]{3, 3});
        put("headsmash",   new int[]{1, 1});
        put("dig",         new int[]{1, 1});
        put("shadowball",  new int[]{1, 1});
        put("bulldoze",    new int[]{5, 1});
        put("earthpower",  new int[]{3, 1});
        put("rocktomb",    new int[]{3, 3});
        put("ironhead",    new int[]{1, 1});
        put("woodhammer",  new int[]{1, 1});
        put("hyperbeam",   new int[]{1, 1});
        put("heatwave",    new int[]{3, 3});
    }};

    /**
     * Values are the bone-meal disc radius in blocks.
     */
    private static final Map<String, Integer> TERRAIN_BONE_MEAL_MOVES = new HashMap<String, Integer>() {{
        put("grassyterrain",    4);
        put("flowerdriven",     3);
        put("petalblizzard",    3);
        put("petalstorm",       3);
        put("naturesmadness",   4);
        put("leafstorm",        3);
        put("seedflare",        4);
    }};

    /**
     * Values are stat stages. Each stage multiplies attackMult by 1.5.
     */
    private static final Map<String, Integer> ATTACK_BOOST_MOVES = new HashMap<String, Integer>() {{
        put("swordsdance", 2);
        put("nastyplot",   2);
        put("shellsmash",  2);
        put("geomancy",    2);
        put("quiverdance", 1);
        put("dragondance", 1);
        put("calmmind",    1);
        put("bulkup",      1);
        put("workup",      1);
        put("sharpen",     1);
        put("honeclaws",   1);
        put("coiledpower", 1);
        put("poweruppunch",1);
        put("meteor mash", 1);
        put("meteormash",  1);
        put("meditate",    1);
        put("victorydance",1);
        put("tidyup",      1);
        put("takeheart",   1);
        put("coil",        1);
        put("howl",        1);
        put("ragefist",    1);
        put("filletaway",  2);
    }};

    /**
     * Values are the Speed effect amplifier, so 0 is Speed I.
     */
    private static final Map<String, Integer> SPEED_BOOST_MOVES = new HashMap<String, Integer>() {{
        put("agility",      1);
        put("autotomize",   1);
        put("rockpolish",   1);
        put("dragondance",  0);
        put("quiverdance",  0);
        put("shellsmash",   1);
        put("tailwind",     0);
        put("speedboost",   0);
        put("aquastep",     0);
        put("trailblaze",   0);
        put("esperwing",    0);
        put("victorydance", 0);
        put("tidyup",       0);
        put("scaleshot",    0);
        put("victoryscream",0);
    }};

    // ── Target sets ───────────────────────────────────────────────

    private static final Set<MoveTarget> AREA_TARGETS = new HashSet<>(Arrays.asList(
        MoveTarget.all, MoveTarget.allAdjacent, MoveTarget.allAdjacentFoes
    ));

    private static final Set<MoveTarget> SELF_TARGETS = new HashSet<>(Arrays.asList(
        MoveTarget.self, MoveTarget.allySide, MoveTarget.allyTeam
    ));

    // ── Sound tagging — attacker vs. recipient ─────────────────────
    // ACTOR_SOUND_MOVES: moves whose "cobblemon:move.<name>.actor" sound is played
    //   at the user when the move is used.
    // TARGET_SOUND_MOVES: moves whose "cobblemon:move.<name>.target" sound is played
    //   at the entity that was hit.
    private static final java.util.Set<String> ACTOR_SOUND_MOVES = java.util.Set.of(
        "acid", "aerialace", "bodyslam", "bubble", "bubblebeam",
        "bulldoze", "closecombat", "confusion", "cottonguard", "ember",
        "eruption", "flamethrower", "gust", "haze", "icebeam", "infestation",
        "kinesis", "lavaplume", "magicalleaf", "mist", "mudbomb",
        "mudsport", "poisonpowder", "powder", "powdersnow", "protect", "psychic",
        "quickattack", "ragepowder", "razorleaf", "sandattack", "seismictoss",
        "shadowball", "sing", "sleeppowder", "sludgebomb", "spore", "stunspore",
        "superfang", "swordsdance", "thunder", "thunderbolt", "thundershock",
        "thunderwave", "watergun", "waterpulse", "watersport", "willowisp",
        "withdraw"
    );

    private static final java.util.Set<String> TARGET_SOUND_MOVES = java.util.Set.of(
        "acid", "aerialace", "bite", "bodyslam", "bubble", "bubblebeam",
        "bulldoze", "bulletpunch", "closecombat", "confusion", "crunch",
        "ember", "eruption", "flamethrower", "gust", "hyperfang", "icebeam",
        "infestation", "lavaplume", "lick", "magicalleaf",
        "mudbomb", "poisonpowder", "powder", "powdersnow", "psychic", "pursuit",
        "quickattack", "ragepowder", "razorleaf", "sandattack", "seismictoss",
        "shadowball", "sleeppowder", "sludgebomb", "spore", "stunspore",
        "superfang", "thunder", "thunderbolt", "thundershock",
        "thunderwave", "watergun", "waterpulse", "willowisp"
    );

    // Moves that show a charge tell before they are released.
    private static final java.util.Set<String> CHARGE_MOVES = java.util.Set.of(
        "solarbeam", "solarblade", "hyperbeam", "gigaimpact", "meteorbeam",
        "roaroftime", "doomdesire", "frenzyplant", "blastburn", "hydrocannon",
        "eternabeam", "prismaticlaser", "iceburn", "freezeshock",
        "electroshot",
        "skyattack", "razorwind", "skullbash"
    );

    // ── Multi-hit moves: {min, max} hits per activation ──────────
    private static final Map<String, int[]> MULTI_HIT_MOVES = new HashMap<String, int[]>() {{
        put("bulletseed",   new int[]{2, 5});
        put("iciclespear",  new int[]{2, 5});
        put("pinmissile",   new int[]{2, 5});
        put("bonerush",     new int[]{2, 5});
        put("barrage",      new int[]{2, 5});
        put("spikecannon",  new int[]{2, 5});
        put("furyattack",   new int[]{2, 5});
        put("furyswipes",   new int[]{2, 5});
        put("cometpunch",   new int[]{2, 5});
        put("doubleslap",   new int[]{2, 5});
        put("armthrust",    new int[]{2, 5});
        put("scaleshot",    new int[]{2, 5});
        put("tailslap",     new int[]{2, 5});
        put("bonemerang",   new int[]{2, 2});
        put("doublekick",   new int[]{2, 2});
        put("doublehit",    new int[]{2, 2});
        put("dualchop",     new int[]{2, 2});
        put("dualwingbeat", new int[]{2, 2});
        put("twineedle",    new int[]{2, 2});
        put("tripledive",   new int[]{3, 3});
        put("triplekick",   new int[]{3, 3});
        put("tripleaxel",   new int[]{3, 3});
        put("surgingstrikes", new int[]{3, 3});
        put("populationbomb", new int[]{5, 10});
    }};

    /** Subset of multi-hit moves that are fired as a projectile volley (not melee). */
    private static final java.util.Set<String> MULTI_HIT_RANGED = java.util.Set.of(
        "bulletseed", "iciclespear", "pinmissile", "bonerush", "barrage",
        "spikecannon", "scaleshot", "bonemerang"
    );

    // ── Drain moves ───────────────────────────────────────────────
    // drain fraction of damage dealt (0.5 = 50%, 0.75 = 75%)
    private static final java.util.Map<String, Float> DRAIN_MOVES = java.util.Map.ofEntries(
        java.util.Map.entry("absorb",        0.5f),
        java.util.Map.entry("megadrain",     0.5f),
        java.util.Map.entry("gigadrain",     0.5f),
        java.util.Map.entry("leechlife",     0.5f),
        java.util.Map.entry("drainpunch",    0.5f),
        java.util.Map.entry("hornleech",     0.5f),
        java.util.Map.entry("paraboliccharge",0.5f),
        java.util.Map.entry("bouncybubble",  0.5f),
        java.util.Map.entry("bitterblade",   0.5f),
        java.util.Map.entry("matchagotcha",  0.5f),
        java.util.Map.entry("dreameater",    0.5f),
        java.util.Map.entry("drainingkiss",  0.75f),
        java.util.Map.entry("oblivionwing",  0.75f)
    );

    // ── Recoil moves ──────────────────────────────────────────────
    // recoil fraction of damage dealt (0.33, 0.25, 0.5 for Head Smash)
    private static final java.util.Map<String, Float> RECOIL_MOVES = java.util.Map.ofEntries(
        java.util.Map.entry("flareblitz",    0.33f),
        java.util.Map.entry("bravebird",     0.33f),
        java.util.Map.entry("volttackle",    0.33f),
        java.util.Map.entry("woodhammer",    0.33f),
        java.util.Map.entry("doubleedge",    0.33f),
        java.util.Map.entry("headcharge",    0.25f),
        java.util.Map.entry("takedown",      0.25f),
        java.util.Map.entry("submission",    0.25f),
        java.util.Map.entry("wildcharge",    0.25f),
        java.util.Map.entry("headsmash",     0.5f),
        java.util.Map.entry("lightofruin",   0.5f),
        java.util.Map.entry("chloroblast",   0.5f)
    );

    // ── Two-turn (charge-then-attack) moves ──────────────────────
    // Moves handled as a two-turn sequence by SynchroTwoTurn.
    private static final java.util.Map<String, SynchroTwoTurn.Kind> TWO_TURN_MOVES = java.util.Map.of(
        "fly",    SynchroTwoTurn.Kind.FLY,
        "bounce", SynchroTwoTurn.Kind.BOUNCE,
        "dig",    SynchroTwoTurn.Kind.DIG,
        "dive",   SynchroTwoTurn.Kind.DIVE
    );

    // 1/16 critical-hit chance (≈ Gen 6+ base rate).
    private static final int CRIT_CHANCE = 16;

    /** NBT marker key stored in the player's morph data while transformed via Transform move. */
    private static final String TRANSFORM_TARGET_KEY = "synchro_transform_target";

    /** NBT key storing the pre-transform morph snapshot (used to restore on de-transform). */
    private static final String ORIGINAL_MORPH_KEY = "synchro_pre_transform_morph";

    // ── Registration ──────────────────────────────────────────────

    public static void register() {
        SynchroNetwork.registerC2SReceiver(
            SynchroUseMovePayload.ID,
            SynchroUseMovePayload.CODEC,
            (payload, player) -> handle(payload, player)
        );

        // Quitting clears the cooldown. endDash runs before the player is saved so that the forced
        // invulnerability and disabled gravity are not stored. A later queued step sees the
        // removed player and ends again with the same value.
        dev.architectury.event.events.common.PlayerEvent.PLAYER_QUIT.register(player -> {
            cooldowns.remove(player.getUUID());
            // A dash still running ends before the player is saved.
            Boolean wasInvul = DASH_WAS_INVUL.get(player.getUUID());
            if (wasInvul != null) endDash(player, wasInvul);
        });

        dev.architectury.event.events.common.TickEvent.SERVER_POST.register(server -> {
            // Due tasks are copied out and removed before any runs. A task that schedules the next
            // one, as each dash step does, then only adds to DELAYED and never changes the list
            // being iterated. Newly added tasks wait for a later tick. Each task is compared
            // against its own level's game time.
            List<Delayed> due = DELAYED.stream().filter(d -> d.world().getGameTime() >= d.due()).toList();
            DELAYED.removeAll(due);
            due.forEach(d -> d.task().run());
        });
    }

    // ── Server-side handling ──────────────────────────────────────

    private static void handle(SynchroUseMovePayload payload, ServerPlayer player) {
        int slot = payload.slot();
        // Slots 0 to 3 match the four move slots. Other values from the client are ignored.
        if (slot < 0 || slot > 3) return;

        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        // A player with no morph data has no Pokémon and so no moves.
        if (morphData == null || morphData.isEmpty()) return;

        long now      = player.serverLevel().getGameTime();
        Long lastUsed = cooldowns.get(player.getUUID());

        // Build the Pokémon first so the cooldown can be scaled by its Speed stat.
        Pokemon pokemon = Pokemon.Companion.loadFromNBT(
            player.level().registryAccess(), morphData
        );
        if (pokemon == null) return;
        pokemon.updateAspects();

        int cooldownTicks = calcCooldownTicks(pokemon);

        if (lastUsed != null) {
            long elapsed = now - lastUsed;
            // A negative elapsed time drops the entry, and the move is treated as off cooldown.
            if (elapsed < 0) {
                // game time went backwards — drop the stale entry
                cooldowns.remove(player.getUUID());
            } else if (elapsed < cooldownTicks) {
                long    remaining     = cooldownTicks - elapsed;
                // Ticks are converted to seconds, so 13 remaining ticks show as "0.7".
                String  secondsLeft   = String.format("%.1f", remaining / 20.0);
                player.displayClientMessage(Component.literal("Move cooling down... (" + secondsLeft + "s)"), true);
                return;
            }
        }
        // The cooldown is stamped before the empty-slot and PP checks. An empty slot or a zero-PP
        // press therefore also starts a cooldown.
        cooldowns.put(player.getUUID(), now);

        // Combat action — mark the player as in combat for flocking.
        SynchroFlock.markCombat(player);

        // An empty move slot is ignored.
        Move move = pokemon.getMoveSet().get(slot);
        if (move == null) return;

        if (move.getCurrentPp() <= 0) {
            player.displayClientMessage(Component.literal(move.getName() + " has no PP left!"), true);
            return;
        }
        // PP is taken only after the cooldown, slot and PP checks all pass.
        move.setCurrentPp(move.getCurrentPp() - 1);
        // The decremented PP is saved into a copy of the morph tag, which is then stored and
        // broadcast. The tag read at the start is not modified.
        CompoundTag updated = pokemon.saveToNBT(player.level().registryAccess(), morphData.copy());
        SynchroAttachments.setMorphData(player, updated);
        SynchroPackets.broadcastMorphData(player, updated);

        // Action bar only; no chat message. The animation plays via broadcast packet below.
        player.displayClientMessage(Component.literal(move.getTemplate().getDisplayName().getString() + "!"), true);

        String        moveName     = move.getName().toLowerCase(Locale.ROOT);
        MoveTarget    target       = move.getTemplate().getTarget();
        boolean       isSpecial    = move.getTemplate().getDamageCategory().equals(DamageCategories.INSTANCE.getSPECIAL());
        boolean       isStatus     = move.getTemplate().getDamageCategory().equals(DamageCategories.INSTANCE.getSTATUS());

        // Reach is used by the generic target search and the particle cast. Status moves get 0,
        // special moves 20 blocks and physical moves 4.
        double        reach        = isStatus ? 0.0 : (isSpecial ? REACH_SPECIAL : REACH_PHYSICAL);
        boolean       projectileLaunched = false;

        // Solar Beam / Solar Blade skip the charge tell in sun.
        boolean instantSolar = (moveName.equals("solarbeam") || moveName.equals("solarblade"))
            && SynchroWeatherZone.getType(player) == SynchroWeatherZone.WeatherType.SUN;

        // Charge tell in front of the player for charge moves.
        if (CHARGE_MOVES.contains(moveName) && !instantSolar) {
            // The charge tell appears 1.2 blocks in front of the eye along the look direction.
            Vec3 chargeLook = player.getViewVector(1f);
            SynchroMoveParticles.spawnChargeTell(player.serverLevel(),
                player.getEyePosition().add(chargeLook.scale(1.2)),
                move.getTemplate().getElementalType(), moveName);
        }

        // Most branches also run the secondary-effect dispatcher after their damage step.
        if (MULTI_HIT_MOVES.containsKey(moveName)) {
            applyMultiHit(player, move, pokemon, moveName);
            projectileLaunched = true;
        } else if (TWO_TURN_MOVES.containsKey(moveName)) {
            // Two-turn move: handed off to SynchroTwoTurn.
            SynchroTwoTurn.start(player, move, pokemon, TWO_TURN_MOVES.get(moveName));
            projectileLaunched = true;
        } else if (TELEPORT_MOVES.contains(moveName)) {
            boolean dealsDamage = TELEPORT_DAMAGE_MOVES.contains(moveName);
            applyTeleport(player,
                dealsDamage ? move    : null,
                dealsDamage ? pokemon : null);
            // Teleport moves run the dispatcher with no target.
            SynchroMoveEffects.applySecondaryEffect(player, move, pokemon, null);
        } else if (EXPLOSION_MOVES.contains(moveName)) {
            if (SynchroConfig.get().enableExplosionMoves) {
                applyExplosion(player, move, pokemon);
            } else {
                // Explosions disabled — treat as an area hit around the player instead.
                applyAreaDamage(player, move, pokemon);
            }
        } else if (DASH_MOVES.containsKey(moveName)) {
            int ticksPerStep = DASH_MOVES.get(moveName);
            boolean falseSwipe = FALSE_SWIPE_MOVES.contains(moveName);
            applyDash(player, move, pokemon, ticksPerStep, falseSwipe);
        } else if (BLOCK_BREAK_MOVES.containsKey(moveName) && SynchroConfig.get().enableBlockBreakingMoves) {
            int[] dims    = BLOCK_BREAK_MOVES.get(moveName);
            applyBlockBreak(player, dims[0], dims[1]);
            LivingEntity t = findTarget(player, REACH_PHYSICAL);
            if (t != null) {
                // The block break happens first. Only an entity within physical reach is then
                // struck.
                float dealt = dealTypedDamage(player, move, pokemon, t, calcDamage(player, move, pokemon), true);
                if (dealt > 0) SynchroHeldItemEffects.onHitDealt(player, dealt);
            }
            SynchroMoveEffects.applySecondaryEffect(player, move, pokemon, t);
        } else if (SELF_TARGETS.contains(target) || move.getTemplate().getPower() <= 0) {
            if (TRANSFORM_MOVES.contains(moveName) && SynchroConfig.get().enableTransformMove) {
                applyTransform(player);
            } else if (TERRAIN_BONE_MEAL_MOVES.containsKey(moveName)) {
                applyBoneMeal(player, TERRAIN_BONE_MEAL_MOVES.get(moveName));
                applyStatEffects(player, moveName);  // also apply any stat boosts
                SynchroMoveEffects.applySecondaryEffect(player, move, pokemon, null);
            } else {
                // Status / self-only / zero-power moves — hand off to the secondary-effect
                // dispatcher first; only fall back to the generic stat-effect map if
                // the dispatcher didn't handle the move.
                boolean handled = SynchroMoveEffects.applySecondaryEffect(player, move, pokemon, null);
                // The stat-effect table is applied only if the dispatcher reports it did not
                // handle the move.
                if (!handled) applyStatEffects(player, moveName);
            }
        } else if (AREA_TARGETS.contains(target)) {
            // Only a positive largest hit is reported to held-item effects.
            float areaDmg = applyAreaDamage(player, move, pokemon);
            if (areaDmg > 0) SynchroHeldItemEffects.onHitDealt(player, areaDmg);
            SynchroMoveEffects.applySecondaryEffect(player, move, pokemon, null);
        } else if (isSpecial && SynchroConfig.get().enableMoveProjectiles) {
            // Damage is dealt by the projectile.
            SynchroProjectiles.spawn(player, move, pokemon);
            projectileLaunched = true;
        } else {
            LivingEntity targetEntity = findTarget(player, reach);
            if (targetEntity != null) {
                // A miss still runs the secondary-effect dispatcher, with a null target.
                float dealt = dealTypedDamage(player, move, pokemon, targetEntity, calcDamage(player, move, pokemon), true);
                if (dealt > 0) SynchroHeldItemEffects.onHitDealt(player, dealt);
            }
            SynchroMoveEffects.applySecondaryEffect(player, move, pokemon, targetEntity);
        }

        if (!projectileLaunched) {
            // Move particles cast along the player's look direction.
            Vec3 look = player.getViewVector(1f);
            SynchroMoveParticles.spawn(player, moveName, move.getTemplate().getElementalType(), target, reach, look);
        }

        SynchroMoveEnvironment.apply(player, pokemon, move);

        // Animation fires on ALL paths — the animation IS the move, damage is secondary.
        // Keys are the move name plus the shared "physical", "special" or "status"
        // base animation for its damage category.
        String categoryKey = isStatus  ? "status"
                           : isSpecial ? "special"
                                       : "physical";
        // Set.of throws on duplicate elements, so a move named exactly like its category key must
        // produce a one-element set.
        Set<String> animKeys = moveName.equals(categoryKey)
            ? Set.of(categoryKey)
            : Set.of(moveName, categoryKey);
        SynchroPlayMoveAnimPayload animPayload = new SynchroPlayMoveAnimPayload(player.getId(), animKeys);
        SynchroPlayMoveParticlesPayload particlePayload = new SynchroPlayMoveParticlesPayload(player.getId(), moveName);
        // The animation and particle packets go to every player in the level, not only nearby
        // ones.
        for (ServerPlayer p : player.serverLevel().players()) {
            SynchroNetwork.send(p, animPayload);
            SynchroNetwork.send(p, particlePayload);
        }

        // Species cry on every move use.
        String speciesName    = pokemon.getSpecies().getName().toLowerCase(Locale.ROOT);
        // The cry is looked up from the lowercased species name. An unregistered id returns null
        // and is skipped.
        ResourceLocation cryId = ResourceLocation.fromNamespaceAndPath("cobblemon", "pokemon." + speciesName + ".cry");
        SoundEvent       crySe = BuiltInRegistries.SOUND_EVENT.get(cryId);
        if (crySe != null) {
            player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                crySe, SoundSource.NEUTRAL, 1f, 1f);
        }

        // Attack sound — moves with an actor sound play it directly; all others play
        // the sound keyframes of their Cobblemon action-effect timeline, if any.
        if (ACTOR_SOUND_MOVES.contains(moveName)) {
            playMoveSound(player.serverLevel(), player.getX(), player.getY(), player.getZ(), moveName, "actor");
        } else {
            // Moves without an actor sound fall back to any sound keyframes in their Cobblemon
            // action-effect timeline.
            ActionEffectTimeline timeline = ActionEffects.INSTANCE.getActionEffects()
                .get(ResourceLocation.fromNamespaceAndPath("cobblemon", moveName));
            if (timeline != null) {
                playMoveSounds(player, timeline);
            }
        }
    }

    /** Plays the timeline's EntitySoundActionEffectKeyframe sounds at the player for everyone nearby. */
    private static void playMoveSounds(ServerPlayer player, ActionEffectTimeline timeline) {
        java.util.List<EntitySoundActionEffectKeyframe> sounds = new java.util.ArrayList<>();
        collectSoundKeyframes(timeline.getTimeline(), sounds);
        if (sounds.isEmpty()) return;
        ServerLevel world = player.serverLevel();
        for (EntitySoundActionEffectKeyframe kf : sounds) {
            String sound = kf.getSound();
            // Blank, unparsable or unregistered sound ids are skipped one by one, so the remaining
            // keyframes still play.
            if (sound == null || sound.isEmpty()) continue;
            ResourceLocation id = ResourceLocation.tryParse(sound);
            if (id == null) continue;
            SoundEvent ev = BuiltInRegistries.SOUND_EVENT.get(id);
            if (ev == null) continue;
            world.playSound(null, player.getX(), player.getY(), player.getZ(),
                ev, SoundSource.PLAYERS, 1f, 1f);
        }
    }

    /**
     * Recursively collects all EntitySoundActionEffectKeyframe
     * instances from the timeline, descending into Parallel and Sequence containers.
     */
    private static void collectSoundKeyframes(List<ActionEffectKeyframe> keyframes, java.util.List<EntitySoundActionEffectKeyframe> out) {
        // Only sound keyframes are collected. Other keyframe kinds are ignored unless they are
        // parallel or sequence containers.
        if (keyframes == null) return;
        for (ActionEffectKeyframe kf : keyframes) {
            if (kf instanceof EntitySoundActionEffectKeyframe s) {
                out.add(s);
            } else if (kf instanceof ParallelActionEffectKeyframe p) {
                collectSoundKeyframes(p.getKeyframes(), out);
            } else if (kf instanceof SequenceActionEffectKeyframe seq) {
                collectSoundKeyframes(seq.getKeyframes(), out);
            }
        }
    }

    /**
     * Plays the sound event {@code cobblemon:move.{moveName}.{suffix}} at the given
     * position for all nearby players.
     */
    static void playMoveSound(ServerLevel world, double x, double y, double z, String moveName, String suffix) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("cobblemon", "move." + moveName + "." + suffix);
        SoundEvent ev = BuiltInRegistries.SOUND_EVENT.get(id);
        // An unregistered id is still played through a variable-range event built from that id.
        if (ev == null) ev = SoundEvent.createVariableRangeEvent(id);
        world.playSound(null, x, y, z, ev, SoundSource.PLAYERS, 1f, 1f);
    }

    /**
     * Plays the target-perspective sound for {@link #TARGET_SOUND_MOVES} moves at the hit entity.
     */
    static void playMoveTargetSound(ServerLevel world, LivingEntity target, String moveName) {
        if (!TARGET_SOUND_MOVES.contains(moveName)) return;
        playMoveSound(world, target.getX(), target.getY(), target.getZ(), moveName, "target");
    }

    /** Applies stat effects for status/utility moves, or reports that nothing happened. */
    private static void applyStatEffects(ServerPlayer player, String moveName) {
        boolean applied = false;
        Integer atkStages = ATTACK_BOOST_MOVES.get(moveName);
        if (atkStages != null) {
            CompoundTag boosts = SynchroAttachments.getStatBoosts(player);
            if (boosts == null) boosts = new CompoundTag();
            float current = boosts.contains("attackMult") ? boosts.getFloat("attackMult") : 1.0f;
            // Each stage multiplies by 1.5, capped at 4.0. Two stages from 1.0 give 2.25. Repeated
            // use goes 1.5, 2.25, 3.375, then stays at 4.0.
            for (int i = 0; i < atkStages; i++) current = Math.min(4.0f, current * 1.5f);
            boosts.putFloat("attackMult", current);
            SynchroAttachments.setStatBoosts(player, boosts);
            player.displayClientMessage(Component.literal("Attack power rose!"), true);
            applied = true;
        }
        Integer spdAmp = SPEED_BOOST_MOVES.get(moveName);
        if (spdAmp != null) {
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED,
                200, spdAmp, false, true, true));
            player.displayClientMessage(Component.literal("Movement speed increased!"), true);
            applied = true;
        }
        // "Nothing happened" is shown only when the move appears in neither boost table.
        if (!applied) {
            player.displayClientMessage(Component.literal("But nothing happened..."), true);
        }
    }

    // ── Hit detection ─────────────────────────────────────────────

    /**
     * Finds the nearest living entity in the player's line of sight.
     * Clips the ray against each entity's inflated bounding box, then falls
     * back to a loose dot-product cone so near-miss targets are still caught.
     */
    static LivingEntity findTarget(ServerPlayer player, double reach) {
        ServerLevel world = player.serverLevel();
        Vec3 eye     = player.getEyePosition();
        Vec3 look    = player.getViewVector(1f);

        // Clamp the ray to the first solid block to prevent hitting mobs behind walls.
        Vec3 end = eye.add(look.scale(reach));
        var blockHit = world.clip(new ClipContext(eye, end,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (blockHit.getType() == HitResult.Type.BLOCK) end = blockHit.getLocation();
        Vec3 finalEnd = end;
        // The cone fallback uses this squared length, so it never reaches past the block the ray
        // stopped at.
        double maxDistSq = eye.distanceToSqr(finalEnd);

        AABB searchBox = new AABB(
                Math.min(eye.x, finalEnd.x), Math.min(eye.y, finalEnd.y), Math.min(eye.z, finalEnd.z),
                Math.max(eye.x, finalEnd.x), Math.max(eye.y, finalEnd.y), Math.max(eye.z, finalEnd.z)
        ).inflate(2.0);

        List<Entity> candidates = world.getEntities(player, searchBox,
            e -> e instanceof LivingEntity && e.isAlive()
        );

        // Prefer native AABB ray-trace hits.
        LivingEntity ray = candidates.stream()
            .filter(e -> e.getBoundingBox().inflate(0.8).clip(eye, finalEnd).isPresent())
            .min(Comparator.comparingDouble(e -> e.distanceToSqr(eye)))
            .map(e -> (LivingEntity) e)
            .orElse(null);
        if (ray != null) return ray;

        // Fall back to a wide cone search to catch near-miss targets.
        return candidates.stream()
            .filter(e -> {
                if (e.distanceToSqr(eye) > maxDistSq) return false;
                Vec3 toCentre = e.position().add(0, e.getBbHeight() * 0.5, 0).subtract(eye).normalize();
                // A dot product above 0.6 means the entity centre lies within about 53 degrees of
                // the look direction.
                return toCentre.dot(look) > 0.6;
            })
            .min(Comparator.comparingDouble(e -> e.distanceToSqr(eye)))
            .map(e -> (LivingEntity) e)
            .orElse(null);
    }

    // ── Damage ───────────────────────────────────────────────────

    private static void applyDirectionalDamage(ServerPlayer player, Move move, Pokemon pokemon, double reach) {
        LivingEntity target = findTarget(player, reach);
        if (target != null) {
            dealTypedDamage(player, move, pokemon, target, calcDamage(player, move, pokemon), true);
        }
    }

    private static float applyAreaDamage(ServerPlayer player, Move move, Pokemon pokemon) {
        ServerLevel world = player.serverLevel();
        double radius = 6.0;
        // Base damage is computed once and shared by every target. Type effectiveness is still
        // applied per target.
        float base = calcDamage(player, move, pokemon);
        List<LivingEntity> targets = world.getEntitiesOfClass(
            LivingEntity.class,
            player.getBoundingBox().inflate(radius),
            entity -> entity != player && entity.isAlive()
        );
        float maxDealt = 0f;
        String        aoeName = move.getName().toLowerCase(Locale.ROOT);
        ElementalType aoeType = move.getTemplate().getElementalType();
        for (LivingEntity e : targets) {
            // Area hits pass announce = false, so no per-target messages, impact particles or
            // target sounds appear.
            float dealt = dealTypedDamage(player, move, pokemon, e, base, false);
            if (dealt > 0) {
                // Impact burst at every entity that took damage.
                SynchroMoveParticles.spawnAreaHit(world, aoeName, aoeType,
                    e.position().add(0, e.getBbHeight() * 0.5, 0));
                if (dealt > maxDealt) maxDealt = dealt;
            }
        }
        // The largest single hit is returned, not the sum. This is the figure passed to the
        // held-item hit callback.
        return maxDealt;
    }

    /**
     * Base damage:
     * base = (move.power / 50) * (atkStat / 100), clamped to [1, 40].
     * Multiplied by the player's current stat boosts (from status moves like
     * Swords Dance), ability and held-item multipliers, per-move boosts, STAB,
     * weather and the configured damage multiplier. Type effectiveness is
     * applied later in {@link #dealTypedDamage}.
     */
    static float calcDamage(ServerPlayer player, Move move, Pokemon pokemon) {
        boolean isSpecial = move.getTemplate().getDamageCategory().equals(DamageCategories.INSTANCE.getSPECIAL());
        double  atk       = isSpecial
            ? pokemon.getStat(Stats.SPECIAL_ATTACK)
            : pokemon.getStat(Stats.ATTACK);
        // Base damage is (power / 50) * (attack / 100), clamped to [1, 40] before any multiplier,
        // so later multipliers can push it past 40. Power 90 at attack 200 gives 3.6, and power
        // 250 at attack 400 gives 20. Zero-power moves get the floor of 1.
        float base = (float) Math.max(1.0, Math.min(40.0, (move.getTemplate().getPower() / 50.0) * (atk / 100.0)));
        CompoundTag boosts = SynchroAttachments.getStatBoosts(player);
        if (boosts != null && boosts.contains("attackMult")) {
            base *= boosts.getFloat("attackMult");
        }
        // Ability damage multiplier
        base *= caltaro.synchro.SynchroAbilityEffects.getDamageMultiplier(pokemon, move.getName().toLowerCase(java.util.Locale.ROOT));
        // Held item damage multiplier
        base *= SynchroHeldItemEffects.getDamageMultiplier(player, move, pokemon);
        // Per-move power boosts, keyed by move name.
        base *= switch (move.getName().toLowerCase(Locale.ROOT)) {
            case "collisioncourse", "electrodrift" -> 1.3f;
            default                                -> 1.0f;
        };
        base *= SynchroTypeEffectiveness.stab(move, pokemon);
        // Weather zone modifier — 1.5x for the boosted type, 0.5x for the weakened type.
        base *= weatherDamageMultiplier(player, move);
        // Server-wide tuning knob — scales every move's base damage uniformly.
        base *= caltaro.synchro.SynchroConfig.get().moveDamageMultiplier;
        return base;
    }

    /**
     * Returns a damage multiplier based on the active weather zone and the move's type / identity.
     * Sun: Fire ×1.5, Water ×0.5. Rain: Water ×1.5, Fire ×0.5, SolarBeam/SolarBlade ×0.5.
     * Sandstorm/Hail/Snow: SolarBeam/SolarBlade ×0.5.
     */
    private static float weatherDamageMultiplier(ServerPlayer player, Move move) {
        caltaro.synchro.SynchroWeatherZone.WeatherType w =
            caltaro.synchro.SynchroWeatherZone.getType(player);
        if (w == null) return 1f;
        String type = move.getTemplate().getElementalType().getName().toLowerCase(Locale.ROOT);
        String mn   = move.getName().toLowerCase(Locale.ROOT);
        boolean solar = mn.equals("solarbeam") || mn.equals("solarblade");
        return switch (w) {
            case SUN       -> type.equals("fire")  ? 1.5f : type.equals("water") ? 0.5f : 1f;
            // The Solar Beam check comes first, so in rain those moves take 0.5 whatever their
            // type.
            case RAIN      -> solar                ? 0.5f : type.equals("water") ? 1.5f
                            : type.equals("fire")  ? 0.5f : 1f;
            case SANDSTORM, HAIL, SNOW -> solar    ? 0.5f : 1f;
            default        -> 1f;
        };
    }

    /**
     * Type-aware replacement for the raw {@code livingEntity.hurt(source, dmg)}
     * pattern used at move damage delivery sites. Scales {@code baseDamage} by
     * the move's type effectiveness against the target and rolls a critical hit;
     * sends an action bar message for non-neutral effectiveness when
     * {@code announce} is true.
     *
     * @return the actually-applied damage amount (0 if the type matchup was immune).
     */
    static float dealTypedDamage(ServerPlayer player, Move move, Pokemon pokemon,
                                 LivingEntity target, float baseDamage, boolean announce) {
        if (target == null) return 0f;
        float mult = SynchroTypeEffectiveness.multiplier(move, pokemon, target);
        float dmg  = baseDamage * mult;

        // Critical-hit roll — baseline 1/16 chance, ×1.5 damage multiplier.
        boolean crit = dmg > 0f && java.util.concurrent.ThreadLocalRandom.current().nextInt(CRIT_CHANCE) == 0;
        if (crit) dmg *= 1.5f;

        if (announce) {
            Component msg = SynchroTypeEffectiveness.message(mult, target);
            if (msg != null) player.displayClientMessage(msg, true);
        }

        if (dmg > 0f) {
            // The returned value is the computed damage, not the health actually lost after armour
            // or invulnerability. Drain, recoil and held-item callbacks all use this computed
            // figure.
            target.hurt(player.serverLevel().damageSources().playerAttack(player), dmg);
            String mn = move.getName().toLowerCase(Locale.ROOT);
            // Target centre — projectile-hit burst and drain-tether target.
            Vec3 centre = target.position().add(0, target.getBbHeight() * 0.5, 0);
            applyDrainAndRecoil(player, mn, dmg, announce, centre);
            // Visual side-effects mirror projectile hits so melee + multi-hit
            // direct-damage paths land with the same juice as a fired projectile.
            if (announce) {
                SynchroMoveParticles.spawnProjectileImpact(player.serverLevel(),
                    mn, move.getTemplate().getElementalType(), centre);
                if (crit) spawnCritBurst(player.serverLevel(), centre);
                playMoveTargetSound(player.serverLevel(), target, mn);
            }
        }
        return dmg;
    }

    /**
     * Applies drain healing and recoil self-damage for the named move.
     * No-op for moves not in DRAIN_MOVES / RECOIL_MOVES.
     * Only applied when {@code dmgDealt > 0} (i.e. the move landed).
     */
    private static void applyDrainAndRecoil(ServerPlayer player, String moveName, float dmgDealt, boolean announce,
                                            Vec3 targetCentre) {
        if (dmgDealt <= 0) return;
        ServerLevel world = player.serverLevel();
        Float drain = DRAIN_MOVES.get(moveName);
        if (drain != null) {
            // Drain heals a fraction of the computed damage. An 8-damage Giga Drain heals 4, and
            // an 8-damage Draining Kiss heals 6.
            player.heal(dmgDealt * drain);
            if (announce) {
                SynchroMoveParticles.spawnDrainTether(world, targetCentre,
                    player.position().add(0, player.getBbHeight() * 0.5, 0));
            }
        }
        Float recoil = RECOIL_MOVES.get(moveName);
        if (recoil != null) {
            // Self-recoil bypasses invulnerability by temporarily clearing the flag.
            boolean wasInvul = player.isInvulnerable();
            if (wasInvul) player.setInvulnerable(false);
            // Recoil is a fraction of the computed damage. 8 damage with Flare Blitz (0.33) costs
            // about 2.64 health.
            player.hurt(world.damageSources().generic(), dmgDealt * recoil);
            if (wasInvul) player.setInvulnerable(true);
        }
    }

    /**
     * Multi-hit move handler: fires the move's damage N times where N is rolled
     * from {@link #MULTI_HIT_MOVES}. Ranged moves (bullet seed, pin missile, …) spawn a
     * projectile volley. Melee moves apply N direct hits to the same target.
     */
    private static void applyMultiHit(ServerPlayer player, Move move, Pokemon pokemon, String moveName) {
        int[] bounds = MULTI_HIT_MOVES.get(moveName);
        int   n      = rollHits(bounds);

        if (MULTI_HIT_RANGED.contains(moveName)) {
            // Volley projectiles deal their own damage. This branch does not call the
            // secondary-effect dispatcher.
            SynchroProjectiles.spawnVolley(player, move, pokemon, n);
        } else {
            LivingEntity target = findTarget(player, REACH_PHYSICAL);
            if (target != null) {
                for (int i = 0; i < n; i++) {
                    // Only the last hit announces, so one effectiveness message, impact burst and
                    // target sound appear per activation.
                    boolean last = (i == n - 1);
                    target.invulnerableTime = 0; // each hit lands, not only the first of the tick
                    // calcDamage is recomputed for every hit, so each hit reflects the current
                    // stat boosts.
                    float dealt = dealTypedDamage(player, move, pokemon, target, calcDamage(player, move, pokemon), last);
                    if (dealt > 0) SynchroHeldItemEffects.onHitDealt(player, dealt);
                }
            }
            SynchroMoveEffects.applySecondaryEffect(player, move, pokemon, target);
        }
        // The hit count is reported even when no target was found.
        player.displayClientMessage(Component.literal("Hit " + n + (n == 1 ? " time!" : " times!")), true);
    }

    /**
     * Rolls a hit count from the {min, max} bounds. 2-5 hit moves are biased
     * toward the low end to match real Pokémon multi-hit distributions.
     */
    private static int rollHits(int[] bounds) {
        int min = bounds[0], max = bounds[1];
        // Fixed-count moves such as {3, 3} return min directly.
        if (min >= max) return min;
        // For 2-5 hit moves, weight: 35% for 2, 35% for 3, 15% for 4, 15% for 5.
        if (min == 2 && max == 5) {
            int r = java.util.concurrent.ThreadLocalRandom.current().nextInt(100);
            // nextInt(100) is split 0-34, 35-69, 70-84 and 85-99 for 2, 3, 4 and 5 hits.
            return r < 35 ? 2 : r < 70 ? 3 : r < 85 ? 4 : 5;
        }
        // Other ranges are uniform over min..max inclusive. Population Bomb's {5, 10} gives 5 +
        // nextInt(6), so 5 to 10 hits.
        return min + java.util.concurrent.ThreadLocalRandom.current().nextInt(max - min + 1);
    }

    /**
     * Critical-hit VFX: crit and enchanted-hit particles plus a sound cue,
     * on top of the move's normal impact particles
     * (the 1.5x already landed in {@link #dealTypedDamage}).
     */
    private static void spawnCritBurst(ServerLevel world, Vec3 centre) {
        world.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT,
            centre.x, centre.y, centre.z, 20, 0.4, 0.4, 0.4, 0.3);
        world.sendParticles(net.minecraft.core.particles.ParticleTypes.ENCHANTED_HIT,
            centre.x, centre.y, centre.z, 12, 0.3, 0.3, 0.3, 0.25);
        world.playSound(null, centre.x, centre.y, centre.z,
            net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_CRIT,
            net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 1.2f);
    }

    /** Dashes the player forward in steps, striking the first entity in the path. */
    private static void applyDash(ServerPlayer player, Move move, Pokemon pokemon, int ticksPerStep, boolean falseSwipe) {
        ServerLevel world        = player.serverLevel();
        // Twenty steps of 0.5 blocks make a 10-block dash.
        double      DASH_DISTANCE = 10.0;
        int         DASH_STEPS    = 20;
        double      stepSize      = DASH_DISTANCE / DASH_STEPS;

        // When looking downward use the horizontal direction so the
        // player moves forward rather than diving into the ground.
        Vec3 rawLook = player.getViewVector(1f);
        // Looking down is flattened onto the horizontal plane. Looking straight down leaves a
        // near-zero vector, which normalize turns into a zero vector, so that dash does not move.
        Vec3 look    = rawLook.y < 0.0
            ? new Vec3(rawLook.x, 0, rawLook.z).normalize()
            : rawLook;
        Vec3 start   = player.position();
        // Damage is computed once at dash start, so boosts gained mid-dash do not change it.
        float damage = calcDamage(player, move, pokemon);

        // Make the player invulnerable and disable gravity for the duration of the dash.
        boolean wasInvul = DASH_WAS_INVUL.computeIfAbsent(player.getUUID(), k -> player.isInvulnerable());
        player.setInvulnerable(true);
        player.setNoGravity(true);

        // Recursive scheduler — chains steps ticksPerStep server ticks apart.
        java.util.concurrent.atomic.AtomicInteger stepRef  = new java.util.concurrent.atomic.AtomicInteger(0);
        java.util.concurrent.atomic.AtomicReference<Vec3> lastSafe = new java.util.concurrent.atomic.AtomicReference<>(start);

        scheduleStep(world, player, look, start, stepSize, DASH_STEPS,
            stepRef, lastSafe, damage, falseSwipe, wasInvul, ticksPerStep, move, pokemon);
    }

    // ── Dash sub-methods ─────────────────────────────────────────

    /** Schedules the next dash step; chains recursively via scheduleAfterTicks. */
    private static void scheduleStep(ServerLevel world, ServerPlayer player, Vec3 look, Vec3 origin,
                                     double stepSize, int totalSteps,
                                     java.util.concurrent.atomic.AtomicInteger stepRef,
                                     java.util.concurrent.atomic.AtomicReference<Vec3> lastSafe,
                                     float damage, boolean falseSwipe, boolean wasInvul,
                                     int ticksPerStep, Move move, Pokemon pokemon) {
        // The counter is shared by the whole chain, and this step's index is captured before the
        // task is queued. The end check runs when scheduling, so the last step schedules one more
        // call, which only tears down.
        int step = stepRef.getAndIncrement();
        if (step >= totalSteps) { endDash(player, wasInvul); return; }

        scheduleAfterTicks(world, ticksPerStep, () -> {
            // A dead or removed player ends the dash instead of moving.
            if (!player.isAlive() || player.isRemoved()) { endDash(player, wasInvul); return; }

            // Each position is measured from the fixed origin rather than from the last position,
            // so rounding never accumulates. Step 0 lands 0.5 blocks out and step 19 lands 10
            // blocks out.
            double t        = (step + 1) * stepSize;
            Vec3   nextFeet = origin.add(look.scale(t));

            // Block collision — snap to the deepest clear spot (binary search) and stop.
            Vec3 feet = lastSafe.get();
            // The box is shifted by the offset from where the player stands now to the candidate
            // feet position. This keeps its size and pose while testing the new spot.
            AABB nextBox = player.getBoundingBox().move(nextFeet.subtract(player.position()));
            if (world.getBlockCollisions(player, nextBox).iterator().hasNext()) {
                Vec3 safePos = feet;
                Vec3 lo = feet, hi = nextFeet;
                // Six halvings of the 0.5-block step leave the stopping point within about 0.008
                // blocks of the obstacle. If every midpoint collides, the player stays at the last
                // clear step.
                for (int i = 0; i < 6; i++) {
                    Vec3 mid    = lo.add(hi).scale(0.5);
                    AABB midBox = player.getBoundingBox().move(mid.subtract(player.position()));
                    if (world.getBlockCollisions(player, midBox).iterator().hasNext()) hi = mid;
                    else { safePos = mid; lo = mid; }
                }
                player.teleportTo(safePos.x, safePos.y, safePos.z);
                endDash(player, wasInvul);
                return;
            }

            // Entity hit check along the movement segment, traced at eye height.
            Vec3 prevFeet    = lastSafe.get();
            Vec3 prevEye     = prevFeet.add(0, player.getEyeHeight(player.getPose()), 0);
            Vec3 nextEye     = nextFeet.add(0, player.getEyeHeight(player.getPose()), 0);
            AABB segmentBox  = new AABB(prevFeet, nextFeet).inflate(1.0);
            Optional<LivingEntity> hit = world.getEntitiesOfClass(LivingEntity.class, segmentBox,
                    e -> e != player && e.isAlive()
                ).stream()
                .filter(e -> e.getBoundingBox().inflate(0.4).clip(prevEye, nextEye).isPresent())
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(prevEye)));

            if (hit.isPresent()) {
                LivingEntity target = hit.get();
                // The player is put back at the previous clear position, so it stops short of the
                // target instead of overlapping it.
                player.teleportTo(prevFeet.x, prevFeet.y, prevFeet.z);
                // False Swipe: clamp damage so target never drops below 1 HP.
                float typeMult     = SynchroTypeEffectiveness.multiplier(move, pokemon, target);
                float actualDamage = damage * typeMult;
                if (falseSwipe) {
                    // False Swipe caps damage at health minus 1. A 5-HP target hit for 9 takes 4,
                    // and a target already at 1 HP takes nothing.
                    actualDamage = Math.min(actualDamage, target.getHealth() - 1.0f);
                    if (actualDamage < 0) actualDamage = 0;
                }
                if (actualDamage > 0) {
                    target.hurt(world.damageSources().playerAttack(player), actualDamage);
                    SynchroHeldItemEffects.onHitDealt(player, actualDamage);
                }
                // The target sound, drain/recoil call and secondary effect run even when damage
                // was clamped to zero. Drain and recoil then return early because the amount is
                // not positive.
                playMoveTargetSound(world, target, move.getName().toLowerCase(Locale.ROOT));
                // Drain and recoil mirror the direct-damage path.
                applyDrainAndRecoil(player, move.getName().toLowerCase(Locale.ROOT), actualDamage, true,
                    target.position().add(0, target.getBbHeight() * 0.5, 0));
                // Fire move-specific secondary effect on melee contact.
                SynchroMoveEffects.applySecondaryEffect(player, move, pokemon, target);
                // Melee impact VFX at target centre — visual parity with projectile hits.
                Vec3 tc = target.position().add(0, target.getBbHeight() * 0.5, 0);
                SynchroMoveParticles.spawnProjectileImpact(world,
                    move.getName().toLowerCase(Locale.ROOT),
                    move.getTemplate().getElementalType(), tc);
                // Sweep arc on the strike itself — confirms the dash visually landed.
                world.sendParticles(net.minecraft.core.particles.ParticleTypes.SWEEP_ATTACK,
                    tc.x, tc.y, tc.z, 8, 0.3, 0.3, 0.3, 0.08);
                String targetName = target.getDisplayName().getString();
                player.displayClientMessage(Component.literal("Hit " + targetName + "!" +
                    (falseSwipe ? " (Left at 1 HP)" : "")), true);
                Component effMsg = SynchroTypeEffectiveness.message(typeMult, target);
                if (effMsg != null) player.displayClientMessage(effMsg, true);
                // The first entity hit ends the dash.
                endDash(player, wasInvul);
                return;
            }

            // Advance one step, emit trail particles, then schedule the next step.
            player.teleportTo(nextFeet.x, nextFeet.y, nextFeet.z);
            lastSafe.set(nextFeet);
            // Trail particles are drawn at eye height on the new position.
            Vec3 eyePos = nextFeet.add(0, player.getEyeHeight(player.getPose()), 0);
            SynchroMoveParticles.spawnProjectileTrail(world,
                move.getName().toLowerCase(Locale.ROOT),
                move.getTemplate().getElementalType(),
                eyePos);
            scheduleStep(world, player, look, origin, stepSize, totalSteps,
                stepRef, lastSafe, damage, falseSwipe, wasInvul, ticksPerStep, move, pokemon);
        });
    }

    /** Tears down the dash state — restores invulnerability and gravity. */
    private static void endDash(ServerPlayer player, boolean wasInvul) {
        // The entry is removed so the next dash records fresh invulnerability state.
        DASH_WAS_INVUL.remove(player.getUUID());
        player.setInvulnerable(wasInvul);
        player.setNoGravity(false);
    }

    /** Queues {@code task} to run at the end of the server tick {@code ticks} game ticks from now. */
    static void scheduleAfterTicks(ServerLevel world, int ticks, Runnable task) {
        // The task runs in the post-tick handler once this level's game time reaches the due time.
        // A delay of 0 runs it at the end of the current tick.
        DELAYED.add(new Delayed(world, world.getGameTime() + ticks, task));
    }

    // ── Teleport destination move ────────────────────────────────

    /**
     * Raycasts up to 64 blocks to find the teleport destination, teleports there,
     * fires portal particles at each end, then optionally deals damage
     * to the nearest entity at the arrival point.
     *
     * <p>Pass {@code null} for {@code move} and {@code pokemon} to teleport without damage.
     */
    private static void applyTeleport(ServerPlayer player, @Nullable Move move, @Nullable Pokemon pokemon) {
        ServerLevel world = player.serverLevel();
        Vec3 eye  = player.getEyePosition();
        Vec3 look = player.getViewVector(1f);
        // The teleport ray stops at the first solid block and ignores fluids.
        Vec3 end  = eye.add(look.scale(64.0));

        HitResult hit = world.clip(new ClipContext(
            eye, end,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            player
        ));

        // Aim at the eye so the player lands in the crosshair location.
        // If a wall is in the way, stop just before it.
        Vec3 eyeDest = hit.getType() == HitResult.Type.BLOCK
            ? hit.getLocation().subtract(look.scale(player.getBbWidth() * 0.5 + 0.05))
            : end;

        // Convert eye destination → feet position (teleportTo always sets the feet/position).
        double eyeOffset = player.getEyePosition().y - player.getY();
        double feetX = eyeDest.x;
        double feetY = eyeDest.y - eyeOffset;
        double feetZ = eyeDest.z;

        // Safety check — if the feet destination intersects terrain, binary-search
        // between the current position and the destination for the furthest clear spot.
        Vec3 feetDest = new Vec3(feetX, feetY, feetZ);
        AABB landBox  = player.getBoundingBox().move(feetDest.subtract(player.position()));
        if (world.getBlockCollisions(player, landBox).iterator().hasNext()) {
            Vec3 lo = player.position(), hi = feetDest, safe = lo;
            // Eight halvings narrow the clear spot to 1/256 of the path length. safe starts at the
            // current position, so if every midpoint collides the player does not move.
            for (int i = 0; i < 8; i++) {
                Vec3 mid    = lo.add(hi).scale(0.5);
                AABB midBox = player.getBoundingBox().move(mid.subtract(player.position()));
                if (world.getBlockCollisions(player, midBox).iterator().hasNext()) hi = mid;
                else { safe = mid; lo = mid; }
            }
            feetX = safe.x; feetY = safe.y; feetZ = safe.z;
        }

        // Departure burst where the player was standing
        world.sendParticles(ParticleTypes.PORTAL,
            eye.x, eye.y, eye.z, 24, 0.3, 0.3, 0.3, 0.1);

        player.teleportTo(feetX, feetY, feetZ);

        // Arrival burst at the eye position
        world.sendParticles(ParticleTypes.PORTAL,
            eyeDest.x, eyeDest.y, eyeDest.z, 24, 0.3, 0.3, 0.3, 0.1);
        world.sendParticles(ParticleTypes.REVERSE_PORTAL,
            eyeDest.x, eyeDest.y, eyeDest.z, 12, 0.2, 0.2, 0.2, 0.05);

        if (move != null && pokemon != null) {
            float tpDamage = calcDamage(player, move, pokemon);
            // Damage the nearest living entity within a 3-block radius at the destination.
            world.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(eyeDest.x - 3, eyeDest.y - 3, eyeDest.z - 3,
                         eyeDest.x + 3, eyeDest.y + 3, eyeDest.z + 3),
                e -> e != player && e.isAlive()
            ).stream()
            .min(java.util.Comparator.comparingDouble(
                e -> e.distanceToSqr(eyeDest.x, eyeDest.y, eyeDest.z)
            ))
            .ifPresent(t -> {
                // Darkness on a struck player for 1.5 s (30 ticks).
                if (t instanceof ServerPlayer struckPlayer) {
                    struckPlayer.addEffect(new MobEffectInstance(
                        MobEffects.DARKNESS, 30, 0, false, false, false));
                }
                player.displayClientMessage(
                    Component.literal("Struck " + t.getDisplayName().getString() + " from the shadows!"), true);
                // typed damage so super effective / resisted notifies normally
                float dealt = dealTypedDamage(player, move, pokemon, t, tpDamage, true);
                if (dealt > 0) SynchroHeldItemEffects.onHitDealt(player, dealt);
            });
        } else {
            player.displayClientMessage(Component.literal("Teleported!"), true);
        }
    }

    // ── Transform / Illusion ─────────────────────────────────────

    private static final Set<String> ILLUSION_SPECIES = new HashSet<>(Arrays.asList(
        "zorua", "zoruahisui", "zoroark", "zoroarkhisui"
    ));

    /**
     * This toggles: the presence of the transform marker decides between restoring and
     * transforming.
     */
    private static void applyTransform(ServerPlayer player) {
        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        if (morphData == null || morphData.isEmpty()) return;

        if (morphData.contains(TRANSFORM_TARGET_KEY)) {
            detransform(player, morphData);
        } else {
            doTransform(player, morphData);
        }
    }

    /**
     * Public transform dispatcher for the dedicated morph keybind. Same toggle
     * behaviour as {@link #applyTransform}, reachable without a "Transform" move.
     */
    public static void applyTransformKeybind(ServerPlayer player) {
        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        if (morphData == null || morphData.isEmpty()) return;
        if (morphData.contains(TRANSFORM_TARGET_KEY)) {
            detransform(player, morphData);
        } else {
            doTransform(player, morphData);
        }
    }

    /** Species that can always cast Transform. */
    private static final java.util.Set<String> TRANSFORM_CAPABLE_SPECIES = new java.util.HashSet<>(
        java.util.Arrays.asList("ditto", "mew", "smeargle")
    );

    /**
     * True when the given Pokémon can Transform: a transform-capable species,
     * the Imposter ability, or Transform in its moveset.
     */
    private static boolean hasTransformCapability(Pokemon pokemon) {
        if (pokemon == null) return false;
        String species = pokemon.getSpecies().getName().toLowerCase(Locale.ROOT);
        if (TRANSFORM_CAPABLE_SPECIES.contains(species)) return true;
        String ability = pokemon.getAbility().getName().toLowerCase(Locale.ROOT);
        if (ability.equals("imposter")) return true;
        // Every move slot is scanned because an empty slot returns null.
        for (int i = 0; i < MoveSet.MOVE_COUNT; i++) {
            Move m = pokemon.getMoveSet().get(i);
            if (m != null && m.getName().equalsIgnoreCase("transform")) return true;
        }
        return false;
    }

    /**
     * True when the Pokémon in the given morph data (transform keys stripped)
     * is an Illusion species or can Transform.
     */
    static boolean morphCanTransform(ServerPlayer player, CompoundTag morphData) {
        // The keys are stripped so the marker tags play no part in loading the Pokémon that is
        // checked.
        Pokemon p = Pokemon.Companion.loadFromNBT(player.level().registryAccess(), stripTransformKeys(morphData));
        if (p == null) return false;
        boolean isIllusion = ILLUSION_SPECIES.contains(p.getSpecies().getName().toLowerCase(java.util.Locale.ROOT));
        return isIllusion || hasTransformCapability(p);
    }

    /**
     * Casts Transform / Illusion on the nearest entity on the player's line of sight.
     *
     * Transform vs. Illusion:
     * - Illusion (Zorua/Zoroark): visual only — Pokémon data unchanged;
     *   snapshot preserved for de-transform.
     * - Transform (Ditto and other transform-capable Pokémon): full Pokémon swap —
     *   the target's data becomes the morph data.
     * Players and other mobs are copied visually when the config allows it.
     */
    private static void doTransform(ServerPlayer player, CompoundTag morphData) {
        ServerLevel world        = player.serverLevel();
        SynchroConfig cfg        = SynchroConfig.get();

        // Transform keys are stripped before loading, so the check uses the Pokémon data itself
        // and ignores the marker tags.
        Pokemon selfPokemon    = Pokemon.Companion.loadFromNBT(world.registryAccess(), stripTransformKeys(morphData));
        boolean isIllusionSpecies = selfPokemon != null && ILLUSION_SPECIES.contains(selfPokemon.getSpecies().getName().toLowerCase(Locale.ROOT));
        boolean hasTransformCapability       = hasTransformCapability(selfPokemon);

        // Only Illusion species or transform-capable Pokémon may transform.
        if (!isIllusionSpecies && !hasTransformCapability) {
            // A Pokémon that fails to load falls back to a generic name in the refusal message.
            String selfName = selfPokemon != null ? selfPokemon.getSpecies().getName() : "Your Pokémon";
            player.displayClientMessage(
                Component.literal(selfName + " can't transform — that takes Ditto's Transform or Zorua's Illusion!"),
                true
            );
            return;
        }

        // Mob transforms require the mob-transform config flag.
        boolean canTransformIntoMobs    = (isIllusionSpecies || hasTransformCapability) && cfg.enableMobTransform;
        // Player skin copies require the player-skin config flag.
        boolean canTransformIntoPlayers = (isIllusionSpecies || hasTransformCapability) && cfg.enablePlayerSkinTransform;

        // Ray-trace up to 16 blocks
        Vec3 eye  = player.getEyePosition();
        Vec3 look = player.getViewVector(1f);
        Vec3 end  = eye.add(look.scale(16.0));

        // The search box extends 16 blocks along the look direction and is widened by 1.
        AABB searchBox = player.getBoundingBox().expandTowards(look.scale(16.0)).inflate(1.0);
        // Any live entity can be chosen here, not only living mobs. The vanilla-mob branch copies
        // whatever entity type is found.
        Optional<Entity> found = world.getEntities(player, searchBox, e -> e.isAlive()).stream()
            .filter(e -> e.getBoundingBox().inflate(0.3).clip(eye, end).isPresent())
            .min(Comparator.comparingDouble(e -> e.distanceToSqr(eye)));

        if (found.isEmpty()) {
            player.displayClientMessage(Component.literal("No target to Transform into!"), true);
            return;
        }

        Entity targetEntity    = found.get();
        String entityTypeId = BuiltInRegistries.ENTITY_TYPE.getKey(targetEntity.getType()).toString();
        String displayName = targetEntity.getDisplayName().getString();

        // Pokémon target — visual copy for Illusion, full swap for Transform
        if (targetEntity instanceof PokemonEntity pe) {
            // The target Pokémon is saved into a fresh tag, not one shared with the entity.
            CompoundTag targetNbt = pe.getPokemon().saveToNBT(world.registryAccess(), new CompoundTag());
            // For Pokémon targets, the species name replaces the entity display name.
            displayName = pe.getPokemon().getSpecies().getName();
            if (isIllusionSpecies) {
                commitVisualOnlyPokemonTransform(player, morphData, targetNbt, displayName, entityTypeId);
            } else {
                commitFullSwapTransform(player, morphData, targetNbt, displayName, entityTypeId);
            }
            return;
        }

        // Player skin copy — target is another player
        if (targetEntity instanceof ServerPlayer targetPlayer) {
            if (!canTransformIntoPlayers) {
                player.displayClientMessage(Component.literal("Your Pokémon can't copy player appearances!"), true);
                return;
            }
            commitPlayerSkinTransform(player, morphData, targetPlayer, displayName, entityTypeId);
            return;
        }

        // Vanilla mob visual transform
        if (!canTransformIntoMobs) {
            player.displayClientMessage(Component.literal("Your Pokémon can't transform into mobs!"), true);
            return;
        }
        commitVanillaMobTransform(player, morphData, displayName, entityTypeId);
    }

    // ── Transform commit helpers ──────────────────────────────────

    /**
     * Full Pokémon swap (Transform).
     * The target's NBT becomes the live morph data; the original is snapshotted
     * so de-transform can restore it.
     */
    private static void commitFullSwapTransform(ServerPlayer player, CompoundTag morphData,
                                                CompoundTag targetNbt, String displayName, String entityTypeId) {
        // The snapshot has transform keys stripped, so a stored original never carries a nested
        // snapshot or marker.
        CompoundTag originalSnapshot = stripTransformKeys(morphData);
        // The target's tag is copied so later edits to the morph data never touch it.
        CompoundTag newMorphData     = targetNbt.copy();
        // After a full swap the live data is the target's Pokémon. The original is recoverable
        // only from this key or the team slot fallback.
        newMorphData.put(ORIGINAL_MORPH_KEY, originalSnapshot);
        CompoundTag transformTag = new CompoundTag();
        transformTag.putString("displayName", displayName);
        transformTag.putString("entityType",  entityTypeId);
        newMorphData.put(TRANSFORM_TARGET_KEY, transformTag);
        SynchroAttachments.setMorphData(player, newMorphData);
        SynchroPackets.broadcastMorphData(player, newMorphData);
        SynchroMoveParticles.spawnTransformBurst(player);
        player.displayClientMessage(Component.literal("Transformed into " + displayName + "!"), true);
    }

    /**
     * Visual-only Pokémon transform (Illusion). The actual morph Pokémon data
     * is preserved; the target's NBT is stored under {@code pokemonNbt}.
     */
    private static void commitVisualOnlyPokemonTransform(ServerPlayer player, CompoundTag morphData,
                                                        CompoundTag targetNbt, String displayName,
                                                        String entityTypeId) {
        CompoundTag newMorphData = morphData.copy();
        newMorphData.put(ORIGINAL_MORPH_KEY, stripTransformKeys(morphData));
        CompoundTag transformTag = new CompoundTag();
        transformTag.putString("displayName", displayName);
        transformTag.putString("entityType",  entityTypeId);
        // The Illusion user's own Pokémon data stays live. The target's save is stored only for
        // display under pokemonNbt.
        transformTag.put("pokemonNbt", targetNbt.copy());
        newMorphData.put(TRANSFORM_TARGET_KEY, transformTag);
        SynchroAttachments.setMorphData(player, newMorphData);
        SynchroPackets.broadcastMorphData(player, newMorphData);
        SynchroMoveParticles.spawnTransformBurst(player);
        player.displayClientMessage(
            Component.literal("(Illusion) Transformed into " + displayName + "!"),
            true
        );
    }

    /** Vanilla-mob visual transform — model+name only; data unchanged. */
    private static void commitVanillaMobTransform(ServerPlayer player, CompoundTag morphData,
                                                  String displayName, String entityTypeId) {
        CompoundTag newMorphData = morphData.copy();
        newMorphData.put(ORIGINAL_MORPH_KEY, stripTransformKeys(morphData));
        CompoundTag transformTag = new CompoundTag();
        transformTag.putString("displayName", displayName);
        transformTag.putString("entityType",  entityTypeId);
        newMorphData.put(TRANSFORM_TARGET_KEY, transformTag);
        SynchroAttachments.setMorphData(player, newMorphData);
        SynchroPackets.broadcastMorphData(player, newMorphData);
        SynchroMoveParticles.spawnTransformBurst(player);
        player.displayClientMessage(Component.literal("Transformed into " + displayName + "!"), true);
    }

    /** Player-skin copy — model+name only; the target's UUID and name are also stored. */
    private static void commitPlayerSkinTransform(ServerPlayer player, CompoundTag morphData,
                                                  ServerPlayer target, String displayName,
                                                  String entityTypeId) {
        CompoundTag newMorphData = morphData.copy();
        newMorphData.put(ORIGINAL_MORPH_KEY, stripTransformKeys(morphData));
        CompoundTag transformTag = new CompoundTag();
        transformTag.putString("displayName",     displayName);
        transformTag.putString("entityType",      entityTypeId);
        // The target's UUID and profile name are stored alongside the visual data.
        transformTag.putUUID  ("targetPlayerUuid", target.getUUID());
        transformTag.putString("targetPlayerName", target.getGameProfile().getName());
        newMorphData.put(TRANSFORM_TARGET_KEY, transformTag);
        SynchroAttachments.setMorphData(player, newMorphData);
        SynchroPackets.broadcastMorphData(player, newMorphData);
        SynchroMoveParticles.spawnTransformBurst(player);
        player.displayClientMessage(
            Component.literal("Copied " + displayName + "'s appearance!"),
            true
        );
    }

    /**
     * De-transforms: restores the pre-transform morph data snapshot saved in
     * ORIGINAL_MORPH_KEY, falling back to the active team slot when it is missing.
     *
     * If the morph data carries no transform marker and its Pokémon cannot
     * Transform, the morph is cleared and the player returns to human form.
     */
    public static void detransform(ServerPlayer player, CompoundTag currentMorphData) {
        // Without a marker there is nothing to restore. A morph that cannot Transform is dropped
        // back to human form, while a transform-capable morph is left unchanged.
        if (!currentMorphData.contains(TRANSFORM_TARGET_KEY)) {
            // Not transformed — nothing to restore. Clear the morph if it can't transform.
            if (!morphCanTransform(player, currentMorphData)) {
                SynchroAttachments.clearMorphData(player);
                SynchroPackets.broadcastMorphData(player, new CompoundTag());
                SynchroMoveParticles.spawnDemorphBurst(player);
                player.displayClientMessage(Component.literal(
                    "Returned to human form. Press Toggle Morph to become your Pokémon again."
                ), true);
            }
            return;
        }
        // A missing or empty snapshot falls through to the team slot.
        CompoundTag original = currentMorphData.contains(ORIGINAL_MORPH_KEY)
            ? currentMorphData.getCompound(ORIGINAL_MORPH_KEY) : null;

        // Fallback: pull from team slot if snapshot missing.
        if (original == null || original.isEmpty()) {
            CompoundTag team = SynchroAttachments.getSavedTeam(player);
            int activeSlot = team != null && team.contains("active")
                ? team.getInt("active") : -1;
            CompoundTag slotNbt = team != null && activeSlot >= 0
                ? SynchroAttachments.getSlot(team, activeSlot)
                : null;
            // With neither a snapshot nor an active slot, the morph is emptied so the transform
            // marker cannot stay on the player.
            if (slotNbt == null || slotNbt.isEmpty()) {
                // Last resort — clear so the player isn't stuck. Strip transform NBT either way.
                SynchroAttachments.setMorphData(player, new CompoundTag());
                SynchroPackets.broadcastMorphData(player, new CompoundTag());
                SynchroMoveParticles.spawnDetransformBurst(player);
                player.displayClientMessage(Component.literal("Transformed back! (snapshot missing — morph cleared)"), true);
                return;
            }
            original = slotNbt;
        }

        // Separate copies go to the attachment and the packet so the two never share one mutable
        // tag.
        SynchroAttachments.setMorphData(player, original.copy());
        SynchroPackets.broadcastMorphData(player, original.copy());

        // Restore the slot too so the original Pokémon is in the proper team position.
        CompoundTag team = SynchroAttachments.getSavedTeam(player);
        if (team != null) {
            int activeSlot = team.contains("active")
                ? team.getInt("active") : -1;
            if (activeSlot >= 0) {
                SynchroAttachments.setSlot(team, activeSlot, original.copy());
                SynchroAttachments.setSavedTeam(player, team);
            }
        }

        SynchroMoveParticles.spawnDetransformBurst(player);
        player.displayClientMessage(Component.literal("Transformed back!"), true);
    }

    /** Strips the transform marker keys so a stored snapshot is a clean Pokémon save NBT. */
    private static CompoundTag stripTransformKeys(CompoundTag nbt) {
        // The caller's tag is never modified. A stripped copy is returned.
        CompoundTag copy = nbt.copy();
        copy.remove(TRANSFORM_TARGET_KEY);
        copy.remove(ORIGINAL_MORPH_KEY);
        return copy;
    }

    // ── Explosion / self-destruct move ──────────────────────────

    /**
     * Fires a real Minecraft explosion at the player's position while the
     * player is temporarily invulnerable, using {@code Level.ExplosionInteraction.MOB}.
     */
    private static void applyExplosion(ServerPlayer player, Move move, Pokemon pokemon) {
        ServerLevel world = player.serverLevel();
        Vec3        pos   = player.position();

        // Power scales with move damage: Explosion (250) → 4.0 blocks
        float power = (float) Math.max(2.0, move.getTemplate().getPower() / 62.5);

        // Prevent self-damage by temporarily marking the player invulnerable.
        boolean wasInvul = DASH_WAS_INVUL.getOrDefault(player.getUUID(), player.isInvulnerable());
        player.setInvulnerable(true);

        world.explode(
            player,
            world.damageSources().explosion(null, player),
            null,
            pos.x, pos.y + 0.5, pos.z,
            power,
            false,
            Level.ExplosionInteraction.MOB
        );

        // Restore the previous invulnerability on the server task queue.
        world.getServer().execute(() -> player.setInvulnerable(wasInvul));

        player.displayClientMessage(Component.literal("BOOM!"), true);
    }

    // ── Block-breaking move ──────────────────────────────────────

    /**
     * Breaks a {@code faceWidth × faceHeight}-block face perpendicular to the
     * hit face's normal, centred on the ray-trace hit block.
     */
    private static void applyBlockBreak(ServerPlayer player, int faceWidth, int faceHeight) {
        ServerLevel world = player.serverLevel();
        Vec3 eye  = player.getEyePosition();
        Vec3 look = player.getViewVector(1f);
        // The block-break ray reaches 8 blocks and ignores fluids.
        Vec3 end  = eye.add(look.scale(8.0));

        HitResult hit = world.clip(new ClipContext(
            eye, end,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            player
        ));
        // If no block is within reach, nothing is broken.
        if (hit.getType() != HitResult.Type.BLOCK) return;

        BlockHitResult blockHit = (BlockHitResult) hit;
        BlockPos center         = blockHit.getBlockPos();
        Direction face          = blockHit.getDirection();
        Direction.Axis hitAxis  = face.getAxis();

        // Determine the two axes that span the breaking face (perpendicular to hit normal).
        Direction right; // horizontal expansion axis
        Direction up;    // vertical expansion axis
        // A top or bottom face spans east and south. An east or west face spans south and up. A
        // north or south face spans east and up.
        switch (hitAxis) {
            case Y -> { right = Direction.EAST;  up = Direction.SOUTH; }
            case X -> { right = Direction.SOUTH; up = Direction.UP;    }
            default -> { right = Direction.EAST; up = Direction.UP;    }
        }

        // Integer halving makes the loops cover -half..half. A size of 3 covers three blocks and a
        // size of 1 covers only the centre block.
        int halfW = faceWidth  / 2;
        int halfH = faceHeight / 2;

        for (int w = -halfW; w <= halfW; w++) {
            for (int h = -halfH; h <= halfH; h++) {
                BlockPos pos = center
                    .relative(right, w)
                    .relative(up, h);
                breakBlock(world, player, pos);
            }
        }
    }

    /**
     * Destroys a single block at {@code pos} with drops.
     * Blocks with negative hardness or hardness above 50 are skipped.
     */
    private static void breakBlock(ServerLevel world, ServerPlayer player, BlockPos pos) {
        BlockState state = world.getBlockState(pos);
        if (state.isAir()) return;
        float hardness = state.getDestroySpeed(world, pos);
        // Negative hardness marks unbreakable blocks. A hardness of exactly 50 is still broken.
        if (hardness < 0 || hardness > 50.0f) return; // indestructible
        // The block drops its items, with the player recorded as the breaker.
        world.destroyBlock(pos, true, player);
    }

    // ── Terrain / bone-meal move ─────────────────────────────────

    /**
     * Calls {@link BonemealableBlock#performBonemeal} on eligible blocks within
     * {@code radius} of the player, in a disc shape.
     *
     * Respects {@code isValidBonemealTarget} so only eligible blocks are affected.
     */
    private static void applyBoneMeal(ServerPlayer player, int radius) {
        ServerLevel world = player.serverLevel();
        BlockPos    center = player.blockPosition();
        net.minecraft.util.RandomSource rng = world.getRandom();
        int applied = 0;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Circular footprint — skip corners
                if (dx * dx + dz * dz > radius * radius) continue;

                BlockPos pos = center.offset(dx, 0, dz);
                BlockPos above = pos.above();

                // Try the block at the player's level first, then the block above, then below.
                if (!tryBoneMeal(world, pos, rng)) {
                    if (!tryBoneMeal(world, above, rng)) {
                        tryBoneMeal(world, pos.below(), rng);
                    }
                }
                applied++;

                if (applied >= radius * radius * 2) break; // safety cap
            }
        }
        player.displayClientMessage(Component.literal("The terrain became verdant!"), true);
    }

    /**
     * Calls bone-meal on a single position if the block is a valid target.
     * Has a 50% chance per call to avoid instant full-maturity.
     *
     * @return true if a bone-meal target was found (regardless of whether it grew)
     */
    private static boolean tryBoneMeal(ServerLevel world, BlockPos pos, net.minecraft.util.RandomSource rng) {
        BlockState state = world.getBlockState(pos);
        // Air is not a bonemeal target.
        if (state.isAir()) return false;
        net.minecraft.world.level.block.Block block = state.getBlock();
        if (!(block instanceof BonemealableBlock fertilizable)) return false;
        if (!fertilizable.isValidBonemealTarget(world, pos, state)) return false;
        // Growth is applied on only half of the valid calls, so one use rarely brings a crop to
        // full maturity.
        if (rng.nextBoolean()) { // 50% proc chance
            fertilizable.performBonemeal(world, rng, pos, state);
        }
        return true;
    }

}
