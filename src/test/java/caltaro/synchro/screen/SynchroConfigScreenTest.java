/*
 * Tests the config screen reached from the pause menu. The test changes a toggle, a numeric
 * stepper and a choice, then scrolls to the end of the list and presses Done. It checks the values
 * on the shared config object and in the JSON file written to the platform config folder. Rows are
 * found by parsing the rendered screen text for a label's y position and scrolling until it
 * appears. The original values are restored and saved again in finally.
 */
package caltaro.synchro.screen;

import static caltaro.synchro.screen.SynchroInfoScreenTest.click;
import static caltaro.synchro.screen.SynchroInfoScreenTest.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import caltaro.synchro.SynchroConfig;
import caltaro.synchro.TestHost;
import dev.architectury.platform.Platform;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import org.junit.jupiter.api.Test;

/** Job 36: the pause menu's button opens the config screen: toggles, steppers, choice, scrolling; Done saves. */
class SynchroConfigScreenTest {
    private static final Minecraft MC = Minecraft.getInstance();

    /** Scrolls the list down until the row shows; the y of its label. */
    private static int row(String label) {
        // Gives up after 60 scroll steps if the label never shows, ending in the AssertionError
        // below.
        for (int i = 0; i < 60; i++) {
            // The label is quoted so characters such as '.' or 'x' match literally. Group 1
            // captures the label's y coordinate.
            Matcher m = Pattern.compile("text \"" + Pattern.quote(label) + "\" at \\d+,(\\d+)").matcher(screen());
            if (m.find()) return Integer.parseInt(m.group(1));
            // One scroll step down at the centre of the list.
            MC.standin$scroll(213, 100, -1);
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    void togglesSteppersAndChoiceChangeTheConfigAndDoneSavesIt() throws Exception {
        TestHost.host();
        SynchroConfig c = SynchroConfig.get();
        // The original values are kept so finally can restore them and rewrite the file.
        boolean ownership = c.requireOwnership;
        float damage = c.moveDamageMultiplier;
        String eyes = c.morphEyeHeightMode;
        try {
            c.requireOwnership = false;
            c.moveDamageMultiplier = 3f;
            c.morphEyeHeightMode = "species";
            MC.setScreen(new PauseScreen(true));
            click(413, 14, 0);                                        // the Synchro icon, top right
            assertInstanceOf(SynchroConfigScreen.class, MC.screen);
            // The counter shows the first ten of 54 rows.
            assertTrue(screen().contains("text \"1–10 / 54\""));

            // Clicks are placed 3 pixels below a row's label y to land on that row's control.
            click(330, row("Require ownership") + 3, 0);
            assertTrue(c.requireOwnership);
            assertTrue(screen().contains("text \"ON\""));
            int y = row("Move damage x");
            click(343, y + 3, 0);
            click(275, y + 3, 0);
            click(275, y + 3, 0);
            // The three stepper clicks take the multiplier from 3 to 2.75.
            assertEquals(2.75f, c.moveDamageMultiplier);
            assertTrue(screen().contains("text \"2.75\""));
            click(306, row("Eye-height mode") + 3, 0);
            assertEquals("player", c.morphEyeHeightMode);
            // Sixty steps are more than the list needs, so it must clamp at the last page.
            for (int i = 0; i < 60; i++) MC.standin$scroll(213, 100, -1);
            assertTrue(screen().contains("text \"45–54 / 54\""));     // scrolling stops at the end

            click(213, 213, 0);                                       // Done
            assertInstanceOf(PauseScreen.class, MC.screen);
            // Done writes the config as JSON to cobblemon_synchro_machine.json; only the three
            // changed keys are checked.
            String saved = Files.readString(Platform.getConfigFolder().resolve("cobblemon_synchro_machine.json"));
            assertTrue(saved.contains("\"requireOwnership\": true") && saved.contains("\"moveDamageMultiplier\": 2.75")
                    && saved.contains("\"morphEyeHeightMode\": \"player\""), saved);
        } finally {
            MC.setScreen(null);
            c.requireOwnership = ownership;
            c.moveDamageMultiplier = damage;
            c.morphEyeHeightMode = eyes;
            // Saving after the restore puts the file back to the original values.
            SynchroConfig.save();
        }
    }
}
