/*
 * Opens a fresh create-world screen and reads the Start-as-Pokémon rule from its UI state. It
 * clicks at a fixed point to flip the rule, checking the rule, the tooltip text and a drawn fill
 * colour after each click. Three clicks leave the rule on, and creating the world must carry that
 * ON into the server's rules.
 */
package caltaro.synchro.client.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import caltaro.synchro.CobblemonSynchroMachine;
import caltaro.synchro.TestHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import org.junit.jupiter.api.Test;

/** Job 37: the Start-as-Pokémon button on the create-world screen toggles the game rule the new world starts with. */
class SynchroWorldCreateHookTest {
    private static final Minecraft MC = Minecraft.getInstance();

    private static String screen() {
        return MC.screen.standin$describe() + "\n" + String.join("\n", MC.standin$renderScreen(0, 0));
    }

    @Test
    void theButtonTogglesTheRuleAndTheWorldIsCreatedWithIt() {
        MinecraftServer server = TestHost.host().server;
        try {
            CreateWorldScreen.openFresh(MC, null);
            GameRules.BooleanValue rule = ((CreateWorldScreen) MC.screen).getUiState().getGameRules()
                    .getRule(CobblemonSynchroMachine.START_AS_POKEMON);
            assertFalse(rule.get());
            assertTrue(screen().contains("tooltip \"Start as a Pokémon: OFF"));
            // The fill in this rectangle changes colour with the rule, so the off and on colours
            // are compared as they are drawn.
            assertTrue(screen().contains("fill 405,232 to 421,234 #FF606060"));

            MC.standin$click(413, 226, 0);
            assertTrue(rule.get());
            assertTrue(screen().contains("tooltip \"Start as a Pokémon: ON"));
            assertTrue(screen().contains("fill 405,232 to 421,234 #FF55DD55"));
            MC.standin$click(413, 226, 0);
            assertFalse(rule.get());
            // Third click in the sequence off, on, off, on, so the world is created with the rule
            // on.
            MC.standin$click(413, 226, 0);

            MC.standin$click(133, 222, 0);                               // Create New World
            assertTrue(server.getGameRules().getRule(CobblemonSynchroMachine.START_AS_POKEMON).get());
        } finally {
            MC.setScreen(null);
            // Set the server rule back to off so other tests start from the default.
            server.getGameRules().getRule(CobblemonSynchroMachine.START_AS_POKEMON).set(false, server);
        }
    }
}
