/*
 * Tests the swap_move payload from the team screen, which replaces one active move with another
 * the morph may learn. PP is kept for each move: the PP of the move swapped out is stored under
 * its id in the Pokémon's persistent data and given back when that move returns, while a move new
 * to it starts at full PP. The second test shows that unknown, unlearnable and already active
 * moves are refused with no change to the stored MoveSet, and that a benched move is accepted even
 * below its learn level.
 */
package caltaro.synchro.network;

import static caltaro.synchro.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import caltaro.synchro.SynchroAttachments;
import com.cobblemon.mod.common.api.moves.BenchedMove;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Job 11: swapping a move from the team screen, learnset rules and PP kept per move. */
class SynchroSwapMoveHandlerTest {

    /**
     * Decodes the stored morph again so each check reads the state after the handler has run.
     */
    private static Pokemon morphed(ServerPlayer p) {
        return Pokemon.Companion.loadFromNBT(p.level().registryAccess(), SynchroAttachments.getMorphData(p));
    }

    @Test
    void aSwappedOutMoveKeepsItsPpForWhenItComesBack() {
        ServerPlayer p = player();
        Pokemon eevee = pokemon("eevee level=20"); // growl, sandattack, quickattack, swift
        eevee.getMoveSet().get(0).setCurrentPp(1); // the PP trickle tops up the first short move: this one
        eevee.getMoveSet().get(1).setCurrentPp(7);
        morph(p, eevee);
        // Takes in the payload ids sent so far, so the later check sees only the swap's payloads.
        payloadsTo(p);
        send(p, new SynchroSwapMovePayload(1, "protect"));
        Move protect = morphed(p).getMoveSet().get(1);
        assertEquals("protect", protect.getName());
        // Protect has never been used, so it starts at full PP.
        assertEquals(protect.getMaxPp(), protect.getCurrentPp());
        // The 7 PP left on Sand Attack are kept in the persistent synchroMovePp compound under the
        // move id.
        assertEquals(7, morphed(p).getPersistentData().getCompound("synchroMovePp").getInt("sandattack"));
        CompoundTag slot = SynchroAttachments.getSlot(SynchroAttachments.getSavedTeam(p), 0);
        assertEquals("protect", Pokemon.Companion.loadFromNBT(p.level().registryAccess(), slot).getMoveSet().get(1).getName());
        assertTrue(payloadsTo(p).containsAll(List.of("cobblemon_synchro_machine:team_screen", "cobblemon_synchro_machine:sync_morph")));

        // The move can be given by its display name; swapping it back gives back the stored 7 PP,
        // out of a maximum of 15.
        send(p, new SynchroSwapMovePayload(1, "Sand Attack"));
        assertEquals("sandattack 7/15", morphed(p).getMoveSet().get(1).toString());
    }

    @Test
    void unknownUnlearnableAndActiveMovesAreRefusedButBenchedOnesAccepted() {
        ServerPlayer p = player();
        Pokemon eevee = pokemon("eevee level=20");
        // Bite is benched below its learn level, which is how it becomes allowed in slot 3 later.
        eevee.getBenchedMoves().add(new BenchedMove(Moves.getByName("bite"), 0)); // bite is learnt at 25
        CompoundTag before = morph(p, eevee);
        send(p, new SynchroSwapMovePayload(1, "notamove"));
        send(p, new SynchroSwapMovePayload(1, "thunderbolt"));
        send(p, new SynchroSwapMovePayload(1, "dig")); // TM of power 80: from level 30
        send(p, new SynchroSwapMovePayload(1, "swift"));
        // Slot 4 is out of range; it must change nothing and print no line, since the last four
        // chat lines all come from the earlier sends.
        send(p, new SynchroSwapMovePayload(4, "protect"));
        List<String> chat = chat(p);
        assertEquals(List.of("Unknown move: notamove", "thunderbolt is not learnable.", "dig is not learnable.", "swift is already active."),
                chat.subList(chat.size() - 4, chat.size()));
        // None of the refused swaps may change the stored MoveSet tag.
        assertEquals(before.get("MoveSet"), SynchroAttachments.getMorphData(p).get("MoveSet"));

        send(p, new SynchroSwapMovePayload(3, "bite"));
        assertEquals("bite", morphed(p).getMoveSet().get(3).getName());
    }
}
