package caltaro.synchro;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonSentEvent;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.TickEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import caltaro.synchro.network.SynchroPackets;

/**
 * Turn-based Pokémon battles from the morph. Right-click a wild Pokémon with the morph → a
 * vanilla Cobblemon battle starts where the player's side is the morphed Pokémon itself (its move
 * set, our persisted PP) and the opponent is the wild Pokémon it engaged.
 *
 * <p>One battle at a time: busy wild Pokémon and players already in a battle are skipped. A
 * movement-speed root holds the player in place while the battle runs.
 *
 * <p>Win / flee → the morph keeps its battled state (HP, PP) and is written back to its pick slot.
 * Lose → revert to human.
 */
public final class SynchroBattleManager {

    /**
     * Per-battle snapshot. startPp and moveNames are indexed by move slot and hold null or 0 where
     * the slot was empty. playerMaxHp is the player's max health at battle start, which the
     * morph's remaining HP fraction is scaled back onto.
     */
    private record BattleState(UUID battleId, Pokemon morphMon, UUID morphUuid,
                               int[] startPp, String[] moveNames, float playerMaxHp) {}

    /** playerUUID → state for that player's ongoing battle. */
    private static final Map<UUID, BattleState> activeBattles = new ConcurrentHashMap<>();
    /** playerUUID → the entity sent out for their morph (despawned when the battle resolves). */
    private static final Map<UUID, PokemonEntity> spawnedEntities = new ConcurrentHashMap<>();

    /**
     * Compound in the morph's persistent data that maps move name to remaining PP. Entries are
     * merged, never cleared, so PP for moves outside the current set survive.
     */
    private static final String PP_KEY = "synchroMovePp";
    /**
     * Fixed id, so applyRoot can detect an existing root and removeRoot can find it again.
     */
    private static final ResourceLocation ROOT_MODIFIER_ID =
            ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "battle_root");

    private SynchroBattleManager() {}

    public static void register() {
        CobblemonEvents.BATTLE_VICTORY.subscribe(SynchroBattleManager::onBattleVictory);
        CobblemonEvents.BATTLE_FAINTED.subscribe(SynchroBattleManager::onBattleFainted);
        CobblemonEvents.BATTLE_FLED.subscribe(SynchroBattleManager::onBattleFled);
        CobblemonEvents.POKEMON_SENT_POST.subscribe(SynchroBattleManager::onPokemonSent);
        // A battle can end without any of the events above. If a flagged player is no longer in any
        // battle, drop the tracked state, despawn the battler, clear the flag and release the root.
        TickEvent.SERVER_POST.register(server -> {
            // Only players carrying the in-battle flag are checked. The battle's end is detected
            // by the registry no longer listing the player.
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                if (!SynchroAttachments.isInSynchroBattle(p)) continue;
                if (BattleRegistry.getBattleByParticipatingPlayer(p) == null) {
                    // Removing the state first means a late victory, faint or flee event for that
                    // battle finds nothing and does not resolve twice.
                    activeBattles.remove(p.getUUID());
                    despawnBattler(p.getUUID());
                    clearBattleFlag(p);
                    removeRoot(p);
                }
            }
        });
    }

    /** True if {@code battleId} belongs to one of our morph battles. */
    public static boolean isSynchroBattle(UUID battleId) {
        if (battleId == null) {
            return false;
        }
        // Linear scan over at most one entry per player.
        for (BattleState st : activeBattles.values()) {
            if (battleId.equals(st.battleId())) {
                return true;
            }
        }
        return false;
    }

    /** Server: right-click a wild Pokémon with the morph to start a battle vs it. */
    public static EventResult onInteractEntity(Player player, Entity entity, InteractionHand hand) {
        if (player.level().isClientSide()) return EventResult.pass();
        // Main hand only, so the off-hand pass of the same click cannot try a second start.
        if (hand != InteractionHand.MAIN_HAND) return EventResult.pass();
        if (!(player instanceof ServerPlayer sp)) return EventResult.pass();
        if (!(entity instanceof PokemonEntity pe)) return EventResult.pass();
        // interruptFalse stops further handling of this click only when a battle actually started.
        // Otherwise the interaction proceeds normally.
        return tryStartBattle(sp, pe) ? EventResult.interruptFalse() : EventResult.pass();
    }

    private static boolean tryStartBattle(ServerPlayer player, PokemonEntity wild) {
        if (!SynchroConfig.get().turnBasedBattles) return false;
        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        if (morphData == null || morphData.isEmpty()) return false;
        // Owned Pokémon are never engaged, so battles are only ever player versus wild.
        if (wild.getPokemon().getOwnerUUID() != null) return false; // battle WILD Pokémon only
        if (wild.isBusy()) return false; // already engaged in another battle
        if (BattleRegistry.getBattleByParticipatingPlayer(player) != null) return false; // no nesting

        net.minecraft.core.RegistryAccess rm = player.level().registryAccess();
        // A fresh Pokémon is built from the morph NBT. The battle mutates this copy, and its end
        // state is written back in resolve.
        Pokemon morphMon = Pokemon.Companion.loadFromNBT(rm, morphData);
        if (morphMon == null) return false;
        UUID morphUuid = morphMon.getUuid();
        if (morphUuid == null) return false;

        // Seed the morph's HP to match the player's for a like-for-like battle.
        int morphMax = morphMon.getMaxHealth();
        // A zero max on either side keeps the morph's stored HP. Example: player 10/20 and morph
        // max 60 gives 0.5 × 60 = 30. The floor of 1 keeps the morph from entering already
        // fainted.
        if (morphMax > 0 && player.getMaxHealth() > 0) {
            float hpFrac = Math.max(0f, Math.min(1f, player.getHealth() / player.getMaxHealth()));
            morphMon.setCurrentHealth(Math.max(1, Math.round(hpFrac * morphMax)));
        }

        // Remember the morph's move PP so it persists across the battle.
        int[] startPp = new int[MoveSet.MOVE_COUNT];
        String[] moveNames = new String[MoveSet.MOVE_COUNT];
        java.util.List<com.cobblemon.mod.common.api.moves.Move> moves = morphMon.getMoveSet().getMovesWithNulls();
        // Capped at MOVE_COUNT so a longer list cannot overrun the arrays.
        for (int i = 0; i < Math.min(moves.size(), MoveSet.MOVE_COUNT); i++) {
            var m = moves.get(i);
            if (m != null) {
                moveNames[i] = m.getName();
                startPp[i] = m.getCurrentPp();
            }
        }

        // A party built in memory that holds only the morph, which makes it the player's sole
        // battler.
        PlayerPartyStore party = new PlayerPartyStore(player.getUUID());
        party.add(morphMon);

        float fleeDistance = Cobblemon.INSTANCE.getConfig().getDefaultFleeDistance();
        BattleFormat format = BattleFormat.Companion.getGEN_9_SINGLES();
        // Single-element holder the lambda can write. It is read right after pve returns.
        boolean[] started = {false};

        BattleBuilder.INSTANCE.pve(player, wild, morphUuid, format, false, false, fleeDistance, party)
                .ifSuccessful(battle -> {
                    // Keyed by player UUID. This entry is what every event handler and
                    // findPlayerInBattle use to recognise the battle.
                    activeBattles.put(player.getUUID(),
                            new BattleState(battle.getBattleId(), morphMon, morphUuid, startPp, moveNames, player.getMaxHealth()));
                    // Flag the battle in the morph-data NBT.
                    CompoundTag flagged = SynchroAttachments.getMorphData(player).copy();
                    flagged.putBoolean("synchro_in_battle", true);
                    SynchroAttachments.setMorphData(player, flagged);
                    SynchroPackets.broadcastMorphData(player, flagged);
                    applyRoot(player);
                    started[0] = true;
                    // The callback is a Kotlin function, so it must return Unit.
                    return kotlin.Unit.INSTANCE;
                });
        return started[0];
    }

    /** Track the entity sent out for a player's morph so it can be despawned when the battle resolves. */
    private static void onPokemonSent(PokemonSentEvent.Post event) {
        Pokemon sent = event.getPokemon();
        if (sent == null) return;
        UUID sentUuid = sent.getUuid();
        for (Map.Entry<UUID, BattleState> e : activeBattles.entrySet()) {
            // The sent-out entity is matched to a player through the morph's UUID recorded at
            // battle start.
            if (sentUuid.equals(e.getValue().morphUuid())) {
                PokemonEntity ent = event.getPokemonEntity();
                if (ent != null) spawnedEntities.put(e.getKey(), ent);
                return;
            }
        }
    }

    /**
     * A Pokémon fainted. If it's the player's morph, they LOSE the battle at the moment it faints —
     * not at the whole-battle end. The player reverts to human. A wild Pokémon fainting is left to
     * the normal battle flow.
     */
    private static void onBattleFainted(BattleFaintedEvent event) {
        com.cobblemon.mod.common.battles.pokemon.BattlePokemon killed = event.getKilled();
        if (killed == null) return;
        com.cobblemon.mod.common.pokemon.Pokemon p = killed.getOriginalPokemon();
        if (p == null) return;
        PokemonBattle battle = event.getBattle();
        UUID playerUuid = findPlayerInBattle(battle);
        if (playerUuid == null) return;
        BattleState st = activeBattles.get(playerUuid);
        // A wild Pokémon fainting fails this check, so the battle continues normally.
        if (st == null || !p.getUuid().equals(st.morphUuid())) return; // not our morph (a wild mon fainted)

        // This removal must happen before battle.end(), because the victory event it triggers then
        // finds no state.
        activeBattles.remove(playerUuid);
        MinecraftServer server = findServer(battle);
        // With no server found, the state is already removed but the battle is neither ended nor
        // resolved here.
        if (server == null) return;
        // The player lost — end the battle server-side now. A later BattleVictoryEvent for this
        // battle is ignored since the player is no longer tracked.
        try { if (!battle.getEnded()) battle.end(); } catch (Throwable ignored) { /* best-effort */ }
        resolve(server, playerUuid, st, Outcome.LOSS);
    }

    private static void onBattleVictory(BattleVictoryEvent event) {
        PokemonBattle battle = event.getBattle();
        UUID playerUuid = findPlayerInBattle(battle);
        if (playerUuid == null) return;
        // Null means the battle was already resolved, for example by the faint handler, or is not
        // a morph battle.
        BattleState st = activeBattles.remove(playerUuid);
        if (st == null) return;
        boolean lost = false;
        for (BattleActor loser : event.getLosers()) {
            // Loss only if this player's UUID appears among the losing actors. Every other ending
            // counts as a win.
            for (UUID id : loser.getPlayerUUIDs()) if (id.equals(playerUuid)) lost = true;
        }
        MinecraftServer server = findServer(battle);
        if (server == null) return;
        resolve(server, playerUuid, st, lost ? Outcome.LOSS : Outcome.WIN);
    }

    /** The player fled the wild battle — unroot them and keep the morph. */
    private static void onBattleFled(BattleFledEvent event) {
        PokemonBattle battle = event.getBattle();
        UUID playerUuid = findPlayerInBattle(battle);
        if (playerUuid == null) return;
        BattleState st = activeBattles.remove(playerUuid);
        if (st == null) return;
        MinecraftServer server = findServer(battle);
        if (server == null) return;
        resolve(server, playerUuid, st, Outcome.FLEE);
    }

    // ── resolution ────────────────────────────────────────────────────────────

    private static void resolve(MinecraftServer server, UUID playerUuid, BattleState st, Outcome outcome) {
        // Deferred to the server's task queue, so all player and attachment writes happen there.
        server.execute(() -> {
            // Runs before the player lookup, so the battler is removed even if the player has
            // logged out.
            despawnBattler(playerUuid); // the sent-out morph entity is removed either way
            net.minecraft.server.level.ServerPlayer player = server.getPlayerList().getPlayer(playerUuid);
            // An offline player gets nothing further: no unroot, no flag clear and no PP or morph
            // write-back.
            if (player == null) return;

            removeRoot(player);
            clearBattleFlag(player);

            // Always persist the morph's current PP (win or loss), keyed by move name.
            com.cobblemon.mod.common.pokemon.Pokemon morphMon = st.morphMon();
            if (morphMon != null) {
                CompoundTag persist = morphMon.getPersistentData();
                // Merges into the existing compound rather than replacing it.
                CompoundTag ppNbt = persist.contains(PP_KEY) ? persist.getCompound(PP_KEY) : new CompoundTag();
                java.util.List<com.cobblemon.mod.common.api.moves.Move> moves = morphMon.getMoveSet().getMovesWithNulls();
                for (int i = 0; i < Math.min(moves.size(), MoveSet.MOVE_COUNT); i++) {
                    var m = moves.get(i);
                    // The name comes from the start-of-battle snapshot at the same slot. Slots
                    // that were empty at start are skipped.
                    if (m != null && st.moveNames()[i] != null) ppNbt.putInt(st.moveNames()[i], m.getCurrentPp());
                }
                persist.put(PP_KEY, ppNbt);
            }

            if (outcome == Outcome.LOSS) {
                // Revert to human.
                SynchroAttachments.clearMorphData(player);
                SynchroPackets.broadcastMorphData(player, new CompoundTag());
                // The player is left alive at 1 HP after the morph faints.
                player.setHealth(1.0f);
                player.displayClientMessage(
                        Component.literal("Your Pokémon fainted — you revert to human form.").withStyle(ChatFormatting.RED), false);
                return;
            }

            // WIN / FLEE — refresh morph data + write the battled mon back to its pick slot.
            if (morphMon != null) {
                net.minecraft.core.RegistryAccess rm = player.level().registryAccess();
                // The snapshot carries the battled HP and PP, and it replaces the morph data
                // outright.
                CompoundTag snap = morphMon.saveToNBT(rm, new CompoundTag());
                SynchroAttachments.setMorphData(player, snap);
                SynchroPackets.broadcastMorphData(player, snap);
                CompoundTag team = SynchroAttachments.getSavedTeam(player);
                if (team != null) {
                    // Without an "active" index no slot is overwritten, but the team is still
                    // saved back.
                    int activeSlot = team.contains("active") ? team.getInt("active") : -1;
                    // The slot gets its own copy, so it does not share a tag with the morph data.
                    if (activeSlot >= 0) SynchroAttachments.setSlot(team, activeSlot, snap.copy());
                    SynchroAttachments.setSavedTeam(player, team);
                }
                // Carry over the morph's remaining HP (clamped so we don't drop the player).
                int max = morphMon.getMaxHealth();
                // A non-positive max counts as full HP. Example: morph 15/60 with playerMaxHp 20
                // gives 0.25 × 20 = 5 HP, floored at 1.
                float frac = max <= 0 ? 1f : (float) morphMon.getCurrentHealth() / max;
                player.setHealth(Math.max(1f, frac * st.playerMaxHp()));
            }
        });
    }

    private enum Outcome { WIN, LOSS, FLEE }

    // ── helpers ───────────────────────────────────────────────────────────────

    /** The tracked player inside this battle (resolved by their entry in activeBattles). */
    private static UUID findPlayerInBattle(PokemonBattle battle) {
        // The method reference adapts getActors() for a for-each loop. The first actor's player
        // UUID that is tracked wins.
        for (BattleActor actor : (Iterable<BattleActor>) battle.getActors()::iterator) {
            for (UUID id : actor.getPlayerUUIDs()) {
                if (activeBattles.containsKey(id)) return id;
            }
        }
        return null;
    }

    private static void applyRoot(net.minecraft.server.level.ServerPlayer player) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance inst =
                player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
        // The hasModifier check keeps the root from being added twice.
        if (inst != null && !inst.hasModifier(ROOT_MODIFIER_ID)) {
            // ADD_MULTIPLIED_TOTAL with -1.0 multiplies final speed by (1 − 1) = 0. Being
            // transient, it is not saved with the player.
            inst.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    ROOT_MODIFIER_ID, -1.0, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private static void removeRoot(net.minecraft.server.level.ServerPlayer player) {
        net.minecraft.world.entity.ai.attributes.AttributeInstance inst =
                player.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED);
        if (inst != null) inst.removeModifier(ROOT_MODIFIER_ID);
    }

    private static void despawnBattler(UUID playerUuid) {
        // Remove-then-discard, so a second call for the same player does nothing.
        PokemonEntity ent = spawnedEntities.remove(playerUuid);
        if (ent != null) {
            try { ent.discard(); } catch (Throwable ignored) { /* best-effort */ }
        }
    }

    private static void clearBattleFlag(net.minecraft.server.level.ServerPlayer player) {
        CompoundTag m = SynchroAttachments.getMorphData(player);
        // Skips the write and broadcast when the flag is not set.
        if (m == null || m.isEmpty() || !m.getBoolean("synchro_in_battle")) return;
        CompoundTag copy = m.copy();
        copy.remove("synchro_in_battle");
        SynchroAttachments.setMorphData(player, copy);
        SynchroPackets.broadcastMorphData(player, copy);
    }

    private static MinecraftServer findServer(PokemonBattle battle) {
        // Uses the first battler entity that has a server. Returns null if no battler entity
        // exists.
        for (BattleActor actor : (Iterable<BattleActor>) battle.getActors()::iterator) {
            for (var bp : actor.getPokemonList()) {
                PokemonEntity entity = bp.getEntity();
                if (entity != null && entity.getServer() != null) return entity.getServer();
            }
        }
        return null;
    }
}
