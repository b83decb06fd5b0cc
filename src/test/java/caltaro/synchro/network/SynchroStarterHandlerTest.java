/*
 * Tests the starter flow: with the start-as-Pokémon game rule on, a joining player is sent an
 * offer of first-stage species after a delay, and the choose_starter payload then morphs them into
 * the choice. offers() catches the offer by swapping in, for a while, a to-client codec that
 * records each payload it decodes. The second test covers refusals: unlisted names, listed but
 * unknown species, and a second choice after one has already been made.
 */
package caltaro.synchro.network;

import static caltaro.synchro.TestHost.chat;
import static org.junit.jupiter.api.Assertions.*;

import caltaro.synchro.CobblemonSynchroMachine;
import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroStarterConfig;
import caltaro.synchro.TestHost;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.network.registration.PayloadRegistrar.Registration;
import org.junit.jupiter.api.Test;

/** Job 8: the starter offer on joining under the game rule, and the choice sent back. */
class SynchroStarterHandlerTest {

    /** The starter offers the client decodes while the action runs. */
    @SuppressWarnings("unchecked")
    private static List<SynchroOpenStarterPayload> offers(Runnable action) {
        // Finds the registered to-client entry for the offer payload so its codec can be wrapped.
        var type = SynchroOpenStarterPayload.ID;
        var reg = (Registration<SynchroOpenStarterPayload>) PayloadRegistrar.TO_CLIENT.get(type);
        var codec = (StreamCodec<RegistryFriendlyByteBuf, SynchroOpenStarterPayload>) reg.codec();
        List<SynchroOpenStarterPayload> got = new ArrayList<>();
        // The wrapper encodes with the real codec and records each payload as it decodes it,
        // leaving the handler unchanged.
        PayloadRegistrar.TO_CLIENT.put(type, new Registration<>(type, StreamCodec.<RegistryFriendlyByteBuf, SynchroOpenStarterPayload>of(
                codec::encode, buf -> { var v = codec.decode(buf); got.add(v); return v; }), reg.handler()));
        // Puts back the original registration even if the action throws, so later tests decode
        // offers normally.
        try { action.run(); } finally { PayloadRegistrar.TO_CLIENT.put(type, reg); }
        return got;
    }

    private static Pokemon morph(ServerPlayer p) {
        return Pokemon.Companion.loadFromNBT(p.level().registryAccess(), SynchroAttachments.getMorphData(p));
    }

    private static String last(ServerPlayer p) {
        List<String> lines = chat(p);
        return lines.get(lines.size() - 1);
    }

    @Test
    void underTheGameRuleANewPlayerIsOfferedFirstStagesAndBecomesTheChosenStarterAtLevelFive() {
        // Lets 40 ticks pass first, so earlier joiners' delayed join work does not send offers
        // during the windows below.
        TestHost.tick(40); // earlier joiners' delayed join work runs out first
        GameRules.BooleanValue rule = TestHost.host().server.getGameRules().getRule(CobblemonSynchroMachine.START_AS_POKEMON);
        rule.set(true, TestHost.host().server);
        ServerPlayer p;
        List<SynchroOpenStarterPayload> early, offered;
        try {
            p = TestHost.player();
            // No offer is expected in the first 38 ticks after joining.
            early = offers(() -> TestHost.tick(38));
            // Exactly one offer must arrive in the next 2 ticks.
            offered = offers(() -> TestHost.tick(2));
        } finally {
            // The rule is switched back off in finally, so players who join in other tests get no
            // offer.
            rule.set(false, TestHost.host().server);
        }
        assertEquals(0, early.size());
        assertEquals(1, offered.size());
        List<String> starters = offered.get(0).starters();
        assertTrue(starters.contains("charmander") && starters.contains("ditto"));
        assertFalse(starters.contains("charmeleon"));

        // The name is sent capitalised and the gender as lower-case text; the chosen morph must
        // still be Charmander, female and shiny.
        TestHost.send(p, new SynchroChooseStarterPayload("Charmander", "female", true, ""));
        assertEquals("You chose shiny Charmander! Your adventure begins!", last(p));
        Pokemon chosen = morph(p);
        assertEquals("Charmander", chosen.getSpecies().getName());
        assertEquals(5, chosen.getLevel());
        assertTrue(chosen.getShiny());
        assertEquals(Gender.FEMALE, chosen.getGender());
        assertTrue(SynchroAttachments.hasChosenStarter(p));
        // The starter is stored as slot 0 of the saved team and marked active, with the same UUID
        // as the morph.
        assertEquals(0, SynchroAttachments.getSavedTeam(p).getInt("active"));
        assertEquals(chosen.getUuid(), Pokemon.Companion.loadFromNBT(p.level().registryAccess(),
                SynchroAttachments.getSlot(SynchroAttachments.getSavedTeam(p), 0)).getUuid());
    }

    @Test
    void aStarterMustBeListedAndKnownAndIsChosenOnlyOnce() {
        ServerPlayer p = TestHost.player();
        // Charmeleon is not a first stage, so it is not on the list.
        TestHost.send(p, new SynchroChooseStarterPayload("charmeleon", "male", false, ""));
        assertEquals("That starter isn't available!", last(p));

        // Adding to the list returned here makes the handler accept a new name, so the test
        // removes it again in finally.
        List<String> list = SynchroStarterConfig.resolveStarterList();
        list.add("missingno");
        try {
            TestHost.send(p, new SynchroChooseStarterPayload("MissingNo", "male", false, ""));
        } finally {
            list.remove("missingno");
        }
        // The message shows the name lower-cased, and the missing species leaves the player
        // unmorphed.
        assertEquals("Unknown species: missingno. Tell the server admin to check the starter config!", last(p));
        assertTrue(SynchroAttachments.getMorphData(p).isEmpty());

        // Spaces around the name are accepted, and the male request is overruled by Ditto being
        // genderless.
        TestHost.send(p, new SynchroChooseStarterPayload(" Ditto ", "male", false, ""));
        assertEquals(Gender.GENDERLESS, morph(p).getGender());
        TestHost.send(p, new SynchroChooseStarterPayload("bulbasaur", "male", false, ""));
        assertEquals("You've already chosen your starter!", last(p));
        assertEquals("Ditto", morph(p).getSpecies().getName());
        // The refused second choice adds nothing, so the saved team still holds one Pokémon.
        assertEquals(1, SynchroAttachments.teamCount(SynchroAttachments.getSavedTeam(p)));
    }
}
