/*
 * Checks that a player's save carries the morph, the saved team and the stat boosts under separate
 * keys. It also checks that loading into a new player restores them and the hitbox, and which
 * parts survive a respawn. morphed() makes an Eevee morph and adds a Pidgey to slot 3. Config and
 * game-rule changes are undone in finally blocks.
 */
package caltaro.synchro.mixin;

import static org.junit.jupiter.api.Assertions.*;

import caltaro.synchro.CobblemonSynchroMachine;
import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroConfig;
import caltaro.synchro.TestHost;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import org.junit.jupiter.api.Test;

/** Job 23: the player's save carries the morph, the team and the boosts; respawning keeps the morph when allowed. */
class SynchroPlayerPersistMixinTest {

    private static ServerPlayer morphed() {
        ServerPlayer p = TestHost.player();
        TestHost.morph(p, TestHost.pokemon("eevee level=12"));
        SynchroAttachments.setSlot(SynchroAttachments.getSavedTeam(p), 3, TestHost.pokemon("pidgey").saveToNBT(p.level().registryAccess(), new CompoundTag()));
        return p;
    }

    @Test
    void theSaveHoldsMorphTeamAndBoostsAndLoadingGivesThemBack() {
        ServerPlayer p = morphed();
        CompoundTag boosts = new CompoundTag();
        boosts.putFloat("attackMult", 2.25f);
        SynchroAttachments.setStatBoosts(p, boosts);

        // saveWithoutId writes the player data. It is expected to hold SynchroMorphData,
        // SynchroSavedTeam and SynchroStatBoosts tags equal to the live attachments.
        CompoundTag saved = p.saveWithoutId(new CompoundTag());
        assertEquals(SynchroAttachments.getMorphData(p), saved.getCompound("SynchroMorphData"));
        assertEquals(SynchroAttachments.getSavedTeam(p), saved.getCompound("SynchroSavedTeam"));
        assertEquals(boosts, saved.getCompound("SynchroStatBoosts"));

        ServerPlayer loaded = new ServerPlayer(TestHost.host().server, TestHost.host().server.overworld(), p.getGameProfile());
        loaded.load(saved);
        assertEquals(SynchroAttachments.getMorphData(p), SynchroAttachments.getMorphData(loaded));
        assertEquals(SynchroAttachments.getSavedTeam(p), SynchroAttachments.getSavedTeam(loaded));
        assertEquals(boosts, SynchroAttachments.getStatBoosts(loaded));
        // An equal hitbox height shows that loading also applies the morph's size, not only its
        // data.
        assertEquals(p.getBbHeight(), loaded.getBbHeight(), 1e-4);
    }

    @Test
    void respawningKeepsTheTeamAlwaysAndTheMorphOnlyWithKeepSyncedOrTheGameRule() {
        ServerPlayer p = morphed();
        // Copied before respawning so the comparison uses the team as it was.
        CompoundTag team = SynchroAttachments.getSavedTeam(p).copy();
        ServerPlayer plain = TestHost.respawn(p);
        assertTrue(SynchroAttachments.getMorphData(plain).isEmpty());
        assertEquals(team, SynchroAttachments.getSavedTeam(plain));

        ServerPlayer q = morphed();
        // After a respawn with keepSyncedOnRespawn, the morph is expected to equal slot 0 of the
        // team as saved beforehand.
        CompoundTag active = SynchroAttachments.getSlot(SynchroAttachments.getSavedTeam(q), 0).copy();
        SynchroConfig.get().keepSyncedOnRespawn = true;
        ServerPlayer kept;
        try {
            kept = TestHost.respawn(q);
        } finally {
            SynchroConfig.get().keepSyncedOnRespawn = false;
        }
        assertEquals(active, SynchroAttachments.getMorphData(kept));

        GameRules.BooleanValue rule = TestHost.host().server.getGameRules().getRule(CobblemonSynchroMachine.START_AS_POKEMON);
        rule.set(true, TestHost.host().server);
        ServerPlayer again;
        try {
            // kept is respawned again with the config switch off, so a surviving morph here comes
            // from the game rule alone.
            again = TestHost.respawn(kept);
        } finally {
            rule.set(false, TestHost.host().server);
        }
        assertEquals(active, SynchroAttachments.getMorphData(again));
    }
}
