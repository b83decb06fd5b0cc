package caltaro.synchro;

import com.cobblemon.mod.common.api.pokemon.experience.SidemodExperienceSource;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import caltaro.synchro.network.SynchroEvolutionChecker;
import caltaro.synchro.network.SynchroPackets;

/** Handles wild-Pokemon hit effects and kill XP for the Synchro Morph. */
public class SynchroWildPokemonEffects {

    private static final SidemodExperienceSource EXP_SOURCE =
        new SidemodExperienceSource("cobblemon_synchro_machine");

    /**
     * Called when the Synchro Morph's attack hits a Pokemon; owned Pokemon are ignored.
     *
     * <p>If the hit is <em>not</em> the killing blow: triggers a flee reaction in the wild Pokemon.</p>
     * <p>If the hit <em>is</em> the killing blow: awards EXP to the morph using the standard
     * battle-exp formula and handles level-up + evolution messaging.</p>
     *
     * @param player the Synchro-powered player
     * @param morph  the morph Pokemon (must not be null)
     * @param pe     the hit wild PokemonEntity
     * @param killed true when the attack reduced the wild Pokemon to 0 HP
     */
    public static void onHitWildPokemon(ServerPlayer player, Pokemon morph, PokemonEntity pe, boolean killed) {
        // Owned Pokémon get neither XP nor a flee reaction.
        if (pe.getPokemon().getOwnerUUID() != null) return;
        if (killed) {
            if (SynchroConfig.get().enableWildPokemonXp) {
                awardWildKillXp(player, morph, pe.getPokemon());
            }
        } else if (SynchroConfig.get().enableWildPokemonReaction) {
            triggerFlee(pe, player);
        }
    }

    // ── Kill XP ───────────────────────────────────────────────────────────────

    private static void awardWildKillXp(ServerPlayer player, Pokemon morph, Pokemon foe) {
        // A morph at level 100 or above gains nothing.
        if (morph.getLevel() >= 100) return;

        int baseXp   = foe.getForm().getBaseExperienceYield();
        int foeLevel = foe.getLevel();
        // Species with no base yield give no XP.
        if (baseXp <= 0) return;

        // Standard gen-5+ Pokemon-vs-Pokemon EXP formula
        int xp = computeExp(baseXp, foeLevel, morph.getLevel());
        // Flooring can give 0 for weak or low-level foes, or with a multiplier of 0 or below.
        // Nothing is then saved or sent.
        if (xp <= 0) return;

        int levelBefore = morph.getLevel();
        morph.addExperience(EXP_SOURCE, xp);
        int levelAfter = morph.getLevel();

        // Persisting comes after onLevelUp, so the friendship gained on level-up is included in
        // the saved NBT.
        SynchroPartySync.mirror(player, morph);
        if (levelAfter > levelBefore) onLevelUp(player, morph);
        persistAndBroadcast(player, morph);
    }

    // ── Flee reaction ─────────────────────────────────────────────────────────

    private static void triggerFlee(PokemonEntity pe, ServerPlayer attacker) {
        Vec3 toAttacker = attacker.position().subtract(pe.position());
        double len = Math.sqrt(toAttacker.x * toAttacker.x + toAttacker.z * toAttacker.z);
        // If the attacker is straight above or below, there is no horizontal direction to flee.
        // This also avoids dividing by zero.
        if (len < 0.001) return;

        // This is a unit vector pointing horizontally away from the attacker.
        double fleeX = -toAttacker.x / len;
        double fleeZ = -toAttacker.z / len;

        // Small immediate push, then drive forward via navigation
        pe.push(fleeX * 0.6, 0.2, fleeZ * 0.6);
        // The navigation target is 20 blocks further along the flee direction, at speed 1.5.
        pe.getNavigation().moveTo(
            pe.getX() + fleeX * 20.0, pe.getY(), pe.getZ() + fleeZ * 20.0, 1.5
        );
    }

    // ── Shared helpers ────────────────────────────────────────────────────────

    /** Standard gen-5+ Pokemon-vs-Pokemon EXP formula (no wild bonus). */
    public static int computeExp(int baseXp, int foeLevel, int morphLevel) {
        // Example: baseXp 64, foe level 10, morph level 50. raw = 128, levelFactor = (30/70)^2.5 ≈
        // 0.120, so xp = 15 at multiplier 1.0. With equal levels the factor is 1 and xp is 128.
        double raw   = (double) baseXp * foeLevel / 5.0;
        double levelFactor = Math.pow(2 * foeLevel + 10, 2.5) / Math.pow(foeLevel + morphLevel + 10, 2.5);
        return (int) Math.floor(raw * levelFactor * SynchroXpConfig.getBattleExpMultiplier());
    }

    private static void onLevelUp(ServerPlayer player, Pokemon morph) {
        int friendshipGain = 5;
        // Holding a Soothe Bell raises the gain from 5 to 10.
        if ("cobblemon:soothe_bell".equals(SynchroHeldItemEffects.getHeldItemId(player))) friendshipGain *= 2;
        morph.incrementFriendship(friendshipGain, false);

        List<SynchroEvolutionChecker.EvolutionOption> evos =
            SynchroEvolutionChecker.getAvailableEvolutions(player, morph);
        if (!evos.isEmpty()) {
            // Options are joined with " / ". The "?" fallback cannot occur because the list is
            // non-empty here.
            String names = evos.stream()
                .map(SynchroEvolutionChecker.EvolutionOption::resultName)
                .reduce((a, b) -> a + " / " + b).orElse("?");
            // Passing true shows the message on the action bar rather than in chat.
            player.displayClientMessage(
                Component.literal("✦ " + morph.getSpecies().getName()
                    + " can evolve into " + names + "! Open your Synchro Menu.")
                    .withStyle(ChatFormatting.GOLD), true);
        }
    }

    private static void persistAndBroadcast(ServerPlayer player, Pokemon morph) {
        CompoundTag updated = morph.saveToNBT(player.level().registryAccess(), new CompoundTag());
        SynchroAttachments.setMorphData(player, updated);

        CompoundTag team = SynchroAttachments.getSavedTeam(player);
        if (team != null) {
            // If "active" is absent, no slot is replaced, but the team is still written back.
            int activeSlot = team.contains("active") ? team.getInt("active") : -1;
            // The slot gets its own copy, so it never shares a tag instance with the morph
            // attachment.
            if (activeSlot >= 0) SynchroAttachments.setSlot(team, activeSlot, updated.copy());
            SynchroAttachments.setSavedTeam(player, team);
        }
        SynchroPackets.broadcastMorphData(player, updated);
    }
}
