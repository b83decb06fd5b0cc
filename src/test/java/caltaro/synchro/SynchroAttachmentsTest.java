/*
 * Unit tests for how a team compound tag holds morph slots: filling and clearing slots, counting
 * them, finding the first empty one, and how clearing a slot moves the "active" index. A second
 * test checks what setSlot stores for a morph that carries a transform target.
 */
package caltaro.synchro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

class SynchroAttachmentsTest {

    /**
     * Builds the smallest morph tag the slot helpers need, with only a species id, so the tags
     * read back can be compared by equality.
     */
    private static CompoundTag mon(String species) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Species", species);
        return tag;
    }

    @Test
    void teamSlotsFillClearAndResetTheActiveSlot() {
        CompoundTag team = new CompoundTag();
        SynchroAttachments.setSlot(team, 0, mon("cobblemon:bulbasaur"));
        SynchroAttachments.setSlot(team, 1, mon("cobblemon:charmander"));
        team.putInt("active", 1);
        assertEquals(2, SynchroAttachments.teamCount(team));
        assertEquals(2, SynchroAttachments.firstEmptySlot(team));

        // Clearing slot 0 leaves active at 1 because it pointed at slot 1; clearing slot 1 itself
        // then resets active to -1.
        SynchroAttachments.clearSlot(team, 0);
        assertEquals(1, team.getInt("active"));
        SynchroAttachments.clearSlot(team, 1);
        assertEquals(-1, team.getInt("active"));
        assertNull(SynchroAttachments.getSlot(team, 1));
        assertTrue(!SynchroAttachments.hasAnyMorph(team));

        // Once every index below MAX_SLOTS is filled, firstEmptySlot has nothing to return and
        // gives -1.
        for (int i = 0; i < SynchroAttachments.MAX_SLOTS; i++) SynchroAttachments.setSlot(team, i, mon("cobblemon:pidgey"));
        assertEquals(-1, SynchroAttachments.firstEmptySlot(team));
    }

    @Test
    void aTransformedMorphIsStoredAsItsOriginalOrNotAtAll() {
        CompoundTag transformed = mon("cobblemon:pikachu");
        transformed.putString(SynchroAttachments.KEY_TRANSFORM_TARGET, "minecraft:zombie");
        CompoundTag team = SynchroAttachments.setSlot(new CompoundTag(), 0, transformed);
        // A transformed morph with no KEY_PRE_TRANSFORM data is not stored, so the slot reads back
        // null.
        assertNull(SynchroAttachments.getSlot(team, 0));

        // With the pre-transform tag present, setSlot stores that original, so the slot equals the
        // ditto tag rather than the transformed pikachu.
        transformed.put(SynchroAttachments.KEY_PRE_TRANSFORM, mon("cobblemon:ditto"));
        SynchroAttachments.setSlot(team, 0, transformed);
        assertEquals(mon("cobblemon:ditto"), SynchroAttachments.getSlot(team, 0));
    }

}
