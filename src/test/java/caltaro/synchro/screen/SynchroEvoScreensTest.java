/*
 * Tests the client evolution flow. The team screen's evolve button opens a confirm screen, or a
 * picker for species with several evolutions. Pressing Yes sends the evolve payload, after which
 * the server changes the morph species and posts a chat line. Using an evolution item while
 * morphed opens the same confirm screen first, and the item is consumed only after Yes. Clicks go
 * to fixed coordinates, and results are read from the rendered text and the player's morph data.
 */
package caltaro.synchro.screen;

import static caltaro.synchro.screen.SynchroInfoScreenTest.click;
import static caltaro.synchro.screen.SynchroInfoScreenTest.openTeam;
import static caltaro.synchro.screen.SynchroInfoScreenTest.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.TestHost;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 33: the evolve button, the branching picker and the confirm screen, ending in the evolve payload. */
class SynchroEvoScreensTest {
    private static final Minecraft MC = Minecraft.getInstance();

    /**
     * Looks the item up in the registry by its namespaced id.
     */
    private static Item item(String id) { return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)); }

    private static String species(ServerPlayer dev) { return SynchroAttachments.getMorphData(dev).getString("Species"); }

    @AfterEach
    void reset() { TestHost.resetDev(); }

    @Test
    void theEvolveButtonAsksForConfirmationAndYesEvolves() {
        ServerPlayer dev = openTeam("charmander level=16");
        // With one possible evolution, the team screen shows its target next to the arrow.
        assertTrue(screen().contains("text \"→ Charmeleon\""));
        // The evolve button; it only opens the confirm screen and sends nothing yet.
        click(87, 192, 0);
        assertInstanceOf(SynchroEvoConfirmScreen.class, MC.screen);
        assertTrue(screen().matches("(?s).*\"✦ EVOLUTION ✦\".*\"Evolve Charmander into\".*\"Charmeleon\\?\".*\"✓ Yes, evolve!\".*\"✗ No\".*"));
        // The Yes button sends the evolve payload, and click() then ticks so the server applies
        // it.
        assertEquals(List.of("evolve"), click(176, 137, 0));
        assertEquals("cobblemon:charmeleon", species(dev));
        assertTrue(TestHost.chat(dev).contains("✦ Charmander evolved into Charmeleon! ✦"));
    }

    @Test
    void branchingEvolutionsOpenThePickerAndNoCancels() {
        ServerPlayer dev = TestHost.host().player;
        // With a water and a fire stone held, the picker lists Vaporeon and Flareon together with
        // their stones.
        dev.getInventory().add(new ItemStack(item("cobblemon:water_stone")));
        dev.getInventory().add(new ItemStack(item("cobblemon:fire_stone")));
        openTeam("eevee level=10");
        click(87, 192, 0);
        assertInstanceOf(SynchroEvoPickerScreen.class, MC.screen);
        assertTrue(screen().matches("(?s).*\"Evolve Eevee into…\".*\"Vaporeon \\(Water Stone\\)\".*\"Flareon \\(Fire Stone\\)\".*"), screen());
        // Picking Flareon opens the confirmation without sending a payload.
        assertEquals(List.of(), click(203, 131, 0));
        assertTrue(screen().contains("text \"Flareon?\""));
        assertEquals(List.of(), click(250, 137, 0));                 // No
        assertNull(MC.screen);
        assertEquals("cobblemon:eevee", species(dev));
    }

    @Test
    void usingAnEvolutionItemWhileMorphedAsksFirstThenConsumesIt() {
        ServerPlayer dev = openTeam("pikachu level=10");
        MC.setScreen(null);
        // Clears the machine and everything else from the inventory, so the final count sees only
        // the stone.
        dev.getInventory().clearContent();
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item("cobblemon:thunder_stone")));
        // Using the held stone makes the server reply with a confirm request instead of evolving
        // at once.
        TestHost.use(dev);
        TestHost.tick(3);
        assertInstanceOf(SynchroEvoConfirmScreen.class, MC.screen);   // evo_item_confirm
        assertTrue(screen().contains("text \"Raichu?\""));
        assertEquals(List.of("evolve"), click(176, 137, 0));
        assertEquals("cobblemon:raichu", species(dev));
        // The stone is used up only once the player confirms.
        assertEquals(0, dev.getInventory().countItem(item("cobblemon:thunder_stone")));
    }
}
