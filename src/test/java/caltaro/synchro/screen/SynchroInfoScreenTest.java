/*
 * Tests the team screen and supplies helpers that the other screen tests import. openTeam writes a
 * team into the dev player's saved data, morphs the player into slot 0, presses G and waits for
 * the server's team_screen reply. screen() renders the open screen as text lines. click() and
 * sent() return the short ids of payloads the client sent, then tick so the server has handled
 * them before the caller checks state. The tests cover the tabs, the heal and remove menu, slot
 * selection, the move picker and bonding into a full team.
 */
package caltaro.synchro.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import caltaro.synchro.CobblemonSynchroMachine;
import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.TestHost;
import caltaro.synchro.network.SynchroPackets;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Recorder;

/** Job 32: the team screen (team_screen / choose_replace): tabs, party grid, heal/remove menu, move picker. */
class SynchroInfoScreenTest {
    private static final Minecraft MC = Minecraft.getInstance();

    /** Dev holds a machine and this team (slot 0 active and morphed), then presses G; the server's team_screen opens it. */
    static ServerPlayer openTeam(String... species) {
        ServerPlayer dev = TestHost.host().player;
        MC.setScreen(null);
        // Gives the player a synchro machine before G is pressed.
        dev.getInventory().add(new ItemStack(CobblemonSynchroMachine.SYNCHRO_MACHINE.get()));
        CompoundTag team = new CompoundTag();
        // Species are stored in argument order, starting at slot 0.
        for (int i = 0; i < species.length; i++)
            SynchroAttachments.setSlot(team, i, TestHost.pokemon(species[i]).saveToNBT(dev.level().registryAccess(), new CompoundTag()));
        team.putInt("active", 0);
        SynchroAttachments.setSavedTeam(dev, team);
        // The morph gets its own copy, so later edits to one tag do not change the other.
        SynchroAttachments.setMorphData(dev, SynchroAttachments.getSlot(team, 0).copy());
        // Broadcasting lets the client know the morph before the screen opens.
        SynchroPackets.broadcastMorphData(dev, SynchroAttachments.getMorphData(dev));
        // G is held for one tick and released, then three more ticks let the server's team_screen
        // payload arrive.
        MC.standin$keyPress(GLFW.GLFW_KEY_G);
        TestHost.tick(1);
        MC.standin$keyRelease(GLFW.GLFW_KEY_G);
        TestHost.tick(3);
        assertInstanceOf(SynchroInfoScreen.class, MC.screen);
        // Drains the records so later sent() calls see only payloads caused by the test.
        Recorder.drain();
        return dev;
    }

    /**
     * Renders with the mouse at 0,0 and joins the recorded draw lines.
     */
    static String screen() { return String.join("\n", MC.standin$renderScreen(0, 0)); }

    /** Clicks; the payloads the client sent meanwhile (the server gets them on the next ticks). */
    static List<String> click(int x, int y, int button) {
        MC.standin$click(x, y, button);
        return sent();
    }

    /** The payloads the client sent since the last look; then the server and client get three ticks. */
    static List<String> sent() {
        // Keeps lines sent by Dev to the server and cuts out the text between the first ':' and "
        // -> ". For example, "payload cobblemon_synchro_machine:emote -> server from Dev" becomes
        // "emote".
        List<String> sent = Recorder.drain().stream().filter(l -> l.endsWith(" -> server from Dev"))
                .map(l -> l.substring(l.indexOf(':') + 1, l.indexOf(" -> "))).toList();
        // The ticks come after the drain, so the server has handled these payloads by the time the
        // caller inspects its state.
        TestHost.tick(3);
        return sent;
    }

    /**
     * Returns null for an empty slot, as the remove test asserts.
     */
    static CompoundTag slot(ServerPlayer dev, int i) { return SynchroAttachments.getSlot(SynchroAttachments.getSavedTeam(dev), i); }

    @AfterEach
    void reset() {
        TestHost.resetDev();
    }

    @Test
    void theTabsShowMovesInfoAndTheFourStatsPages() {
        openTeam("charmander level=12");
        assertTrue(screen().contains("text \"Click a move to swap it\""));
        // Switches to the info tab.
        click(148, 47, 0);
        assertTrue(screen().matches("(?s).*\"Dex No.\".*\"0004\".*\"Species\".*\"Charmander\".*\"Nature\".*\"Ability\".*"));
        // The info tab has no move rows, so clicks where moves were send nothing.
        assertEquals(List.of(), click(150, 75, 0));                         // no move rows on this tab
        assertEquals(List.of(), click(160, 85, 0));
        // Switches to the stats tab; its three page buttons sit 31 pixels apart at x 175, 206 and
        // 237.
        click(236, 47, 0);
        assertTrue(screen().matches("(?s).*\"Stats\".*\"IVs\".*\"EVs\".*\"Other\".*\"HP\".*\"Sp.Atk\".*"));
        String[] pages = {"HP IV", "HP EV", "Friendship"};
        for (int i = 0; i < 3; i++) {
            click(175 + 31 * i, 190, 0);
            assertTrue(screen().contains("text \"" + pages[i] + "\""), pages[i]);
        }
    }

    @Test
    void partySlotsSelectHealAndRemoveAfterConfirming() {
        ServerPlayer dev = openTeam("charmander level=12", "pikachu level=10");
        dev.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("cobblemon:potion")), 2));
        // Lowers the Health in slot 1's team tag so that healing it shows a rise.
        slot(dev, 1).putInt("Health", 5);

        assertEquals(List.of(), click(340, 80, 1));                       // right-click: Heal / Remove
        assertTrue(screen().matches("(?s).*\"Heal\".*\"Remove\".*"));
        // Choosing Heal opens the item list with the Potion count.
        assertEquals(List.of(), click(350, 88, 0));
        assertTrue(screen().matches("(?s).*\"Heal with…\".*\"Potion\".*\"x2\".*"));
        // The potion sends heal_action, raising the slot's health and leaving one of the two
        // potions.
        assertEquals(List.of("heal_action"), click(330, 100, 0));
        assertTrue(slot(dev, 1).getInt("Health") > 5);
        assertEquals(1, dev.getInventory().countItem(BuiltInRegistries.ITEM.get(ResourceLocation.parse("cobblemon:potion"))));

        assertEquals(List.of("slot_action"), click(340, 80, 0));          // select slot 2: the server morphs and re-sends the team
        // The morph is read on the client player, so this also checks that the switch was synced
        // back.
        assertEquals("cobblemon:pikachu", SynchroAttachments.getMorphData(MC.player).getString("Species"));
        assertInstanceOf(SynchroInfoScreen.class, MC.screen);

        click(340, 80, 1);
        click(350, 101, 0);                                                // Remove: asks first
        assertTrue(screen().contains("text \"Pikachu?\""));
        assertEquals(List.of(), click(355, 90, 0));                        // ✗ keeps it
        assertFalse(screen().contains("text \"Pikachu?\""));
        click(340, 80, 1);
        click(350, 101, 0);
        assertEquals(List.of("slot_action"), click(330, 90, 0));          // ✓ releases it
        assertNull(slot(dev, 1));
        // Releasing the active slot also clears the morph.
        assertTrue(SynchroAttachments.getMorphData(dev).isEmpty());
    }

    @Test
    void thePickerSwapsAMoveForOneTheMorphCanLearn() {
        ServerPlayer dev = openTeam("charmander level=20");
        // Clicking the first move row opens the replacement picker.
        click(150, 75, 0);
        String picker = screen();
        assertTrue(picker.contains("text \"Replace: "), picker);
        click(150, 100, 0);                                                 // outside the rows: closes the picker
        assertFalse(screen().contains("text \"Replace: "));
        click(150, 75, 0);
        // Captures the label drawn at 152,81, which is the first candidate move.
        Matcher first = Pattern.compile("text \"([^\"]+)\" at 152,81 ").matcher(screen());
        assertTrue(first.find());
        // A click inside that label sends swap_move.
        assertEquals(List.of("swap_move"), click(160, 85, 0));
        // List type 10 is the NBT compound tag. The first entry of MoveSet is the replaced move's
        // slot.
        String learned = SynchroAttachments.getMorphData(dev).getList("MoveSet", 10).getCompound(0).getString("MoveName");
        // Compares display names, because the picker shows names and not move ids.
        assertEquals(first.group(1), Moves.getByName(learned).getDisplayName().getString());
    }

    @Test
    void aFullTeamBondsTheNewPokemonIntoTheSlotClicked() {
        // Six species fill every slot, so a new bond has to replace one.
        ServerPlayer dev = openTeam("pikachu", "eevee", "pidgey", "machop", "geodude", "gastly");
        MC.setScreen(null);
        PokemonEntity wild = new PokemonEntity(dev.level(), TestHost.pokemon("squirtle level=7"));
        // Using the held item on the wild Squirtle with a full team makes the server open the
        // choose_replace screen.
        dev.getMainHandItem().interactLivingEntity(dev, wild, InteractionHand.MAIN_HAND);
        TestHost.tick(3);
        assertTrue(screen().contains("text \"Replace?\""));
        assertTrue(MC.screen.standin$describe().get(1).contains("model Squirtle"));  // the portrait shows the newcomer
        // The clicked row is the third slot, index 2. The new Pokémon is stored there and becomes
        // the morph.
        assertEquals(List.of("slot_action"), click(300, 115, 0));          // slot 3
        assertEquals("cobblemon:squirtle", slot(dev, 2).getString("Species"));
        assertEquals("cobblemon:squirtle", SynchroAttachments.getMorphData(dev).getString("Species"));
    }
}
