package caltaro.synchro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class SynchroAttachmentsTest {

    private static CompoundTag mon(String species) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Species", species);
        return tag;
    }

    @Test
    void thePlayerKeepsItsSynchroDataThroughTheWovenInterface() {
        ServerPlayer player = TestHost.host().join("Keeper");
        assertTrue(player instanceof ISynchroPlayer);
        SynchroAttachments.setMorphData(player, mon("cobblemon:pikachu"));
        SynchroAttachments.setSavedTeam(player, SynchroAttachments.setSlot(new CompoundTag(), 2, mon("cobblemon:eevee")));
        SynchroAttachments.setPendingMorph(player, mon("cobblemon:ditto"));
        CompoundTag boosts = new CompoundTag();
        boosts.putInt("attack", 2);
        SynchroAttachments.setStatBoosts(player, boosts);

        assertEquals(mon("cobblemon:pikachu"), SynchroAttachments.getMorphData(player));
        assertEquals(mon("cobblemon:eevee"), SynchroAttachments.getSlot(SynchroAttachments.getSavedTeam(player), 2));
        assertEquals(mon("cobblemon:ditto"), SynchroAttachments.getPendingMorph(player));
        assertSame(boosts, SynchroAttachments.getStatBoosts(player));

        SynchroAttachments.clearMorphData(player);
        SynchroAttachments.clearPendingMorph(player);
        SynchroAttachments.setStatBoosts(player, null);
        assertTrue(SynchroAttachments.getMorphData(player).isEmpty());
        assertTrue(SynchroAttachments.getPendingMorph(player).isEmpty());
        assertTrue(SynchroAttachments.getStatBoosts(player).isEmpty());
    }

    @Test
    void teamSlotsFillClearAndResetTheActiveSlot() {
        CompoundTag team = new CompoundTag();
        SynchroAttachments.setSlot(team, 0, mon("cobblemon:bulbasaur"));
        SynchroAttachments.setSlot(team, 1, mon("cobblemon:charmander"));
        team.putInt("active", 1);
        assertEquals(2, SynchroAttachments.teamCount(team));
        assertEquals(2, SynchroAttachments.firstEmptySlot(team));

        SynchroAttachments.clearSlot(team, 0);
        assertEquals(1, team.getInt("active"));
        SynchroAttachments.clearSlot(team, 1);
        assertEquals(-1, team.getInt("active"));
        assertNull(SynchroAttachments.getSlot(team, 1));
        assertTrue(!SynchroAttachments.hasAnyMorph(team));

        for (int i = 0; i < SynchroAttachments.MAX_SLOTS; i++) SynchroAttachments.setSlot(team, i, mon("cobblemon:pidgey"));
        assertEquals(-1, SynchroAttachments.firstEmptySlot(team));
    }

    @Test
    void aTransformedMorphIsStoredAsItsOriginalOrNotAtAll() {
        CompoundTag transformed = mon("cobblemon:pikachu");
        transformed.putString(SynchroAttachments.KEY_TRANSFORM_TARGET, "minecraft:zombie");
        CompoundTag team = SynchroAttachments.setSlot(new CompoundTag(), 0, transformed);
        assertNull(SynchroAttachments.getSlot(team, 0));

        transformed.put(SynchroAttachments.KEY_PRE_TRANSFORM, mon("cobblemon:ditto"));
        SynchroAttachments.setSlot(team, 0, transformed);
        assertEquals(mon("cobblemon:ditto"), SynchroAttachments.getSlot(team, 0));
    }

    @Test
    void personalSpeedIsClampedAndDefaultsToOne() {
        ServerPlayer player = TestHost.host().join("Runner");
        assertEquals(1.0f, SynchroAttachments.getPersonalSpeed(player));
        SynchroAttachments.setPersonalSpeed(player, 9f);
        assertEquals(SynchroAttachments.MAX_PERSONAL_SPEED, SynchroAttachments.getPersonalSpeed(player));
        SynchroAttachments.setPersonalSpeed(player, 0.01f);
        assertEquals(SynchroAttachments.MIN_PERSONAL_SPEED, SynchroAttachments.getPersonalSpeed(player));
    }
}
