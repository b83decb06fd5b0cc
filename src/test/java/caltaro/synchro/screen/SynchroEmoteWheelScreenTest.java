/*
 * Tests the emote wheel on the client. Pressing J opens the wheel. Releasing J while the mouse
 * rests on an option sends an emote payload, and clicking an option sends an emote or quirk
 * payload. The server then stores the emote in the morph data, and the next rendered frames show
 * the pose or animation. Option positions are parsed from the rendered screen text. World frames
 * are drawn in third person so the morph itself is recorded. Escape closes the wheel without
 * sending anything.
 */
package caltaro.synchro.screen;

import static caltaro.synchro.screen.SynchroInfoScreenTest.click;
import static caltaro.synchro.screen.SynchroInfoScreenTest.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.TestHost;
import caltaro.synchro.network.SynchroPackets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Recorder;

/** Job 34: the emote wheel (key J) sends emote or quirk; the morph then plays it. */
class SynchroEmoteWheelScreenTest {
    private static final Minecraft MC = Minecraft.getInstance();

    /** J goes down: the wheel opens. */
    private static void openWheel() {
        MC.standin$keyPress(GLFW.GLFW_KEY_J);
        // One tick lets the key press be handled before the wheel is checked.
        TestHost.tick(1);
        assertInstanceOf(SynchroEmoteWheelScreen.class, MC.screen);
    }

    /** Where the wheel draws an option's label. */
    private static int[] at(String label) {
        Matcher m = Pattern.compile("text \"" + Pattern.quote(label) + "\" at (\\d+),(\\d+)").matcher(screen());
        assertTrue(m.find(), label);
        // Offsets of 8 and 4 move the point from the label's top-left corner into the label.
        return new int[] {Integer.parseInt(m.group(1)) + 8, Integer.parseInt(m.group(2)) + 4};
    }

    /** Two world frames in third person: the morph is drawn and takes its pose. */
    private static String frames() {
        // Third person is needed for the player's own morph to be drawn and its pose recorded.
        MC.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // Drains earlier records so the result holds only these two frames.
        Recorder.drain();
        MC.standin$renderWorld(1f);
        MC.standin$renderWorld(1f);
        return String.join("\n", Recorder.drain());
    }

    @AfterEach
    void reset() {
        // J is released after every test so the next press opens a fresh wheel.
        MC.standin$keyRelease(GLFW.GLFW_KEY_J);
        TestHost.resetDev();
    }

    @Test
    void releasingJOverAnOptionSendsItsEmoteOrQuirkAndEscapeCancels() {
        ServerPlayer dev = TestHost.host().player;
        MC.setScreen(null);
        // The morph is set on the server and broadcast; three ticks let it reach the client, and a
        // first render draws it before the wheel opens.
        SynchroPackets.broadcastMorphData(dev, TestHost.morph(dev, TestHost.pokemon("pikachu")));
        TestHost.tick(3);
        frames();

        openWheel();
        int[] sleep = at("Sleep");
        // Rendering with the mouse at Sleep marks it as the hovered option, which the J release
        // below then sends.
        MC.standin$renderScreen(sleep[0], sleep[1]);                 // the mouse rests on Sleep
        Recorder.drain();
        MC.standin$keyRelease(GLFW.GLFW_KEY_J);
        assertNull(MC.screen);
        assertTrue(Recorder.drain().contains("payload cobblemon_synchro_machine:emote -> server from Dev"));
        TestHost.tick(3);
        // Three ticks after the release, the server has stored the emote as "SLEEP".
        assertEquals("SLEEP", SynchroAttachments.getMorphData(dev).getString("emote"));
        assertTrue(frames().contains("pose Pikachu -> sleep"));

        openWheel();
        // While the sleep emote plays, the wheel offers no quirk entries.
        assertFalse(screen().contains("\"Quirk 1\""));               // the sleep pose has no quirks
        int[] stop = at("Stop Emote");
        // Stop Emote sends an emote payload that removes the "emote" key from the morph data.
        assertEquals(List.of("emote"), click(stop[0], stop[1], 0));
        assertFalse(SynchroAttachments.getMorphData(dev).contains("emote"));
        assertTrue(frames().contains("pose Pikachu -> standing"));

        openWheel();
        int[] quirk = at("Quirk 1");
        assertEquals(List.of("quirk"), click(quirk[0], quirk[1], 0));
        // A quirk sends its own payload and plays a one-off animation on the morph.
        assertTrue(String.join("\n", Recorder.drain()).contains("animation Pikachu plays animation.pikachu.blink"));

        openWheel();
        MC.standin$keyPress(GLFW.GLFW_KEY_ESCAPE);
        assertNull(MC.screen);
        // After Escape closes the wheel, a click sends nothing.
        assertEquals(List.of(), click(0, 0, 0));
    }
}
