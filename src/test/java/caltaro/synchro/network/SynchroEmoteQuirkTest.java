/*
 * Checks the emote and quirk payloads on the server. An emote is stored in the morph and broadcast
 * as a sync_morph payload, an empty emote removes the stored one, and a quirk is relayed to
 * another player as quirk_broadcast. An unmorphed player gets neither.
 */
package caltaro.synchro.network;

import static caltaro.synchro.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import caltaro.synchro.SynchroAttachments;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Job 15: the emote wheel's emote (stored in the morph, broadcast) and quirk (relayed to everyone). */
class SynchroEmoteQuirkTest {

    @Test
    void anEmoteIsStoredAndBroadcastAndAQuirkIsRelayed() {
        ServerPlayer p = player(), watcher = player();
        morph(p, pokemon("eevee"));
        // The result is dropped, so the next call lists only payloads the watcher receives after
        // this point.
        payloadsTo(watcher);
        send(p, new SynchroEmotePayload("sleep"));
        assertEquals("sleep", SynchroAttachments.getMorphData(p).getString("emote"));
        assertTrue(payloadsTo(watcher).contains("cobblemon_synchro_machine:sync_morph"));
        send(p, new SynchroEmotePayload(""));
        // Sending an empty emote removes the emote key from the morph rather than storing an empty
        // string.
        assertFalse(SynchroAttachments.getMorphData(p).contains("emote"));

        payloadsTo(watcher);
        send(p, new SynchroQuirkPayload(2));
        assertTrue(payloadsTo(watcher).contains("cobblemon_synchro_machine:quirk_broadcast"));
    }

    @Test
    void anUnmorphedPlayerCanNeitherEmoteNorQuirk() {
        ServerPlayer p = player(), watcher = player();
        payloadsTo(watcher);
        send(p, new SynchroEmotePayload("sleep"));
        send(p, new SynchroQuirkPayload(1));
        // Without a morph, the emote is not stored and the morph data stays empty.
        assertTrue(SynchroAttachments.getMorphData(p).isEmpty());
        assertFalse(payloadsTo(watcher).contains("cobblemon_synchro_machine:quirk_broadcast"));
    }
}
