/*
 * Lets a morphed player toggle Mega form on their morph Pokémon by right-clicking a Mega Stone, in
 * the air or on an entity, once a Mega Showdown class has been found at startup. Both interaction
 * handlers route to tryMegaToggle, which decodes the morph NBT, reverts or applies the mega
 * effect, and records expiry and cooldown ticks keyed by player UUID. saveAndBroadcast then writes
 * the result back into the morph attachment and saved team and sends it to clients. A post-tick
 * handler compares overworld game time against the expiry map and calls autoRevertMega for online
 * players. The server reference and both tick maps last one server lifetime, and zero or negative
 * config values disable duration and cooldown.
 */
package caltaro.synchro;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.github.yajatkaul.mega_showdown.api.codec.Effect;
import com.github.yajatkaul.mega_showdown.gimmick.MegaGimmick;
import com.github.yajatkaul.mega_showdown.item.custom.mega.MegaStone;
import com.github.yajatkaul.mega_showdown.utils.RegistryLocator;

import dev.architectury.event.CompoundEventResult;
import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.InteractionEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import caltaro.synchro.network.SynchroMegaAnimPayload;
import caltaro.synchro.network.SynchroPackets;

/**
 * Optional Mega Showdown integration.
 *
 * <p>If Mega Showdown is present:
 * <ul>
 *   <li><b>Right-clicking a Mega Stone while morphed</b> toggles Mega form on the morph
 *       Pokémon, persists it in {@link SynchroAttachments}, and broadcasts
 *       {@link SynchroMegaAnimPayload}.</li>
 *   <li><b>Mega duration</b> — if {@code megaDurationSeconds} &gt; 0, the mega reverts
 *       automatically after that many seconds.</li>
 *   <li><b>Mega cooldown</b> — if {@code megaCooldownSeconds} &gt; 0, re-mega is prevented
 *       for that many seconds after the mega form reverts.</li>
 * </ul>
 */
public class SynchroMegaCompat {

    /**
     * Its presence in the Pokémon's persistent data is what makes a toggle take the revert path
     * instead of the apply path.
     */
    private static final String IS_MEGA_TAG = "is_mega";
    // Mega Showdown's effect ID
    private static final String MEGA_EFFECT_ID = "mega_showdown:mega_evolution";
    /**
     * Passed both to the effect's revert and to the animation payload whenever Mega form is left,
     * manually or by timer.
     */
    private static final String REVERT_ASPECT  = "mega_evolution=none";

    /**
     * Becomes true only after the class probe in register succeeds.
     */
    private static boolean loaded = false;
    /**
     * Set on SERVER_STARTED so tryMegaToggle can read overworld time; while null, it falls back to
     * the player's own level time.
     */
    private static MinecraftServer server = null;

    // Server-lifetime tick maps — cleared when the server stops.
    private static final Map<UUID, Long> megaExpiryTick  = new HashMap<>();
    /**
     * Holds the absolute overworld tick when re-mega becomes allowed; stale entries are only
     * removed when a later toggle finds them past due.
     */
    private static final Map<UUID, Long> megaCooldownTick = new HashMap<>();

    /** Silently no-ops if Mega Showdown is absent. */
    public static void register() {
        try {
            // The probe runs before registerEvents, so when the class is missing the catch is
            // reached and no handler touching Mega Showdown types is ever registered.
            Class.forName("com.github.yajatkaul.mega_showdown.gimmick.MegaGimmick");
            loaded = true;
            registerEvents();
            CobblemonSynchroMachine.LOGGER.info("[SynchroMachine] Mega Showdown detected — Mega Stone right-click, duration timer, and cooldown enabled.");
        } catch (ClassNotFoundException e) {
            CobblemonSynchroMachine.LOGGER.info("[SynchroMachine] Mega Showdown not found — compat skipped.");
        }
    }

    /**
     * False until register has run and the probe succeeded.
     */
    public static boolean isMegaShowdownLoaded() { return loaded; }

    // =========================================================================
    // Event registration — only called when loaded == true
    // =========================================================================

    private static void registerEvents() {
        // Track server lifetime so we can read ticks from within event handlers.
        LifecycleEvent.SERVER_STARTED.register(s -> server = s);
        // Stored ticks are game times of the stopping server's world, so clearing keeps them from
        // gating players in the next session.
        LifecycleEvent.SERVER_STOPPING.register(s -> {
            server = null;
            megaExpiryTick.clear();
            megaCooldownTick.clear();
        });

        // -----------------------------------------------------------------------
        // Duration timer — check expiry once per server tick.
        // -----------------------------------------------------------------------
        TickEvent.SERVER_POST.register(srv -> {
            // With duration disabled the expiry map is not scanned, so entries stored earlier stay
            // until the player toggles again.
            if (SynchroConfig.get().megaDurationSeconds <= 0) return;
            // Expiry ticks are stored from this same overworld clock, so comparisons hold for
            // players in any dimension.
            long currentTick = srv.overworld().getGameTime();

            // Collect expired UUIDs first so we don't modify the map while iterating.
            List<UUID> expired = null;
            for (Map.Entry<UUID, Long> entry : megaExpiryTick.entrySet()) {
                // Example: a mega at tick 1000 with megaDurationSeconds 30 stores 1600, so the
                // entry is collected from tick 1600 on.
                if (currentTick >= entry.getValue()) {
                    if (expired == null) expired = new ArrayList<>();
                    expired.add(entry.getKey());
                }
            }
            if (expired == null) return;

            for (UUID uuid : expired) {
                ServerPlayer player = srv.getPlayerList().getPlayer(uuid);
                // The entry stays in the map, so it is checked again on every tick until that
                // player is online.
                if (player == null) continue; // offline: the Mega reverts once the player is back
                // Removed before reverting, so the entry is cleared even when autoRevertMega
                // returns early because the player is no longer morphed or not mega.
                megaExpiryTick.remove(uuid);
                autoRevertMega(player, srv);
            }
        });

        // -----------------------------------------------------------------------
        // Mega Stone right-click — toggle Mega form on the morph Pokémon.
        // -----------------------------------------------------------------------
        InteractionEvent.RIGHT_CLICK_ITEM.register((player, hand) -> {
            ItemStack held = player.getItemInHand(hand);
            // The event fires on both sides; only the server touches morph data and timers.
            if (player.level().isClientSide()) return CompoundEventResult.pass();
            // Off-hand use passes through untouched.
            if (hand != InteractionHand.MAIN_HAND) return CompoundEventResult.pass();
            if (!(held.getItem() instanceof MegaStone)) return CompoundEventResult.pass();

            ServerPlayer sp = (ServerPlayer) player;
            CompoundTag morphData = SynchroAttachments.getMorphData(sp);
            // Players without a morph keep the stone's normal behaviour because the event passes.
            if (morphData == null || morphData.isEmpty()) return CompoundEventResult.pass();

            String feedback = tryMegaToggle(sp, held, morphData);
            sp.displayClientMessage(Component.literal(feedback), true);
            // Interrupting with the held stack ends the use here, so the item's own use does not
            // also run.
            return CompoundEventResult.interruptFalse(held);
        });

        // Right-clicking an entity with a Mega Stone goes through INTERACT_ENTITY,
        // so the toggle is handled here as well.
        InteractionEvent.INTERACT_ENTITY.register((player, entity, hand) -> {
            if (player.level().isClientSide()) return EventResult.pass();
            if (hand != InteractionHand.MAIN_HAND) return EventResult.pass();
            ItemStack held = player.getItemInHand(hand);
            if (!(held.getItem() instanceof MegaStone)) return EventResult.pass();

            ServerPlayer sp = (ServerPlayer) player;
            CompoundTag morphData = SynchroAttachments.getMorphData(sp);
            if (morphData == null || morphData.isEmpty()) return EventResult.pass();

            String feedback = tryMegaToggle(sp, held, morphData);
            sp.displayClientMessage(Component.literal(feedback), true);
            // Interrupting stops the entity from also receiving the interaction.
            return EventResult.interruptTrue();
        });
    }

    // =========================================================================
    // Mega evolution logic
    // =========================================================================

    private static String tryMegaToggle(ServerPlayer player, ItemStack stone, CompoundTag morphData) {
        // A fresh Pokémon is decoded on every call; changes to it persist only through
        // saveAndBroadcast.
        Pokemon pokemon = Pokemon.Companion.loadFromNBT(player.level().registryAccess(), morphData);
        if (pokemon == null) return "Could not read morph data.";

        String speciesName = pokemon.getSpecies().getName();
        long currentTick = server != null
                ? server.overworld().getGameTime()
                : player.level().getGameTime();

        // ---- Revert ----
        if (pokemon.getPersistentData().contains(IS_MEGA_TAG)) {
            // Reverting happens before any cooldown or stone check, so any Mega Stone reverts any
            // mega morph.
            revertMegaForm(pokemon);
            // Without this the tick handler would later find the entry, call autoRevertMega and
            // start the cooldown a second time.
            megaExpiryTick.remove(player.getUUID());
            startCooldown(player.getUUID(), currentTick);
            saveAndBroadcast(player, pokemon, morphData);
            broadcastMegaAnim(player, List.of(REVERT_ASPECT), false);
            return "Reverted " + speciesName + " from Mega Evolution.";
        }

        // ---- Cooldown gate ----
        Long cooldownExpiry = megaCooldownTick.get(player.getUUID());
        if (cooldownExpiry != null) {
            if (currentTick < cooldownExpiry) {
                // Example: cooldown ends at 1250 and the time is 1000, so (250 + 19) / 20 = 13
                // seconds are shown for the 12.5 remaining.
                long remaining = (cooldownExpiry - currentTick + 19) / 20; // ceiling to whole seconds
                return "Mega cooldown: " + remaining + "s remaining.";
            }
            // A past-due entry is dropped and the toggle goes on to apply Mega form.
            megaCooldownTick.remove(player.getUUID());
        }

        // ---- Stone validation ----
        MegaGimmick gimmick = RegistryLocator.getComponent(MegaGimmick.class, stone);
        if (gimmick == null) return "That item is not a recognized Mega Stone!";
        // The species name is matched exactly as returned, with case, against the stone's list.
        if (!gimmick.pokemons().contains(speciesName))
            return "That Mega Stone doesn't work for " + speciesName + "!";

        // ---- Apply ----
        List<String> aspects = gimmick.aspect_conditions().aspectApply().aspects();
        var pokemonProps = gimmick.aspect_conditions().aspectApply().pokemonProperties();

        Effect effect = Effect.getEffect(MEGA_EFFECT_ID);
        // Checked before anything is applied, so a missing effect leaves the morph and timers
        // unchanged.
        if (effect == null) return "Mega Evolution effect not found — is Mega Showdown loaded correctly?";

        effect.applyEffects(pokemon, aspects, pokemonProps, null);
        // Set after the effect is applied; this tag is what the next toggle and autoRevertMega
        // look for.
        pokemon.getPersistentData().putBoolean(IS_MEGA_TAG, true);

        // Records nothing when duration is disabled, so the mega then lasts until toggled off.
        startExpiry(player.getUUID(), currentTick);
        saveAndBroadcast(player, pokemon, morphData);
        broadcastMegaAnim(player, aspects, true);
        return speciesName + " Mega Evolved!";
    }

    private static void revertMegaForm(Pokemon pokemon) {
        // The tag is removed even if the effect lookup below fails, so the Pokémon stops counting
        // as mega either way.
        pokemon.getPersistentData().remove(IS_MEGA_TAG);
        Effect effect = Effect.getEffect(MEGA_EFFECT_ID);
        if (effect != null) {
            effect.revertEffects(pokemon, List.of(REVERT_ASPECT), Optional.empty(), null);
        }
    }

    // =========================================================================
    // Duration / cooldown helpers
    // =========================================================================

    private static void startExpiry(UUID uuid, long currentTick) {
        int d = SynchroConfig.get().megaDurationSeconds;
        // Example: at tick 1000 with d = 30 this stores 1600; 20L keeps the multiplication in long
        // arithmetic.
        if (d > 0) megaExpiryTick.put(uuid, currentTick + d * 20L);
    }

    private static void startCooldown(UUID uuid, long currentTick) {
        int c = SynchroConfig.get().megaCooldownSeconds;
        // Example: at tick 2000 with c = 10 re-mega is blocked until tick 2200.
        if (c > 0) megaCooldownTick.put(uuid, currentTick + c * 20L);
    }

    /** Reverts the player's Mega morph once its duration has expired and starts the cooldown. */
    private static void autoRevertMega(ServerPlayer player, MinecraftServer srv) {
        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        // If the player left the morph, nothing reverts and no cooldown starts.
        if (morphData == null || morphData.isEmpty()) return;

        Pokemon pokemon = Pokemon.Companion.loadFromNBT(player.level().registryAccess(), morphData);
        // A morph that is no longer mega is skipped without a message or cooldown.
        if (pokemon == null || !pokemon.getPersistentData().contains(IS_MEGA_TAG)) return;

        String speciesName = pokemon.getSpecies().getName();
        revertMegaForm(pokemon);
        long currentTick = srv.overworld().getGameTime();
        startCooldown(player.getUUID(), currentTick);
        saveAndBroadcast(player, pokemon, morphData);
        broadcastMegaAnim(player, List.of(REVERT_ASPECT), false);
        player.displayClientMessage(
                Component.literal(speciesName + " reverted from its Mega form."), true);
    }

    // =========================================================================
    // Shared save + broadcast
    // =========================================================================

    /** Sends the animation packet to every player in {@code player}'s level (including themselves). */
    private static void broadcastMegaAnim(ServerPlayer player, List<String> aspects, boolean isMega) {
        SynchroMegaAnimPayload payload =
                new SynchroMegaAnimPayload(player.getId(), aspects, isMega);
        // Only players in the same level as the morphed player receive the packet.
        for (ServerPlayer recipient : player.serverLevel().players()) {
            SynchroNetwork.send(recipient, payload);
        }
    }

    private static void saveAndBroadcast(ServerPlayer player, Pokemon pokemon,
                                          CompoundTag originalMorphData) {
        CompoundTag updated =
                pokemon.saveToNBT(player.level().registryAccess(), new CompoundTag());
        // These keys are copied from the previous tag into the freshly built one so they survive
        // the rewrite.
        for (String key : new String[]{"synchro_transform_target",
                                        "synchro_pre_transform_morph"}) {
            if (originalMorphData.contains(key))
                updated.put(key, originalMorphData.get(key));
        }
        SynchroAttachments.setMorphData(player, updated);

        CompoundTag team = SynchroAttachments.getSavedTeam(player);
        if (team != null) {
            // A team without an "active" key gives -1, which skips the slot update but still
            // writes the team back.
            int activeSlot = team.contains("active") ? team.getInt("active") : -1;
            if (activeSlot >= 0) {
                // A copy is stored so the team slot and the morph attachment do not share one tag
                // instance.
                SynchroAttachments.setSlot(team, activeSlot, updated.copy());
            }
            SynchroAttachments.setSavedTeam(player, team);
        }

        // Clients receive the rewritten morph NBT after the server-side state is updated.
        SynchroPackets.broadcastMorphData(player, updated);
    }
}
