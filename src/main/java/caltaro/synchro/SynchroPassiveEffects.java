package caltaro.synchro;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.ai.MoveBehaviour;

import dev.architectury.event.events.common.TickEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

import caltaro.synchro.network.SynchroEvolutionChecker;
import caltaro.synchro.network.SynchroPackets;

/**
 * Runs continuous tick-based effects for a player currently morphed into a Pokémon.
 * Hooked into the server post-tick; most per-player effects run every 20 ticks (once per second).
 *
 * Also provides {@link #gainFriendship}, {@link #restoreAllPP} and a simple delayed-task
 * scheduler ({@link #scheduleTicks}).
 */
public class SynchroPassiveEffects {

    private static final int TICK_INTERVAL = 20; // run effects every N ticks
    private static int ticker = 0;

    /**
     * Tracks per-player flight stamina (0.0 – 1.0).
     * When the player is airborne the fraction drains down to 0.
     * When the player lands the fraction regens back to 1.
     */
    private static final Map<UUID, Float> flightStamina = new ConcurrentHashMap<>();

    /** Tracks players whose flight stamina ran out and who must fully recover before flying again. */
    private static final Map<UUID, Boolean> flightExhausted = new ConcurrentHashMap<>();

    /**
     * Tracks whether we specifically granted a player their current mayFly state,
     * so we don't strip admin fly or creative fly.
     */
    private static final java.util.Set<UUID> flightGranted = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Tracks each player's last-known available evolutions so we only send updates when they change. */
    private static final Map<UUID, String> lastEvoState = new HashMap<>();

    /** Saturation level at which passive PP restoration kicks in. */
    private static final float SATURATION_THRESHOLD = 6.0f;

    /** Ticker for PP restore interval (every 30 seconds = 600 ticks). */
    private static final int PP_RESTORE_INTERVAL = 600;

    private static int ppTicker = 0;

    /** Interval for passive friendship gain (every 1 minute = 1200 ticks). */
    private static final int FRIENDSHIP_INTERVAL = 1200;

    private static int friendshipTicker = 0;

    /** Interval for ambient Pokémon cries (every 60 seconds = 1200 ticks). */
    private static final int AMBIENT_INTERVAL = 1200;

    private static int ambientTicker = 0;

    // ── Speed modifier IDs (“value 1.0” = no change) ──────────────────────────
    private static final net.minecraft.resources.ResourceLocation WALK_SPEED_ID =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                    "cobblemon_synchro_machine", "synchro_walk_speed");
    /**
     * These fixed ids let each refresh replace the same modifier rather than stack another one on
     * top.
     */
    private static final net.minecraft.resources.ResourceLocation SWIM_SPEED_ID =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                    "cobblemon_synchro_machine", "synchro_swim_speed");

    // ── HP + Armor modifier IDs ───────────────────────────────────────────────
    private static final net.minecraft.resources.ResourceLocation MAX_HP_ID =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                    "cobblemon_synchro_machine", "synchro_max_hp");
    private static final net.minecraft.resources.ResourceLocation ARMOR_ID =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                    "cobblemon_synchro_machine", "synchro_armor");
    private static final net.minecraft.resources.ResourceLocation ARMOR_TOUGH_ID =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                    "cobblemon_synchro_machine", "synchro_armor_toughness");

    // HP: bonus max health = HP stat / HP_DIVISOR
    private static final float HP_DIVISOR = 10.0f;

    // Armor: bonus armor = Defence stat / DEF_DIVISOR
    private static final float DEF_DIVISOR = 10.0f;

    // Armor toughness: bonus toughness = Sp. Defence stat / SPDEF_TO_TOUGHNESS
    private static final float SPDEF_TO_TOUGHNESS = 20.0f;

    // ── Movement speed scaling ────────────────────────────────────────────────
    /**
     * Baselines give a multiplier of 1.0 when the species' speed value matches.
     */
    private static final float DEFAULT_WALK_SPEED = 0.35f;
    private static final float DEFAULT_SWIM_SPEED = 0.30f;
    private static final float DEFAULT_FLY_SPEED = 0.30f;

    /** A player's own flying speed (an ability: players have no flying-speed attribute). */
    private static final float PLAYER_FLYING_SPEED = 0.05f;

    /**
     * Number of speed stat points that counts as "1×" speed.
     */
    private static final float SPEED_STAT_BASELINE = 75.0f;
    /**
     * An exponent of 0.5 is a square root, so doubling the stat gives roughly 1.41× speed.
     */
    private static final float SPEED_STAT_EXPONENT = 0.5f;

    // ── Friendship gain ───────────────────────────────────────────────────────────

    /**
     * Increments the active Pokémon's friendship by {@code baseAmount} and syncs
     * the change to the saved team slot and all connected clients.
     */
    public static void gainFriendship(ServerPlayer player, int baseAmount) {
        net.minecraft.nbt.CompoundTag morphData = SynchroAttachments.getMorphData(player);
        if (morphData == null || morphData.isEmpty()) return;

        com.cobblemon.mod.common.pokemon.Pokemon pokemon =
                com.cobblemon.mod.common.pokemon.Pokemon.Companion.loadFromNBT(
                        player.level().registryAccess(), morphData);

        if (pokemon == null) return;
        // 255 is treated as the ceiling, and nothing is saved or sent once it is reached.
        if (pokemon.getFriendship() >= 255) return;

        // Apply Soothe Bell double gain
        int amount = baseAmount;
        // Soothe Bell doubles the gain, so the passive +1 becomes +2.
        if ("cobblemon:soothe_bell".equals(SynchroHeldItemEffects.getHeldItemId(player))) {
            amount *= 2;
        }

        // Snapshot available evolutions BEFORE gaining friendship
        java.util.List<SynchroEvolutionChecker.EvolutionOption> evsBefore =
                SynchroEvolutionChecker.getAvailableEvolutions(player, pokemon);

        // The increment falls between the two snapshots, so their difference is exactly the
        // evolutions this gain unlocked.
        pokemon.incrementFriendship(amount, false);

        // Snapshot available evolutions AFTER gaining friendship
        java.util.List<SynchroEvolutionChecker.EvolutionOption> evsAfter =
                SynchroEvolutionChecker.getAvailableEvolutions(player, pokemon);

        // The loaded Pokemon is a working copy, so changes only persist once they are written back
        // to the morph data.
        net.minecraft.nbt.CompoundTag updated = pokemon.saveToNBT(
                player.level().registryAccess(), new net.minecraft.nbt.CompoundTag());
        SynchroAttachments.setMorphData(player, updated);

        // Mirror the change to the saved team slot
        net.minecraft.nbt.CompoundTag team = SynchroAttachments.getSavedTeam(player);
        if (team != null) {
            // If the "active" key is missing, no slot is written, but the team is still saved
            // back.
            int activeSlot = team.contains("active") ? team.getInt("active") : -1;
            if (activeSlot >= 0) {
                // The copy keeps the team slot and the morph data from sharing one tag.
                SynchroAttachments.setSlot(team, activeSlot, updated.copy());
            }
            SynchroAttachments.setSavedTeam(player, team);
        }

        SynchroPackets.broadcastMorphData(player, updated);

        // Notify the player of the newly-available evolutions
        if (evsAfter.size() > evsBefore.size()) {
            String newNames = evsAfter.stream()
                    .filter(e -> !evsBefore.contains(e))
                    .map(SynchroEvolutionChecker.EvolutionOption::resultName)
                    .reduce((a, b) -> a + " / " + b)
                    .orElse("?");
            player.displayClientMessage(
                    Component.literal("✦ " + pokemon.getSpecies().getName()
                            + " can now evolve into " + newNames + "! Open your Synchro Menu.")
                            .withStyle(ChatFormatting.GOLD),
                    true);
            // Push updated team (with evolutions) to the client so the screen refreshes
            if (team != null) {
                SynchroEvolutionChecker.sendTeamWithEvolutions(player, team);
            }
        }
    }

    // ── Delayed tasks ────────────────────────────────────────────────────────

    /** Pending one-shot tasks with their remaining ticks. */
    private record PendingTask(int[] ticksLeft, Runnable action) {}
    /**
     * This is a plain ArrayDeque with no locking, so scheduleTicks and tick have to be called from
     * the same thread.
     */
    private static final java.util.Deque<PendingTask> pendingTasks = new java.util.ArrayDeque<>();

    /** Schedules {@code action} to run {@code delayTicks} server ticks from now (not repeating). */
    private static void scheduleTicks(int delayTicks, Runnable action) {
        // The count sits in a one-element array because record fields are final; tick decrements
        // it in place.
        pendingTasks.add(new PendingTask(new int[]{delayTicks}, action));
    }

    // ── Public helper ────────────────────────────────────────────────────────

    /**
     * Re-broadcasts the player's current morph data to all connected clients two seconds
     * after respawn, if the player is still online.
     */
    public static void resyncMorphAfterRespawn(ServerPlayer player) {
        net.minecraft.server.MinecraftServer server = player.getServer();
        if (server == null) return;
        java.util.UUID uuid = player.getUUID();
        // Only the UUID and server are captured. The player is looked up again when the task runs,
        // and nothing happens if they are offline by then.
        scheduleTicks(40, () -> { // 40 ticks = 2 seconds
            ServerPlayer live = server.getPlayerList().getPlayer(uuid);
            if (live == null) return;
            net.minecraft.nbt.CompoundTag data = SynchroAttachments.getMorphData(live);
            if (data != null && !data.isEmpty()) {
                SynchroPackets.broadcastMorphData(live, data);
            }
        });
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    public static void register() {
        TickEvent.SERVER_POST.register(SynchroPassiveEffects::tick);

        // Clean up per-player entries when a player disconnects so the maps don't grow unbounded
        dev.architectury.event.events.common.PlayerEvent.PLAYER_QUIT.register(player -> {
            // All four per-player maps are cleared on quit, so a rejoining player starts with full
            // stamina and no recorded flight grant.
            lastEvoState.remove(player.getUUID());
            flightStamina.remove(player.getUUID());
            flightExhausted.remove(player.getUUID());
            flightGranted.remove(player.getUUID());
        });

        // Send all existing morph data to a newly-joined player after a short delay,
        // and also broadcast the joiner's own morph to everyone else so their view
        // is already correct when they connect.
        dev.architectury.event.events.common.PlayerEvent.PLAYER_JOIN.register(joinerPlayer -> {
            if (!(joinerPlayer instanceof ServerPlayer joiner)) return;
            net.minecraft.server.MinecraftServer server = joiner.getServer();
            if (server == null) return;
            scheduleTicks(40, () -> {
                // If the joiner has already left, the whole join task is abandoned.
                if (server.getPlayerList().getPlayer(joiner.getUUID()) == null) return;
                // Send all existing players' morphs to the joiner
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    net.minecraft.nbt.CompoundTag data = SynchroAttachments.getMorphData(p);
                    if (data != null && !data.isEmpty()) {
                        SynchroPackets.sendMorphDataTo(joiner, p, data);
                    }
                }
                // Broadcast the joiner's own morph data to everyone else
                net.minecraft.nbt.CompoundTag joinerData = SynchroAttachments.getMorphData(joiner);
                if (joinerData != null && !joinerData.isEmpty()) {
                    for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                        // The joiner is skipped here because the loop above already sent them
                        // their own data.
                        if (!p.equals(joiner)) {
                            SynchroPackets.sendMorphDataTo(p, joiner, joinerData);
                        }
                    }
                }

                // Skip starter selection if the gamerule is off
                boolean gamerule = server.getGameRules()
                        .getRule(CobblemonSynchroMachine.START_AS_POKEMON).get();
                // Morph syncing above always happens. Only the starter offer depends on the
                // gamerule.
                if (!gamerule) return;

                // Offer starter selection to players with no data and no chosen starter yet
                if (!SynchroAttachments.hasChosenStarter(joiner)
                        && (joinerData == null || joinerData.isEmpty())
                        && SynchroAttachments.teamCount(
                                SynchroAttachments.getSavedTeam(joiner) != null
                                ? SynchroAttachments.getSavedTeam(joiner)
                                : new net.minecraft.nbt.CompoundTag()) == 0) {
                    // Names that don't resolve to a species are dropped, and if none remain, no
                    // screen is opened.
                    java.util.List<String> starters = SynchroStarterConfig.resolveStarterList().stream()
                            .filter(n -> SynchroStarterConfig.resolveSpecies(n) != null)
                            .collect(java.util.stream.Collectors.toList());
                    if (!starters.isEmpty()) {
                        SynchroNetwork.send(joiner,
                                new caltaro.synchro.network.SynchroOpenStarterPayload(starters));
                    }
                }
            });
        });
    }

    /**
     * Restores 1 PP to a single move (if full=false) or all moves (if full=true).
     * Moves that are already at max PP are skipped. No action if not morphed.
     */
    public static void restoreAllPP(ServerPlayer player, boolean full) {
        net.minecraft.nbt.CompoundTag morphData = SynchroAttachments.getMorphData(player);
        if (morphData == null || morphData.isEmpty()) return;

        com.cobblemon.mod.common.pokemon.Pokemon pokemon =
                com.cobblemon.mod.common.pokemon.Pokemon.Companion.loadFromNBT(
                        player.level().registryAccess(), morphData);
        if (pokemon == null) return;

        List<com.cobblemon.mod.common.api.moves.Move> moves = pokemon.getMoveSet().getMoves();
        boolean changed = false;
        if (full) {
            // Full restore: set all moves to max PP
            for (com.cobblemon.mod.common.api.moves.Move move : moves) {
                if (move == null) continue;
                if (move.getCurrentPp() < move.getMaxPp()) {
                    move.setCurrentPp(move.getMaxPp());
                    changed = true;
                }
            }
        } else {
            // Partial restore: add 1 PP to the first move that's below max
            for (com.cobblemon.mod.common.api.moves.Move move : moves) {
                if (move == null) continue;
                if (move.getCurrentPp() < move.getMaxPp()) {
                    move.setCurrentPp(move.getCurrentPp() + 1);
                    changed = true;
                    break;
                }
            }
        }

        // Only the morph data is rewritten and broadcast, and only when at least one move actually
        // changed.
        if (changed) {
            net.minecraft.nbt.CompoundTag updated =
                    pokemon.saveToNBT(player.level().registryAccess(), new net.minecraft.nbt.CompoundTag());
            SynchroAttachments.setMorphData(player, updated);
            SynchroPackets.broadcastMorphData(player, updated);
        }
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    private static void tick(MinecraftServer server) {
        // Run any pending one-shot delayed tasks
        pendingTasks.removeIf(t -> {
            // The count is decremented before it is tested, so a delay of 40 runs on the 40th tick
            // after scheduling, and a delay of 0 or less runs on the very next tick.
            t.ticksLeft()[0]--;
            if (t.ticksLeft()[0] <= 0) { t.action().run(); return true; }
            return false;
        });

        // Tick weather zones on every server tick
        List<ServerPlayer> allPlayers = server.getPlayerList().getPlayers();
        if (!allPlayers.isEmpty()) {
            // This is skipped when no one is online, since the level comes from the first player
            // in the list.
            ServerLevel anyWorld = (ServerLevel) allPlayers.get(0).level();
            SynchroWeatherZone.tickAll(anyWorld, allPlayers);
        }

        // Passive PP restoration: restore 1 PP to the first depleted move every 30s while saturated
        if (++ppTicker >= PP_RESTORE_INTERVAL) {
            ppTicker = 0;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                net.minecraft.nbt.CompoundTag md = SynchroAttachments.getMorphData(player);
                // Only null is filtered here. Empty data is rejected inside restoreAllPP.
                if (md == null || !(player.getFoodData().getSaturationLevel() >= SATURATION_THRESHOLD)) continue;
                restoreAllPP(player, false);
            }
        }

        // Passive friendship gain: +1 to morphed player's Pokémon every 1 minute
        if (++friendshipTicker >= FRIENDSHIP_INTERVAL) {
            friendshipTicker = 0;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                net.minecraft.nbt.CompoundTag md = SynchroAttachments.getMorphData(player);
                if (md != null && !md.isEmpty()) {
                    gainFriendship(player, 1);
                }
            }
        }

        // Ambient Pokémon cry every 60 seconds
        if (++ambientTicker >= AMBIENT_INTERVAL && SynchroConfig.get().enableAmbientCries) {
            ambientTicker = 0;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                net.minecraft.nbt.CompoundTag md = SynchroAttachments.getMorphData(player);
                if (md == null || md.isEmpty()) continue;
                com.cobblemon.mod.common.pokemon.Pokemon pokemon =
                        com.cobblemon.mod.common.pokemon.Pokemon.Companion.loadFromNBT(
                                player.level().registryAccess(), md);
                if (pokemon == null) continue;
                // For example, a path of "pikachu" looks up "cobblemon:pokemon.pikachu.ambient".
                // Species without that sound are skipped by the null check.
                String speciesName = pokemon.getSpecies().getResourceIdentifier().getPath();
                try {
                    net.minecraft.sounds.SoundEvent cry =
                            net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.get(
                                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                                            "cobblemon", "pokemon." + speciesName + ".ambient"));
                    if (cry != null) {
                        // With a null player argument the sound reaches every nearby listener,
                        // including the player themselves.
                        player.serverLevel().playSound(null,
                                player.getX(), player.getY(), player.getZ(),
                                cry, net.minecraft.sounds.SoundSource.NEUTRAL, 1.0f, 1.0f);
                    }
                } catch (Exception ignored) { /* sound lookup or playback failed; skip this player */ }
            }
        }

        // The per-second work comes after the tasks and counters above, so those still advance on
        // every tick.
        if (++ticker < TICK_INTERVAL) return;
        ticker = 0;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            net.minecraft.nbt.CompoundTag morphData = SynchroAttachments.getMorphData(player);
            // The cleanup runs every second for every unmorphed player. Each call here does
            // nothing when there is nothing to remove.
            if (morphData == null || morphData.isEmpty()) {
                lastEvoState.remove(player.getUUID());
                flightStamina.remove(player.getUUID());
                flightExhausted.remove(player.getUUID());
                clearSpeedModifiers(player);
                clearHpAndArmorModifiers(player);
                SynchroAbilityEffects.clearAllAbilityModifiers(player);
                SynchroWeatherZone.clear(player);
                SynchroMorphTag.clear(player);
                releaseFlight(player);
                continue;
            }

            Pokemon pokemon = Pokemon.Companion.loadFromNBT(player.level().registryAccess(), morphData);
            // If the data fails to load, the player keeps whatever modifiers were applied last.
            if (pokemon == null) continue;

            // Tag the player with the morphed species
            SynchroMorphTag.set(player, pokemon.getSpecies().getResourceIdentifier().getPath());

            MoveBehaviour behaviour = pokemon.getSpecies().getBehaviour().getMoving();

            // ── Flight (stamina-gated) ────────────────────────────────────────
            boolean speciesCanFly = behaviour.getFly().getCanFly() && SynchroConfig.get().enableFlight;
            tickFlightStamina(player, speciesCanFly);

            // ── HP + Armor ───────────────────────────────────────────────────
            applyHpAndArmor(player, pokemon);

            // ── Ability passive effects ───────────────────────────────────────
            SynchroAbilityEffects.applyPassive(player, pokemon);

            // ── Species-specific passive effects ─────────────────────────────
            SynchroSpeciesEffects.applyPassive(player, pokemon);

            // ── Water breathing ──────────────────────────────────────────────
            if (behaviour.getSwim().getCanBreatheUnderwater()) {
                // The effect lasts 60 ticks and is refreshed every 20 ticks, so it never lapses.
                // The three false flags hide the particles and the icon.
                player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 60, 0, false, false, false));
            }

            // ── Movement speed ───────────────────────────────────────────────
            applyMovementSpeeds(player, pokemon);

            // ── Held item passive effects ─────────────────────────────────────
            SynchroHeldItemEffects.applyPassiveTick(player, pokemon);

            // ── Biome buffs ──────────────────────────────────────────────────
            SynchroBiomeBuffs.apply(player, pokemon);

            // ── Available evolutions ──────────────────────────────────────────
            java.util.List<SynchroEvolutionChecker.EvolutionOption> evos =
                    SynchroEvolutionChecker.getAvailableEvolutions(player, pokemon);

            // Ids are sorted and joined, so ids "b" and "a" give "a,b" and the key does not depend
            // on order. An empty list gives "", which equals the default, so a player who has
            // never had evolutions is sent nothing.
            String stateKey = evos.stream()
                    .map(SynchroEvolutionChecker.EvolutionOption::id)
                    .sorted()
                    .reduce((a, b) -> a + "," + b).orElse("");
            // The entry is removed on quit or unmorph, so the next non-empty state is always sent
            // again.
            String prev = lastEvoState.getOrDefault(player.getUUID(), "");
            if (!stateKey.equals(prev)) {
                lastEvoState.put(player.getUUID(), stateKey);
                net.minecraft.nbt.ListTag evoList = new net.minecraft.nbt.ListTag();
                for (SynchroEvolutionChecker.EvolutionOption ev : evos) {
                    net.minecraft.nbt.CompoundTag eTag = new net.minecraft.nbt.CompoundTag();
                    eTag.putString("id", ev.id());
                    eTag.putString("resultName", ev.resultName());
                    eTag.putBoolean("needsItem", ev.needsItem());
                    eTag.putString("itemName", ev.itemName());
                    evoList.add(eTag);
                }
                SynchroNetwork.send(player,
                        new caltaro.synchro.network.SynchroEvolutionStatePayload(evoList));
            }
        }
    }

    // ── Flight ────────────────────────────────────────────────────────────────

    private static void tickFlightStamina(ServerPlayer player, boolean speciesCanFly) {
        boolean isCreative  = player.isCreative();
        boolean isSpectator = player.isSpectator();
        int     staminaSec  = SynchroConfig.get().flightStaminaSeconds;

        // Non-flying species, or server has flight disabled
        if (!speciesCanFly) {
            releaseFlight(player);
            flightStamina.remove(player.getUUID());
            flightExhausted.remove(player.getUUID());
            return;
        }

        // Unlimited stamina mode – just ensure mayFly is granted
        if (staminaSec <= 0) {
            grantFlight(player);
            flightStamina.remove(player.getUUID());
            flightExhausted.remove(player.getUUID());
            return;
        }

        float  stamina       = flightStamina.getOrDefault(player.getUUID(), 1.0f);
        boolean exhausted    = Boolean.TRUE.equals(flightExhausted.get(player.getUUID()));
        boolean activelyFlying = player.getAbilities().flying && !player.onGround();

        // This runs once per second, so each call drains 1/staminaSec. For example, with
        // staminaSec 10 a full bar lasts 10 seconds airborne and refills in 5 seconds on the
        // ground.
        if (activelyFlying) {
            // Drain stamina
            stamina = Math.max(0f, stamina - 1f / staminaSec);

            // Flight is only stripped if this class granted it, and the exhausted flag stops the
            // message from repeating. The UUID stays in flightGranted, so a later grantFlight or
            // releaseFlight still applies.
            if (stamina <= 0f && !exhausted && !isCreative && !isSpectator && flightGranted.contains(player.getUUID())) {
                // Stamina just depleted — strip fly immediately
                player.getAbilities().mayfly  = false;
                player.getAbilities().flying  = false;
                player.onUpdateAbilities();
                flightExhausted.put(player.getUUID(), true);
                player.displayClientMessage(
                        Component.literal("✈ Flight stamina depleted! Land to recover.")
                                .withStyle(ChatFormatting.RED), true);
            }
        } else {
            // Regen: 1 full pass per (staminaSec * 0.5) seconds while grounded
            float regenRate = 2f / staminaSec; // regens faster than it drains
            // Clamping to exactly 1f is what lets the exhausted check below see a full bar.
            stamina = Math.min(1f, stamina + regenRate);

            if (exhausted && stamina >= 1f && !isCreative && !isSpectator) {
                // Fully recovered — unlock flight
                grantFlight(player);
                flightExhausted.put(player.getUUID(), false);
                player.displayClientMessage(
                        Component.literal("✈ Flight stamina fully recovered!")
                                .withStyle(ChatFormatting.GREEN), true);
            } else if (!exhausted && !player.getAbilities().mayfly && !isCreative && !isSpectator) {
                // Not exhausted: flight is allowed even with partial stamina
                grantFlight(player);
            }
        }

        flightStamina.put(player.getUUID(), stamina);

        // Show stamina bar in actionbar while flying or while not full
        if (stamina < 1f || activelyFlying) {
            // For example, stamina 0.3 gives 30%, which shows in yellow. Above 50 is green, and 25
            // or below is red.
            int pct = Math.round(stamina * 100f);
            player.displayClientMessage(
                    Component.literal("✈ " + staminaBar(pct) + " " + pct + "%")
                            .withStyle(pct > 50 ? ChatFormatting.GREEN
                                    : pct > 25 ? ChatFormatting.YELLOW
                                    : ChatFormatting.RED),
                    true
            );
        }
    }

    /**
     * Permits flight for {@code player} without clobbering a legitimately-held
     * admin/creative flight state.
     */
    public static void grantFlight(ServerPlayer player) {
        if (player.isCreative() || player.isSpectator()) return;
        // The player is only recorded in flightGranted when this call actually flips mayfly.
        // Flight the player already had is therefore never revoked by releaseFlight.
        if (!player.getAbilities().mayfly) {
            player.getAbilities().mayfly = true;
            player.onUpdateAbilities();
            flightGranted.add(player.getUUID());
        }
    }

    /** Revokes flight if we granted it, preserving any pre-existing admin/creative flight. */
    public static void releaseFlight(ServerPlayer player) {
        // Set.remove returns false when this class never granted flight, so mayfly from any other
        // source is left alone. The entry is dropped even for creative or spectator players.
        if (!flightGranted.remove(player.getUUID())) return;
        if (player.isCreative() || player.isSpectator()) return;
        if (player.getAbilities().mayfly) {
            player.getAbilities().mayfly = false;
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }
    }

    /** Builds a visual stamina bar like {@code ▓▓▓▓▓░░░░░}. */
    private static String staminaBar(int pct) {
        // pct must stay within 0–100, because a negative repeat count throws. For example, 45
        // rounds to 5 filled and 5 empty.
        int filled = Math.round(pct / 10f);
        return "▓".repeat(filled) + "░".repeat(10 - filled);
    }

    // ── Movement speed ────────────────────────────────────────────────────────

    /**
     * Applies movement speed modifiers based on Cobblemon's speed stat and species
     * move-type values.
     *
     * Speed stat scaling (optional, config-gated):  multiplier = (speedStat / 75) ^ 0.5
     *   Speed  75 → 1.0×  |  Speed 150 → ~1.4×  |  Speed  37 → ~0.7×
     *
     * If useAdjustedMovementSpeed is off, the species modifiers are cleared and only the
     * player's personal speed multiplier is applied to walking speed.
     */
    public static void applyMovementSpeeds(ServerPlayer player, Pokemon pokemon) {
        float morphSpeed = SynchroAttachments.getPersonalSpeed(player);

        if (!SynchroConfig.get().useAdjustedMovementSpeed) {
            clearSpeedModifiers(player);
            // ADD_MULTIPLIED_BASE with m − 1 yields m × base. For example, 1.2 adds 0.2 × base. At
            // 1.0, nothing is added.
            if (morphSpeed != 1.0f) {
                setModifier(player, Attributes.MOVEMENT_SPEED, WALK_SPEED_ID,
                        morphSpeed - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
            }
            return;
        }

        MoveBehaviour moving = pokemon.getSpecies().getBehaviour().getMoving();

        // Speed stat multiplier: (speedStat / 75) ^ 0.5  → 1.0 at 75 Speed
        float statMul = 1.0f;
        if (SynchroConfig.get().movementSpeedFromStats) {
            int speedStat = pokemon.getStat(com.cobblemon.mod.common.api.pokemon.stats.Stats.SPEED);
            // The exponent of 0.5 is a square root. A speed stat of 300 gives 2.0×, and 0 gives
            // 0×.
            statMul = (float) Math.pow((float) speedStat / SPEED_STAT_BASELINE, SPEED_STAT_EXPONENT);
        }
        statMul *= SynchroHeldItemEffects.getSpeedMultiplier(player);
        statMul *= morphSpeed;

        float walkBase = safeReadFloat(moving.getWalk().getWalkSpeed(), DEFAULT_WALK_SPEED);
        // For example, a species walk speed of 0.70 with statMul 1 gives 2.0, so the modifier is
        // +1.0 × base, which doubles walking speed.
        float walkVal  = (walkBase / DEFAULT_WALK_SPEED) * statMul;
        setModifier(player, Attributes.MOVEMENT_SPEED, WALK_SPEED_ID,
                walkVal - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);

        if (moving.getSwim().getCanSwimInWater()) {
            float swimBase = safeReadFloat(moving.getSwim().getSwimSpeed(), DEFAULT_SWIM_SPEED);
            float swimVal  = (swimBase / DEFAULT_SWIM_SPEED) * statMul;
            // The attribute's base is 0, so a ratio of 1 adds 0 and leaves swimming unchanged. For
            // example, a ratio of 1.5 adds 0.5.
            setModifier(player, Attributes.WATER_MOVEMENT_EFFICIENCY, SWIM_SPEED_ID,
                    swimVal - 1.0, AttributeModifier.Operation.ADD_VALUE); // the attribute's base is 0
        } else {
            removeModifier(player, Attributes.WATER_MOVEMENT_EFFICIENCY, SWIM_SPEED_ID);
        }

        if (moving.getFly().getCanFly()) {
            // Only horizontal flying speed is applied
            float flyBase = safeReadFloat(moving.getFly().getFlySpeedHorizontal(), DEFAULT_FLY_SPEED);
            float flyVal  = (flyBase / DEFAULT_FLY_SPEED) * statMul;
            // For example, a horizontal fly speed of 0.60 gives a ratio of 2, so the flying speed
            // becomes 0.10.
            setFlyingSpeed(player, PLAYER_FLYING_SPEED * flyVal);
        } else {
            setFlyingSpeed(player, PLAYER_FLYING_SPEED);
        }
    }

    /**
     * Safely reads a float from a Cobblemon speed value using direct cast for
     * Float/Number values first, then reflection for lambda types.
     */
    private static float safeReadFloat(Object speedValue, float fallback) {
        if (speedValue instanceof Float)  return (Float) speedValue;
        if (speedValue instanceof Number) return ((Number) speedValue).floatValue();
        try {
            // A null speedValue throws a NullPointerException here, which is caught, so null
            // yields the fallback. Otherwise this calls a no-argument invoke method and uses its
            // result only if it is a Number.
            Object result = speedValue.getClass().getMethod("invoke").invoke(speedValue);
            if (result instanceof Number) return ((Number) result).floatValue();
            return fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    public static void clearSpeedModifiers(ServerPlayer player) {
        removeModifier(player, Attributes.MOVEMENT_SPEED,         WALK_SPEED_ID);
        removeModifier(player, Attributes.WATER_MOVEMENT_EFFICIENCY, SWIM_SPEED_ID);
        setFlyingSpeed(player, PLAYER_FLYING_SPEED);
    }

    private static void setFlyingSpeed(ServerPlayer player, float speed) {
        // The exact comparison skips the onUpdateAbilities sync when nothing changed, which would
        // otherwise happen every second.
        if (player.getAbilities().getFlyingSpeed() == speed) return;
        player.getAbilities().setFlyingSpeed(speed);
        player.onUpdateAbilities();
    }

    private static void setModifier(ServerPlayer player,
                                    net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute,
                                    ResourceLocation id, double value,
                                    AttributeModifier.Operation operation) {
        AttributeInstance inst = player.getAttribute(attribute);
        if (inst == null) return;
        AttributeModifier existing = inst.getModifier(id);
        // AttributeInstance rejects a modifier whose id is already present, so the old one is
        // removed before the new value is added.
        if (existing != null) inst.removeModifier(id);
        inst.addPermanentModifier(new AttributeModifier(id, value, operation));
    }

    /**
     * Adds or updates the Max Health and Armor modifiers for the active Pokémon.
     *
     * Max HP: HP stat / HP_DIVISOR, capped at 80. When the bonus grows the gained amount
     * is healed; when it shrinks current health is clamped to the new maximum.
     *
     * Armor / Armor Toughness: derived from Pokémon Defence and Special Defence stats.
     */
    public static void applyHpAndArmor(ServerPlayer player, Pokemon pokemon) {
        // ── Max Health ────────────────────────────────────────────────────────
        int hpStat = Math.max(1, pokemon.getStat(
                com.cobblemon.mod.common.api.pokemon.stats.Stats.HP));
        // The HP stat is floored at 1, so the bonus is at least 0.1. For example, HP 300 gives +30
        // max health, and the cap of 80 is reached at HP 800.
        double bonus = Math.min(80.0, hpStat / HP_DIVISOR);
        bonus = Math.max(0.0, bonus); // never negative

        AttributeInstance hpInst = player.getAttribute(Attributes.MAX_HEALTH);
        if (hpInst != null) {
            AttributeModifier existing = hpInst.getModifier(MAX_HP_ID);
            double oldBonus = existing != null ? existing.amount() : 0.0;
            // A tolerance of 0.01 means the modifier is only rebuilt when the bonus actually
            // changes. Without it, the healing below would run every second. For example, an old
            // bonus of 20 and a new bonus of 25 heals 5.
            if (Math.abs(oldBonus - bonus) > 0.01) {
                if (existing != null) hpInst.removeModifier(MAX_HP_ID);
                hpInst.addPermanentModifier(new AttributeModifier(MAX_HP_ID, bonus,
                        AttributeModifier.Operation.ADD_VALUE));
                // This is read after the new modifier is added, so the clamp uses the updated
                // maximum.
                float newMax = player.getMaxHealth();
                if (bonus > oldBonus) {
                    // HP increased — award the gained amount
                    player.setHealth(Math.min(newMax, player.getHealth() + (float)(bonus - oldBonus)));
                } else {
                    // HP decreased — ensure current health doesn't exceed the new max
                    player.setHealth(Math.min(player.getHealth(), newMax));
                }
            }
        }

        // ── Armor ─────────────────────────────────────────────────────────────
        int defStat   = Math.max(0, pokemon.getStat(
                com.cobblemon.mod.common.api.pokemon.stats.Stats.DEFENCE));
        float armorMul = SynchroHeldItemEffects.getDefMultiplier(player, pokemon);
        // For example, Defence 150 gives 15 armor before the held-item multiplier, and the total
        // is capped at 20.
        double armorVal = Math.min(20.0, defStat / DEF_DIVISOR * armorMul);
        setModifier(player, Attributes.ARMOR, ARMOR_ID, armorVal, AttributeModifier.Operation.ADD_VALUE);

        int spDefStat = Math.max(0, pokemon.getStat(
                com.cobblemon.mod.common.api.pokemon.stats.Stats.SPECIAL_DEFENCE));
        float toughMul = SynchroHeldItemEffects.getSpDefMultiplier(player, pokemon);
        // For example, Sp. Defence 100 gives 5 toughness, and the total is capped at 8.
        double toughVal = Math.min(8.0, spDefStat / SPDEF_TO_TOUGHNESS * toughMul);
        setModifier(player, Attributes.ARMOR_TOUGHNESS, ARMOR_TOUGH_ID, toughVal,
                AttributeModifier.Operation.ADD_VALUE);
    }

    /** Removes HP and armor modifiers, restoring vanilla values. */
    public static void clearHpAndArmorModifiers(ServerPlayer player) {
        AttributeInstance hpInst = player.getAttribute(Attributes.MAX_HEALTH);
        if (hpInst != null) {
            AttributeModifier m = hpInst.getModifier(MAX_HP_ID);
            if (m != null) hpInst.removeModifier(MAX_HP_ID);
        }
        removeModifier(player, Attributes.ARMOR,           ARMOR_ID);
        removeModifier(player, Attributes.ARMOR_TOUGHNESS, ARMOR_TOUGH_ID);
        // Clamp health in case max HP dropped
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }

    /**
     * Heals the player by {@code fraction} of their current max HP (0.0 – 1.0).
     */
    public static void healPlayer(ServerPlayer player, float fraction) {
        float maxHp = player.getMaxHealth();
        // For example, a fraction of 0.25 at 20 max HP heals 5. Only the upper bound is clamped.
        float heal  = maxHp * fraction;
        float newHp = Math.min(maxHp, player.getHealth() + heal);
        player.setHealth(newHp);
    }

    private static void removeModifier(ServerPlayer player,
                                       net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute,
                                       ResourceLocation id) {
        AttributeInstance inst = player.getAttribute(attribute);
        // Removing a modifier that isn't present does nothing.
        if (inst != null && inst.getModifier(id) != null) inst.removeModifier(id);
    }
}
