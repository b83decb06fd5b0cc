package caltaro.synchro;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.pokemon.experience.SidemodExperienceSource;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import caltaro.synchro.network.SynchroEvolutionChecker;
import caltaro.synchro.network.SynchroPackets;

/**
 * Grants synchro EXP when a Pokémon faints in a regular (non-Synchro) battle.
 *
 * <p>Every player on a side opposing the fainted Pokémon whose Synchro morph is below
 * level 100 receives EXP computed with the standard gen-5+ Pokémon-vs-Pokémon formula.</p>
 */
public class SynchroXpBattleListener {

    private static final SidemodExperienceSource EXP_SOURCE =
        new SidemodExperienceSource("cobblemon_synchro_machine");

    /**
     * Register our listener via the Cobblemon event bus. Call this once during mod init.
     */
    public static void register() {
        CobblemonEvents.BATTLE_FAINTED.subscribe(SynchroXpBattleListener::onBattleFainted);
    }

    // ── Event handler ─────────────────────────────────────────────────────────

    private static void onBattleFainted(BattleFaintedEvent event) {
        // Synchro battles are skipped entirely; this listener only covers regular battles.
        if (SynchroBattleManager.isSynchroBattle(event.getBattle().getBattleId())) return;
        BattlePokemon killed = event.getKilled();
        if (killed == null) return;

        // Yield and level are taken from the original Pokémon, not the battle-side copy.
        Pokemon killedPokemon = killed.getOriginalPokemon();
        int baseXp   = killedPokemon.getForm().getBaseExperienceYield();
        int foeLevel = killedPokemon.getLevel();
        if (baseXp <= 0) return;

        // Resolve the server — the event doesn't carry a player reference directly.
        // Look for any live entity in the battle.
        net.minecraft.server.MinecraftServer server = findServer(event);
        // If no battle entity can supply a server, nobody in this battle receives XP.
        if (server == null) return;

        // Iterate every actor on an opposing side, then all their player UUIDs
        event.getBattle().getActors().forEach(actor -> {
            // Every actor on any other side qualifies. Several opposing players each receive the
            // full amount; it is not split.
            if (actor.getSide() == killed.getActor().getSide()) return; // skip same-side (killed actor)

            // Offline players, and players with no morph data, are skipped one by one without
            // stopping the loop.
            for (UUID uuid : actor.getPlayerUUIDs()) {
                ServerPlayer player = server.getPlayerList().getPlayer(uuid);
                if (player == null) continue;

                CompoundTag tag = SynchroAttachments.getMorphData(player);
                if (tag == null || tag.isEmpty()) continue;

                // The morph is rebuilt from NBT for each grant. Changes survive only through the
                // setMorphData call below.
                Pokemon morph = Pokemon.Companion.loadFromNBT(player.level().registryAccess(), tag);
                if (morph == null) continue;
                if (morph.getLevel() >= 100) continue;

                // This must stay identical to SynchroWildPokemonEffects.computeExp, so battle
                // kills and wild kills award the same amounts.
                int xp = computeExp(baseXp, foeLevel, morph.getLevel());
                if (xp <= 0) continue;

                int levelBefore = morph.getLevel();
                morph.addExperience(EXP_SOURCE, xp);
                int levelAfter  = morph.getLevel();

                SynchroPartySync.mirror(player, morph);

                // Level-up handling runs before saving, so its friendship change is persisted.
                if (levelAfter > levelBefore) onLevelUp(player, morph);

                // Persist to attachment, team backup and broadcast
                CompoundTag updated = morph.saveToNBT(player.level().registryAccess(), new CompoundTag());
                SynchroAttachments.setMorphData(player, updated);
                CompoundTag team = SynchroAttachments.getSavedTeam(player);
                if (team != null) {
                    int activeSlot = team.contains("active") ? team.getInt("active") : -1;
                    if (activeSlot >= 0) SynchroAttachments.setSlot(team, activeSlot, updated.copy());
                    SynchroAttachments.setSavedTeam(player, team);
                }
                SynchroPackets.broadcastMorphData(player, updated);
            }
        });
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static int computeExp(int baseXp, int foeLevel, int morphLevel) {
        // Example: baseXp 64, foe 10, morph 10 gives raw 128 × factor 1 = 128 at multiplier 1.0.
        double raw   = (double) baseXp * foeLevel / 5.0;
        double levelFactor = Math.pow(2 * foeLevel + 10, 2.5) /
                       Math.pow(foeLevel + morphLevel + 10, 2.5);
        double multiplier = SynchroXpConfig.getBattleExpMultiplier();
        return (int) Math.floor(raw * levelFactor * multiplier);
    }

    private static void onLevelUp(ServerPlayer player, Pokemon morph) {
        int friendshipGain = 5;
        if ("cobblemon:soothe_bell".equals(SynchroHeldItemEffects.getHeldItemId(player))) friendshipGain *= 2;
        morph.incrementFriendship(friendshipGain, false);

        List<SynchroEvolutionChecker.EvolutionOption> evos =
            SynchroEvolutionChecker.getAvailableEvolutions(player, morph);
        if (!evos.isEmpty()) {
            String names = evos.stream()
                .map(SynchroEvolutionChecker.EvolutionOption::resultName)
                .reduce((a, b) -> a + " / " + b).orElse("?");
            player.displayClientMessage(
                Component.literal("✦ " + morph.getSpecies().getName() +
                    " can evolve into " + names + "! Open your Synchro Menu.")
                    .withStyle(ChatFormatting.GOLD), true);
        }
    }

    /**
     * Retrieves the MinecraftServer from the fainted Pokémon's entity, or failing that
     * from any live Pokémon entity in the battle.
     */
    private static net.minecraft.server.MinecraftServer findServer(BattleFaintedEvent event) {
        // killed.getEntity() is the most direct route — the animating mob entity.
        com.cobblemon.mod.common.entity.pokemon.PokemonEntity killedEntity =
                event.getKilled().getEntity();
        // The fainted Pokémon's own entity is tried first. It can be null once the entity is
        // removed.
        if (killedEntity != null && killedEntity.getServer() != null)
            return killedEntity.getServer();

        // Walk all actors and their Pokemon to find any entity with a live server
        for (BattleActor actor : event.getBattle().getActors()) {
            for (BattlePokemon bp : actor.getPokemonList()) {
                com.cobblemon.mod.common.entity.pokemon.PokemonEntity e = bp.getEntity();
                if (e != null && e.getServer() != null) return e.getServer();
            }
        }
        // Returns null only when no Pokémon in the battle has a live entity attached to a server.
        return null;
    }
}
