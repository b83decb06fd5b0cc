/*
 * Drives the starter-choice screen end to end on the test host. With the START_AS_POKEMON rule on,
 * a join opens SynchroStarterScreen. Simulated clicks, typing and key presses then filter the
 * list, pick Charmander, set female and shiny, and confirm. The test checks the rendered text,
 * that nothing is sent without a selection, the choose_starter payload, and the morph data and
 * chat line stored on the server. The rule and the dev player are shared host state, so reset
 * restores both after each test.
 */
package caltaro.synchro.screen;

import static caltaro.synchro.screen.SynchroInfoScreenTest.click;
import static caltaro.synchro.screen.SynchroInfoScreenTest.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import caltaro.synchro.CobblemonSynchroMachine;
import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.TestHost;
import dev.architectury.event.events.common.PlayerEvent;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 35: the starter screen (open_starter): list, search, gender, shiny, confirm → choose_starter. */
class SynchroStarterScreenTest {
    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Presses and releases one key, then returns what SynchroInfoScreenTest.sent() reports, so
     * callers can assert which payload names the press caused.
     */
    private static List<String> key(int code) {
        MC.standin$keyPress(code);
        MC.standin$keyRelease(code);
        return SynchroInfoScreenTest.sent();
    }

    @AfterEach
    void reset() {
        // The game rule lives on the shared host server, so it is switched off again here and
        // later tests start with it off.
        TestHost.host().server.getGameRules().getRule(CobblemonSynchroMachine.START_AS_POKEMON).set(false, TestHost.host().server);
        TestHost.resetDev();
    }

    @Test
    void aNewPlayerSearchesPicksGenderAndShinyAndConfirms() {
        ServerPlayer dev = TestHost.host().player;
        // Resetting first leaves the dev player with no team when the join listeners run below.
        TestHost.resetDev();
        GameRules.BooleanValue rule = TestHost.host().server.getGameRules().getRule(CobblemonSynchroMachine.START_AS_POKEMON);
        rule.set(true, TestHost.host().server);
        PlayerEvent.PLAYER_JOIN.listeners().forEach(l -> l.accept(dev));   // Dev (re)joins with no team
        TestHost.tick(43);
        assertInstanceOf(SynchroStarterScreen.class, MC.screen);
        assertTrue(screen().matches("(?s).*\"  Bulbasaur\".*\"  Charmander\".*\"  Pidgey\".*\"← Select a Pokémon\".*"));
        // Before any species is selected, the confirm button is drawn inactive.
        assertTrue(MC.screen.standin$describe().toString().contains("\"Select Pokémon\" at 221,212 160x20 (inactive)"));

        click(100, 39, 0);                                                // the search box
        MC.standin$type("zzz");
        assertFalse(screen().contains("Charmander"));                     // nothing matches
        // With the filtered list empty, clicking where the first row would be and pressing Enter
        // both send nothing.
        assertEquals(List.of(), click(100, 60, 0));
        assertEquals(List.of(), key(GLFW.GLFW_KEY_ENTER));
        key(GLFW.GLFW_KEY_ESCAPE);                                        // the choice can't be skipped
        assertInstanceOf(SynchroStarterScreen.class, MC.screen);

        // Three backspaces delete the three typed letters, so the box is empty before "char" is
        // typed.
        for (int i = 0; i < 3; i++) key(GLFW.GLFW_KEY_BACKSPACE);
        MC.standin$type("char");
        click(100, 60, 0);
        String chosen = screen();
        assertTrue(chosen.matches("(?s).*\"▶ Charmander\".*\"Level 5\".*\"Select Charmander!\".*\"♂ Male\".*\"♀ Female\".*\"Shiny: off\".*"), chosen);
        click(340, 182, 0);                                               // Female
        click(300, 200, 0);                                               // Shiny
        assertTrue(screen().contains("text \"✦ Shiny\""));
        // Confirming sends exactly one payload, choose_starter.
        assertEquals(List.of("choose_starter"), click(300, 222, 0));

        CompoundTag morph = SynchroAttachments.getMorphData(dev);
        // Expected values: species id, FEMALE from the click at 340,182, Shiny byte 1 from the
        // toggle, and level 5 as the screen showed.
        assertEquals("cobblemon:charmander FEMALE 1 5", morph.getString("Species") + " " + morph.getString("Gender")
                + " " + morph.getByte("Shiny") + " " + morph.getInt("Level"));
        assertTrue(TestHost.chat(dev).contains("You chose shiny Charmander! Your adventure begins!"));
    }
}
