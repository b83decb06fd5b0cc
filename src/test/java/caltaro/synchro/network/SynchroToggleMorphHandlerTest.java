/*
 * Tests the toggle-morph payload. The first send clears the morph data and syncs it to the client.
 * The second send rebuilds the morph from the saved team's active slot. When the active index is
 * -1, toggling on leaves the player unmorphed.
 */
package caltaro.synchro.network;

import static caltaro.synchro.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import caltaro.synchro.SynchroAttachments;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Job 7: key B toggles the morph off, and back on from the active team slot. */
class SynchroToggleMorphHandlerTest {

    @Test
    void toggleClearsTheMorphThenRestoresTheActiveSlot() {
        ServerPlayer p = player();
        morph(p, pokemon("pikachu level=12"));
        // Drains earlier payloads so each contains check sees only the sync caused by the toggle.
        payloadsTo(p);
        send(p, new SynchroToggleMorphPayload());
        assertTrue(SynchroAttachments.getMorphData(p).isEmpty());
        assertTrue(payloadsTo(p).contains("cobblemon_synchro_machine:sync_morph"));

        send(p, new SynchroToggleMorphPayload());
        assertEquals("cobblemon:pikachu", SynchroAttachments.getMorphData(p).getString("Species"));
        assertTrue(payloadsTo(p).contains("cobblemon_synchro_machine:sync_morph"));

        // No active slot: toggling on does nothing.
        send(p, new SynchroToggleMorphPayload());
        // The previous send turned the morph off. Setting active to -1 on this team tag leaves the
        // next toggle-on no slot to restore.
        CompoundTag team = SynchroAttachments.getSavedTeam(p);
        team.putInt("active", -1);
        send(p, new SynchroToggleMorphPayload());
        assertTrue(SynchroAttachments.getMorphData(p).isEmpty());
    }
}
