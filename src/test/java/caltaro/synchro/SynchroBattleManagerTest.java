/*
 * Tests, run through TestHost, of the turn-based battles a morphed player starts by using an item
 * on a wild Pokémon. The morph fights on side one, and the player is rooted at movement speed 0
 * until the battle ends. The outcome decides what follows: a win writes experience and in-battle
 * PP back into the morph and its team slot, a loss reverts the player to human at one health, and
 * fleeing keeps the morph. The helpers toggle the turnBasedBattles flag, reload the morph from its
 * NBT, and end the registry's battle with a chosen outcome.
 */
package caltaro.synchro;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

/** Job 26: with turnBasedBattles on, using a wild Pokémon starts a Cobblemon battle fought by the morph. */
class SynchroBattleManagerTest {

    /** Using the held item on the entity, with turn-based battles on or off; true if an interaction listener took it. */
    private static boolean useOn(ServerPlayer p, PokemonEntity target, boolean turnBased) {
        // The flag is shared global config, so the finally block resets it to false even if the
        // use throws.
        SynchroConfig.get().turnBasedBattles = turnBased;
        try {
            return TestHost.useOn(p, target);
        } finally {
            SynchroConfig.get().turnBasedBattles = false;
        }
    }

    private static Pokemon morph(ServerPlayer p) {
        return Pokemon.Companion.loadFromNBT(p.level().registryAccess(), SynchroAttachments.getMorphData(p));
    }

    /**
     * Ends the player's current battle with the given outcome, then runs one tick so the
     * end-of-battle handling has run before the caller asserts.
     */
    private static void end(ServerPlayer p, PokemonBattle.Outcome outcome) {
        BattleRegistry.getBattleByParticipatingPlayer(p).standin$end(outcome);
        TestHost.tick(1);
    }

    @Test
    void theMorphBattlesAWildPokemonRootedAndAWinKeepsItsBattledState() {
        ServerPlayer p = TestHost.morphed("pikachu level=20 move_1=thundershock move_2=growl");
        Pokemon before = morph(p);
        // The second move's PP is set to 33 before the fight, so the check after the win can find
        // it saved under "synchroMovePp" by move name.
        before.getMoveSet().get(1).setCurrentPp(33);
        // Morphing again with the edited Pokémon puts the changed PP into the stored morph data.
        TestHost.morph(p, before);
        PokemonEntity foe = TestHost.wild(p, "pidgey level=5", 3);
        assertTrue(useOn(p, foe, true));
        TestHost.tick(2); // the battle runs: the morph is sent out
        PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(p);
        assertNotNull(battle);
        // The first Pokémon of side one's first actor is the morph itself, matched by UUID.
        assertEquals(before.getUuid(), battle.getSide1().getActors().get(0).getPokemonList().get(0).getOriginalPokemon().getUuid());
        assertTrue(SynchroAttachments.isInSynchroBattle(p));
        assertEquals(0, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);

        end(p, PokemonBattle.Outcome.WIN);
        Pokemon after = morph(p);
        assertFalse(SynchroAttachments.isInSynchroBattle(p));
        assertTrue(p.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0);
        // Expected experience is the morph's experience before the battle plus what
        // PokemonBattle.experience gives for a level 5 pidgey beaten by it.
        assertEquals(before.getExperience() + PokemonBattle.experience(TestHost.pokemon("pidgey level=5"), before), after.getExperience());
        assertEquals(33, after.getPersistentData().getCompound("synchroMovePp").getInt("growl"));
        // The saved team's slot 0 must hold the same Pokémon, by UUID, as the updated morph.
        assertEquals(after.getUuid(), Pokemon.Companion.loadFromNBT(p.level().registryAccess(),
                SynchroAttachments.getSlot(SynchroAttachments.getSavedTeam(p), 0)).getUuid());
        // No PokemonEntity of the morph may stay within 3 blocks of the player once the battle is
        // over.
        assertEquals(0, p.level().getEntitiesOfClass(PokemonEntity.class, p.getBoundingBox().inflate(3),
                e -> e.getPokemon().getUuid().equals(before.getUuid())).size());
    }

    @Test
    void losingRevertsToHumanAtOneHealth() {
        ServerPlayer p = TestHost.morphed("pikachu level=20");
        assertTrue(useOn(p, TestHost.wild(p, "machamp level=60", 3), true));
        end(p, PokemonBattle.Outcome.LOSE);
        assertTrue(SynchroAttachments.getMorphData(p).isEmpty());
        assertEquals(1f, p.getHealth());
        assertTrue(TestHost.chat(p).contains("Your Pokémon fainted — you revert to human form."));
        assertNull(BattleRegistry.getBattleByParticipatingPlayer(p));
    }

    @Test
    void fleeingKeepsTheMorphAndOnlyWildFreePokemonCanBeChallenged() {
        ServerPlayer p = TestHost.morphed("pikachu level=20");
        PokemonEntity foe = TestHost.wild(p, "eevee level=8", 3);
        // With turn-based battles off, no interaction listener takes the use on a wild Pokémon.
        assertFalse(useOn(p, foe, false));
        Pokemon owned = TestHost.pokemon("eevee level=8");
        Cobblemon.INSTANCE.getStorage().getParty(TestHost.player()).add(owned);
        PokemonEntity pet = TestHost.wild(p, "eevee", 3);
        pet.setPokemon(owned);
        // A Pokémon held in a player's party is not wild, so it cannot be challenged even with
        // battles on.
        assertFalse(useOn(p, pet, true));

        assertTrue(useOn(p, foe, true));
        // While the player is already in a battle, a second wild Pokémon cannot be challenged.
        assertFalse(useOn(p, TestHost.wild(p, "pidgey", 3), true));
        end(p, PokemonBattle.Outcome.FLEE);
        assertEquals("Pikachu", morph(p).getSpecies().getName());
        assertFalse(SynchroAttachments.isInSynchroBattle(p));
        assertTrue(p.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0);
        assertNull(BattleRegistry.getBattleByParticipatingPlayer(p));
    }
}
