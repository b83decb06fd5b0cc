/*
 * Checks that when one player starts seeing another, a morph payload goes to the watcher only for
 * morphed players. A new player receives one sync_morph per morphed player already online.
 * Unmorphed players and Pokémon entities cause nothing to be sent.
 */
package caltaro.synchro.mixin;

import static caltaro.synchro.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import caltaro.synchro.SynchroAttachments;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Job 24: a player who starts tracking a morphed player is sent that player's morph. */
class SynchroTrackingMixinTest {

    private static final String SYNC = "cobblemon_synchro_machine:sync_morph";

    @Test
    void aJoiningPlayerIsSentTheMorphOfThoseItSees() {
        ServerPlayer morphed = player();
        morph(morphed, pokemon("eevee"));
        // One morph for each morphed player already online (other tests' players included).
        long morphs = morphed.getServer().getPlayerList().getPlayers().stream()
                .filter(p -> !SynchroAttachments.getMorphData(p).isEmpty()).count();
        payloadsTo(morphed);
        ServerPlayer newcomer = player();
        assertEquals(morphs, payloadsTo(newcomer).stream().filter(SYNC::equals).count());
    }

    @Test
    void nothingIsSentForUnmorphedPlayersOrOtherEntities() {
        ServerPlayer plain = player(), observer = player();
        payloadsTo(observer);
        // Starts tracking directly, without a join, first for an unmorphed player and then for a
        // Pokémon entity.
        plain.startSeenByPlayer(observer);
        new PokemonEntity(plain.level(), pokemon("eevee")).startSeenByPlayer(observer);
        assertEquals(List.of(), payloadsTo(observer));
    }
}
