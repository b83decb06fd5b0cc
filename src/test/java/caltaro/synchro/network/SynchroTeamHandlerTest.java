/*
 * Tests how the server handles slot actions (switch, replace, remove) on a player's saved team and
 * morph. A helper builds a player morphed into a level-20 Eevee and adds a Pikachu to slot 1 of
 * the saved team. Each test sends payloads through the test host. It then reads back the morph
 * species, the team's "active" index, the pending morph and the payload ids sent to the client.
 * The second test checks that refused actions leave the team unchanged, and that single-morph mode
 * blocks every switch or bond except re-selecting the active slot.
 */
package caltaro.synchro.network;

import static caltaro.synchro.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroConfig;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Job 6: slot actions from the team screen (select, bond into a full team, release). */
class SynchroTeamHandlerTest {

    /** Morphed into eevee (slot 0, active) with pikachu in slot 1. */
    private static ServerPlayer twoSlots() {
        ServerPlayer p = player();
        morph(p, pokemon("eevee level=20"));
        // The team is read after morph(), so slot 0 already holds the Eevee. The edited tag is
        // written back with setSavedTeam rather than relying on an in-place edit.
        CompoundTag team = SynchroAttachments.getSavedTeam(p);
        SynchroAttachments.setSlot(team, 1, pokemon("pikachu level=12").saveToNBT(p.level().registryAccess(), new CompoundTag()));
        SynchroAttachments.setSavedTeam(p, team);
        return p;
    }

    /**
     * Reads the namespaced id, for example "cobblemon:pikachu". An empty morph tag yields "".
     */
    private static String morphSpecies(ServerPlayer p) { return SynchroAttachments.getMorphData(p).getString("Species"); }

    @Test
    void selectReplaceAndReleaseASlot() {
        ServerPlayer p = twoSlots();
        // Drains earlier payloads so the containsAll check below sees only those sent in reply to
        // the switch.
        payloadsTo(p);
        send(p, new SynchroSlotActionPayload(1, SynchroSlotActionPayload.SWITCH));
        assertEquals("cobblemon:pikachu", morphSpecies(p));
        assertEquals(1, SynchroAttachments.getSavedTeam(p).getInt("active"));
        assertTrue(payloadsTo(p).containsAll(java.util.List.of("cobblemon_synchro_machine:sync_morph", "cobblemon_synchro_machine:team_screen")));

        // REPLACE bonds the pending morph into the chosen slot. Slot 1 is now active, so the morph
        // itself changes to Charmander and the pending entry is cleared.
        SynchroAttachments.setPendingMorph(p, pokemon("charmander level=5").saveToNBT(p.level().registryAccess(), new CompoundTag()));
        send(p, new SynchroSlotActionPayload(1, SynchroSlotActionPayload.REPLACE));
        assertEquals("cobblemon:charmander", morphSpecies(p));
        assertEquals("cobblemon:charmander", SynchroAttachments.getSlot(SynchroAttachments.getSavedTeam(p), 1).getString("Species"));
        assertTrue(SynchroAttachments.getPendingMorph(p).isEmpty());

        send(p, new SynchroSlotActionPayload(0, SynchroSlotActionPayload.REMOVE)); // not the active slot: morph stays
        assertEquals("cobblemon:charmander", morphSpecies(p));
        // Drains again so the final check sees the sync_morph sent because the active slot was
        // released.
        payloadsTo(p);
        send(p, new SynchroSlotActionPayload(1, SynchroSlotActionPayload.REMOVE));
        assertTrue(SynchroAttachments.getMorphData(p).isEmpty());
        assertFalse(SynchroAttachments.hasAnyMorph(SynchroAttachments.getSavedTeam(p)));
        // With the active slot gone, the team's active index falls back to -1.
        assertEquals(-1, SynchroAttachments.getSavedTeam(p).getInt("active"));
        assertTrue(payloadsTo(p).contains("cobblemon_synchro_machine:sync_morph"));
    }

    @Test
    void singleMorphModeOutOfRangeSlotsAndNoPendingAreRefused() {
        ServerPlayer p = twoSlots();
        // A copy is taken so the equality below compares against a snapshot instead of the live
        // tag.
        CompoundTag before = SynchroAttachments.getSavedTeam(p).copy();
        // Slots 6 and -1 fall outside the range the handler accepts. Neither these two nor the
        // REPLACE without a pending morph may change the team.
        send(p, new SynchroSlotActionPayload(6, SynchroSlotActionPayload.REMOVE));
        send(p, new SynchroSlotActionPayload(-1, SynchroSlotActionPayload.SWITCH));
        send(p, new SynchroSlotActionPayload(2, SynchroSlotActionPayload.REPLACE)); // nothing pending
        assertEquals(before, SynchroAttachments.getSavedTeam(p));
        // The shared config object is changed here and restored in finally so other tests see the
        // original flag.
        boolean single = SynchroConfig.get().singleMorphMode;
        SynchroConfig.get().singleMorphMode = true;
        try {
            send(p, new SynchroSlotActionPayload(1, SynchroSlotActionPayload.SWITCH));
            // The refusal arrives as the newest chat line.
            assertEquals("You're bonded to one Pokémon and can't switch forms.", chat(p).get(chat(p).size() - 1));
            SynchroAttachments.setPendingMorph(p, pokemon("charmander").saveToNBT(p.level().registryAccess(), new CompoundTag()));
            send(p, new SynchroSlotActionPayload(2, SynchroSlotActionPayload.REPLACE));
            assertEquals("You're bonded to one Pokémon and can't bond with another.", chat(p).get(chat(p).size() - 1));
            // Re-selecting slot 0, which is already active, is accepted in single-morph mode. The
            // Eevee morph stays, and slot 2 stays empty because the bond was refused.
            send(p, new SynchroSlotActionPayload(0, SynchroSlotActionPayload.SWITCH)); // the active slot is allowed
        } finally {
            SynchroConfig.get().singleMorphMode = single;
        }
        assertEquals("cobblemon:eevee", morphSpecies(p));
        assertNull(SynchroAttachments.getSlot(SynchroAttachments.getSavedTeam(p), 2));
    }
}
