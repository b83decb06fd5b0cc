/*
 * Presses each mod key mapping on its default key through the client, then checks which payloads
 * the client sent to the server or which screen opened. press and sent read the shared recorder
 * and keep only lines aimed at the server from the player Dev. reset runs before and after each
 * test, clearing team, morph, inventory and screen on both sides and swallowing queued clicks.
 * That way key state from one test cannot fire in the next.
 */
package caltaro.synchro.keybind;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import caltaro.synchro.CobblemonSynchroMachine;
import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.TestHost;
import caltaro.synchro.hud.SynchroHudRenderer;
import caltaro.synchro.network.SynchroPackets;
import caltaro.synchro.screen.SynchroEmoteWheelScreen;
import caltaro.synchro.screen.SynchroInfoScreen;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Recorder;

/** Jobs 2 and 30: the 12 key mappings on their default keys, each sending its payload or opening its screen. */
class SynchroKeybindHandlerTest {
    private static final Minecraft MC = Minecraft.getInstance();

    /** A key goes down for one tick on the client; the payloads the client sent to the server meanwhile. */
    private static List<String> press(char key) {
        // Drains earlier records so the result holds only what this press caused.
        Recorder.drain();
        // Letters map onto consecutive GLFW codes, so 'Z' becomes GLFW_KEY_A + 25. Only 'A' to 'Z'
        // give valid codes.
        int code = GLFW.GLFW_KEY_A + (key - 'A');
        MC.standin$keyPress(code);
        TestHost.tick(1);
        MC.standin$keyRelease(code);
        return sent();
    }

    private static List<String> sent() {
        // Keeps lines ending in " -> server from Dev" and takes the text between the first colon
        // and " -> ". For example, "cobblemon_synchro_machine:use_move -> server from Dev" gives
        // "use_move".
        return Recorder.drain().stream().filter(l -> l.endsWith(" -> server from Dev"))
                .map(l -> l.substring(l.indexOf(':') + 1, l.indexOf(" -> "))).toList();
    }

    @BeforeEach
    @AfterEach
    void reset() {
        ServerPlayer dev = TestHost.host().player;
        SynchroAttachments.setSavedTeam(dev, new CompoundTag());
        SynchroAttachments.clearMorphData(dev);
        SynchroPackets.broadcastMorphData(dev, new CompoundTag());
        dev.getInventory().clearContent();
        MC.setScreen(null);
        TestHost.tick(3);
        // consumeClick reports and removes one queued click at a time, so looping until it returns
        // false empties each mapping.
        SynchroKeybinds.ALL.forEach(k -> { while (k.consumeClick()) { } });
        // The HUD flag is static and H flips it, so it is set back here.
        SynchroHudRenderer.visible = true;
    }

    @Test
    void eachDefaultKeyOfAMorphedPlayerSendsItsPayloadOrOpensItsScreen() {
        ServerPlayer dev = TestHost.host().player;
        dev.getInventory().add(new ItemStack(CobblemonSynchroMachine.SYNCHRO_MACHINE.get()));
        SynchroPackets.broadcastMorphData(dev, TestHost.morph(dev, TestHost.pokemon("pikachu level=10")));
        TestHost.tick(3);

        assertEquals(List.of("use_move"), press('Z'));
        TestHost.tick(2);
        // Reads the server-side morph after two ticks. The first move's PP of 19 shows the server
        // spent one use.
        CompoundTag move = SynchroAttachments.getMorphData(dev).getList("MoveSet", 10).getCompound(0);
        assertEquals(19, move.getInt("MovePP"));                      // the server used move 1
        for (char k : "XCV".toCharArray()) assertEquals(List.of("use_move"), press(k));
        assertEquals(List.of("set_cosmetic"), press('U'));
        // H is handled on the client alone: nothing is sent and only the HUD flag flips.
        assertEquals(List.of(), press('H'));
        assertFalse(SynchroHudRenderer.visible);
        MC.standin$keyPress(GLFW.GLFW_KEY_J);                          // held: the wheel opens
        TestHost.tick(1);
        assertInstanceOf(SynchroEmoteWheelScreen.class, MC.screen);
        MC.standin$keyRelease(GLFW.GLFW_KEY_J);                        // released over nothing: closes, sends nothing
        assertNull(MC.screen);
        assertEquals(List.of(), sent());
        // G sends open_menu, and the info screen appears only after the server's reply arrives,
        // hence the extra ticks.
        assertEquals(List.of("open_menu"), press('G'));
        TestHost.tick(3);
        assertInstanceOf(SynchroInfoScreen.class, MC.screen);
        MC.setScreen(null);
        // B turns the morph off on both server and client. A second B brings back the same Pikachu
        // on the client.
        assertEquals(List.of("toggle_morph"), press('B'));
        TestHost.tick(3);
        assertTrue(SynchroAttachments.getMorphData(dev).isEmpty());   // morph toggled off on both sides
        assertTrue(SynchroAttachments.getMorphData(MC.player).isEmpty());
        assertEquals(List.of("toggle_morph"), press('B'));
        TestHost.tick(3);
        assertEquals("cobblemon:pikachu", SynchroAttachments.getMorphData(MC.player).getString("Species"));
        assertEquals(List.of("transform_keybind"), press('Y'));
        assertEquals(List.of("detransform"), press('K'));
        TestHost.tick(3);
        // After K the server clears the morph and posts the return-to-human message.
        assertTrue(SynchroAttachments.getMorphData(dev).isEmpty());   // a Pikachu cannot transform: back to human form
        assertTrue(TestHost.chat(dev).contains("Returned to human form. Press Toggle Morph to become your Pokémon again."));
    }

    @Test
    void withoutAMorphOrWithAScreenOpenTheMorphKeysDoNothing() {
        // Without a morph, the move, cosmetic, transform, detransform and wheel keys send nothing
        // and open nothing, while G and B still reach the server.
        for (char k : "ZXCVUYKJ".toCharArray()) assertEquals(List.of(), press(k));
        assertNull(MC.screen);
        assertEquals(List.of("open_menu"), press('G'));
        assertEquals(List.of("toggle_morph"), press('B'));
        // Called mid-test to clear what G and B did before the second case begins.
        reset();

        ServerPlayer dev = TestHost.host().player;
        SynchroPackets.broadcastMorphData(dev, TestHost.morph(dev, TestHost.pokemon("pikachu")));
        TestHost.tick(3);
        MC.setScreen(new PauseScreen(true));
        // Presses every mapping by name at once while a pause screen is open. None sends a
        // payload, and the pause screen stays.
        for (KeyMapping k : SynchroKeybinds.ALL) KeyMapping.standin$press(k.getName());
        TestHost.tick(1);
        assertEquals(List.of(), sent());
        assertInstanceOf(PauseScreen.class, MC.screen);
    }
}
