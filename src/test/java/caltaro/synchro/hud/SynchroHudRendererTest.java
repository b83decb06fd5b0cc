/*
 * Checks what the client HUD draws for a morph it received over the network: one tile per move
 * with name, key letter, PP text and a ready, cooldown or empty state, plus a speed line. The test
 * builds a three-move Pikachu, broadcasts it, renders the HUD as text lines and matches exact draw
 * commands. It then presses keys to start a cooldown and to toggle visibility. The finally block
 * resets the screen, the visibility flag, the saved team and the morph on both sides, so later
 * tests start unmorphed.
 */
package caltaro.synchro.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.TestHost;
import caltaro.synchro.network.SynchroPackets;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 31: the HUD's move tiles (name, key, PP, state) and speed line for the morph the client received. */
class SynchroHudRendererTest {
    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Each draw call comes back as one line. Joining them with newlines lets one contains or regex
     * check span a name line and the key line after it. An empty render gives "".
     */
    private static String hud() { return String.join("\n", MC.standin$renderHud(1f)); }

    /**
     * Holds the key down across one tick so the client's per-tick input handling sees it, then
     * releases it.
     */
    private static void key(int code) {
        MC.standin$keyPress(code);
        TestHost.tick(1);
        MC.standin$keyRelease(code);
    }

    @Test
    void tilesShowEachMoveWithKeyPpAndStateAndTheSpeedLine() {
        ServerPlayer dev = TestHost.host().player;
        MC.setScreen(null);
        Pokemon pikachu = TestHost.pokemon("pikachu level=30");
        pikachu.getMoveSet().clear();
        for (String m : List.of("tackle", "growl", "ember")) pikachu.getMoveSet().add(Moves.getByName(m).create());
        // Move 2 is left with no PP, so its tile is drawn in the depleted colour and is not
        // counted as ready.
        pikachu.getMoveSet().get(1).setCurrentPp(0);   // depleted
        pikachu.getMoveSet().get(2).setCurrentPp(6);   // a quarter or less
        int speed = pikachu.getStat(Stats.SPEED);
        SynchroHudRenderer.recordMoveUsed(-1L);       // no move used yet
        try {
            assertEquals("", hud());                   // no morph: no HUD
            SynchroPackets.broadcastMorphData(dev, TestHost.morph(dev, pikachu));
            TestHost.tick(3);
            // Tiles sit 31 pixels apart, with names at y 70, 101 and 132 and PP text 16 below
            // each. The fourth, unused slot gets the empty tile at y 160 (67 + 3·31).
            String hud = hud();
            assertTrue(hud.contains("text \"Tackle\" at 345,70 #FFFFFFFF x0.75\ntext \"[Z]\""), hud);
            assertTrue(hud.contains("text \"35/35\" at 345,86 #FFAAAAAA"), hud);
            assertTrue(hud.contains("text \"Growl\" at 345,101 #FFCC4444 x0.75\ntext \"[X]\""), hud);
            assertTrue(hud.contains("text \"0/40\" at 345,117 #FFCC4444"), hud);
            assertTrue(hud.contains("text \"Ember\" at 345,132 #FFFFFFFF x0.75\ntext \"[C]\""), hud);
            assertTrue(hud.contains("text \"6/25\" at 345,148 #FFFF8800"), hud);
            assertTrue(hud.contains("blit cobblemon_synchro_machine:textures/gui/hud/move_tile_empty.png at 323,160"), hud);
            // Splitting with limit -1 keeps trailing empties, so the number of parts minus one
            // counts occurrences: Tackle and Ember are ready, Growl at 0/40 is not.
            assertEquals(2, hud.split("move_tile_ready", -1).length - 1);   // the depleted tile is not ready
            assertTrue(hud.contains("text \"SPD " + speed + " | Ready\""), hud);

            key(GLFW.GLFW_KEY_Z);                      // a move used: the cooldown sweep and time left
            hud = hud();
            // After Z the first tile shows a cooldown image of variable width and height 26. The
            // speed line swaps "Ready" for the seconds left, with one decimal, and no tile is
            // ready meanwhile.
            assertTrue(hud.matches("(?s).*move_tile_cooldown.png at 323,67 \\d+x26.*text \"SPD " + speed + " \\| \\d\\.\\ds\".*"), hud);
            assertFalse(hud.contains("move_tile_ready"), hud);

            key(GLFW.GLFW_KEY_H);                      // H hides it, H shows it again
            assertEquals("", hud());
            key(GLFW.GLFW_KEY_H);
            assertTrue(hud().contains("[H] toggle HUD"));
            // A pause screen suppresses the HUD even while it is toggled visible.
            MC.setScreen(new PauseScreen(true));      // hidden under a screen
            assertEquals("", hud());
        } finally {
            MC.setScreen(null);
            // visible is static, so a failure after H would otherwise leave the HUD hidden for
            // other tests.
            SynchroHudRenderer.visible = true;
            SynchroAttachments.setSavedTeam(dev, new CompoundTag());
            SynchroAttachments.clearMorphData(dev);
            SynchroPackets.broadcastMorphData(dev, new CompoundTag());
            TestHost.tick(3);
        }
    }
}
