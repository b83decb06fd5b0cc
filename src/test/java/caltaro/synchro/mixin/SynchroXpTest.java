/*
 * Checks that experience reaches a player's morph from two sources: vanilla experience points
 * given to the player, and a foe fainting in an ordinary Cobblemon battle. Each case compares the
 * morph's stored experience before and after, and also checks the copy kept elsewhere: the party
 * entry with the same UUID, or slot 0 of the saved team.
 */
package caltaro.synchro.mixin;

import static org.junit.jupiter.api.Assertions.*;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroConfig;
import caltaro.synchro.TestHost;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Job 20: experience orbs (giveExperiencePoints mixin) and regular Cobblemon battles feed the morph. */
class SynchroXpTest {

    /**
     * Rebuilds a Pokemon from the player's stored morph NBT on each call, so it reads the current
     * state rather than a Pokemon object the test still holds.
     */
    private static Pokemon morph(ServerPlayer p) {
        return Pokemon.Companion.loadFromNBT(p.level().registryAccess(), SynchroAttachments.getMorphData(p));
    }

    @Test
    void experienceOrbsLevelTheMorphAndItsPartyCopyWhileThePlayerKeepsItsOwnExperience() {
        ServerPlayer p = TestHost.player();
        Pokemon mon = TestHost.pokemon("charmander level=15 friendship=70");
        Pokemon inParty = TestHost.pokemon("charmander level=15");
        // The party entry is a separate Pokemon that shares only the morph's UUID and lacks its
        // friendship, yet the test expects it to receive the same experience.
        inParty.setUuid(mon.getUuid());
        Cobblemon.INSTANCE.getStorage().getParty(p).add(inParty);
        TestHost.morph(p, mon);
        // mon keeps its pre-award values and serves as the baseline, because experience is read
        // back from the stored morph instead.
        int toLevel = mon.getExperienceToNextLevel();

        // (toLevel + 9) / 10 rounds up, so ten times the points always covers the gap: toLevel 95
        // gives 10 points, and 10 x 10 = 100 exp, enough for level 16.
        p.giveExperiencePoints((toLevel + 9) / 10);
        Pokemon now = morph(p);
        // Each vanilla point is expected to become exactly 10 Pokémon exp.
        assertEquals(mon.getExperience() + (toLevel + 9) / 10 * 10, now.getExperience());
        assertEquals(16, now.getLevel());
        assertEquals(75, now.getFriendship());
        assertTrue(TestHost.chat(p).contains("✦ Charmander can evolve into Charmeleon! Open your Synchro Menu."));
        assertEquals(now.getExperience(), inParty.getExperience());
        // The player's own total still counts the points given, so converting them into morph exp
        // does not take them away from the player.
        assertEquals((toLevel + 9) / 10, p.totalExperience);

        SynchroConfig.get().syncXpToParty = false;
        // The finally block puts syncXpToParty back to true even if the award throws, so later
        // tests see party syncing on.
        try {
            p.giveExperiencePoints(3);
        } finally {
            SynchroConfig.get().syncXpToParty = true;
        }
        // With syncing off, 3 points still add 30 exp to the morph, but the party copy stays where
        // it was.
        assertEquals(now.getExperience() + 30, morph(p).getExperience());
        assertEquals(now.getExperience(), inParty.getExperience());
    }

    @Test
    void aFoeFaintingInARegularBattleGivesTheMorphExperience() {
        ServerPlayer p = TestHost.player();
        // Each player is placed at an x derived from its own entity id, so players from different
        // tests do not stand at the same spot when the wild Pidgey is spawned 3 blocks away.
        p.moveTo(p.getId() * 100 + 0.5, 64, 0.5, 0, 0);
        Cobblemon.INSTANCE.getStorage().getParty(p).add(TestHost.pokemon("charmander level=20"));
        TestHost.morph(p, TestHost.pokemon("pikachu level=10"));
        int before = morph(p).getExperience();
        PokemonEntity wild = new PokemonEntity(p.level(), TestHost.pokemon("pidgey level=10"));
        wild.moveTo(p.getX(), 64, p.getZ() + 3, 0, 0);
        p.level().addFreshEntity(wild);

        BattleBuilder.INSTANCE.pve(p, wild);
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(p);
        assertNotNull(battle);
        // After standin$end is called with WIN, the morph is expected to have gained the fainted
        // foe's experience.
        battle.standin$end(PokemonBattle.Outcome.WIN);
        // Pidgey yields 50: 50 * 10 / 5 * ((2*10+10) / (10+10+10))^2.5 = 100
        assertEquals(before + 100, morph(p).getExperience());
        // Slot 0 of the saved team must match the morph, so the battle reward reaches both copies.
        assertEquals(morph(p).getExperience(), Pokemon.Companion.loadFromNBT(p.level().registryAccess(),
                SynchroAttachments.getSlot(SynchroAttachments.getSavedTeam(p), 0)).getExperience());
    }
}
