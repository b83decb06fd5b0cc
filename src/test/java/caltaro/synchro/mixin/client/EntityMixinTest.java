package caltaro.synchro.mixin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroConfig;
import caltaro.synchro.TestHost;
import caltaro.synchro.network.SynchroPackets;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Job 19/39: a morphed player's eye height (getEyeHeight mixin) follows morphEyeHeightMode, on both sides. */
class EntityMixinTest {

    /** Dev (the client's player) morphs through the server and the sync_morph payload; returns eye heights server|client. */
    private static String eyes(String species) {
        // Dev is both the server player and, through sync_morph, the client's own player, so one
        // call checks both sides.
        ServerPlayer dev = TestHost.host().player;
        if (species == null) {
            SynchroAttachments.clearMorphData(dev);
            // The saved team is emptied as well as the morph data, so each unmorph starts from no
            // team.
            SynchroAttachments.setSavedTeam(dev, new net.minecraft.nbt.CompoundTag());
        }
        else TestHost.morph(dev, TestHost.pokemon(species));
        // Sent explicitly so the client copy gets the same morph; the three ticks let the payload
        // arrive before the client side is read.
        SynchroPackets.broadcastMorphData(dev, SynchroAttachments.getMorphData(dev));
        TestHost.tick(3);
        return dev.getEyeHeight() + "|" + Minecraft.getInstance().player.getEyeHeight();
    }

    @Test
    void eyeHeightFollowsTheModeTheOverrideAndTheSpecies() {
        TestHost.host();
        SynchroConfig c = SynchroConfig.get();
        String mode = c.morphEyeHeightMode;
        float override = c.morphEyeHeightOverride;
        // The config is shared, so the finally block puts both fields back and unmorphs for later
        // tests.
        try {
            c.morphEyeHeightMode = "species";
            c.morphEyeHeightOverride = 0f;
            assertEquals("1.62|1.62", eyes(null));
            assertEquals("0.8|0.8", eyes("pikachu"));        // species standing eye height x base scale
            assertEquals("0.595|0.595", eyes("bulbasaur"));  // no eye height: 85% of the hitbox height
            assertEquals("0.4|0.4", eyes("ditto"));          // never below 0.4
            c.morphEyeHeightMode = "player";
            // The trailing digits come from float rounding of 0.8 x 0.6; the string match needs
            // them exactly.
            assertEquals("0.48000002|0.48000002", eyes("pikachu")); // the morphed hitbox's own eye height (0.8 x 0.6)
            c.morphEyeHeightOverride = 1.25f;                // the override wins in either mode
            assertEquals("1.25|1.25", eyes("pikachu"));
        } finally {
            c.morphEyeHeightMode = mode;
            c.morphEyeHeightOverride = override;
            // Unmorphs under the restored mode, leaving both sides at the plain player eye height.
            eyes(null);
        }
    }
}
