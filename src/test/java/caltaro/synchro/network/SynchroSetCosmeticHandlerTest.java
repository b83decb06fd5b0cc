/*
 * Tests the set_cosmetic payload, which puts the held item on the morph as a cosmetic or, with an
 * empty hand, takes the worn one off and gives it back. After each send the test reads the chat
 * line, decodes the cosmetic from both the morph NBT and saved team slot 0, and counts pumpkins in
 * the inventory. A second test checks the refusals in order: not morphed, nothing to remove, an
 * invalid item, and an item that is valid for another species but not this one.
 */
package caltaro.synchro.network;

import static caltaro.synchro.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import caltaro.synchro.SynchroAttachments;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Job 16: key U equips the held cosmetic item on the morph, or (empty hand) hands it back. */
class SynchroSetCosmeticHandlerTest {

    /**
     * Uses the item's translated display name, so the expected chat text matches whatever the game
     * prints.
     */
    private static final String PUMPKIN = new ItemStack(Items.CARVED_PUMPKIN).getHoverName().getString();

    /**
     * Decodes a Pokémon from the given NBT just to read its cosmetic item.
     */
    private static ItemStack cosmetic(ServerPlayer p, CompoundTag nbt) {
        return Pokemon.Companion.loadFromNBT(p.level().registryAccess(), nbt).getCosmeticItem();
    }

    @Test
    void theHeldPumpkinIsEquippedThenTakenBack() {
        ServerPlayer p = player();
        morph(p, pokemon("pikachu"));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CARVED_PUMPKIN, 2));
        send(p, new SynchroSetCosmeticPayload());
        assertEquals("Equipped " + PUMPKIN + " on Pikachu!", chat(p).get(chat(p).size() - 1));
        assertTrue(cosmetic(p, SynchroAttachments.getMorphData(p)).is(Items.CARVED_PUMPKIN));
        // Equipping must update saved team slot 0 as well as the live morph.
        assertTrue(cosmetic(p, SynchroAttachments.getSlot(SynchroAttachments.getSavedTeam(p), 0)).is(Items.CARVED_PUMPKIN));
        // Equipping takes one of the two pumpkins from the hand.
        assertEquals(1, p.getMainHandItem().getCount());
        send(p, new SynchroSetCosmeticPayload()); // the one worn goes back to the inventory
        // With a pumpkin still in hand, sending again equips it and returns the one worn, so the
        // inventory still holds one pumpkin.
        assertEquals(1, p.getInventory().countItem(Items.CARVED_PUMPKIN));

        // Selects hotbar slot 8, which the test expects to be empty, to reach the removal branch.
        p.getInventory().selected = 8; // an empty hand
        send(p, new SynchroSetCosmeticPayload());
        assertEquals("Removed " + PUMPKIN + " from Pikachu.", chat(p).get(chat(p).size() - 1));
        assertTrue(cosmetic(p, SynchroAttachments.getMorphData(p)).isEmpty());
        // Removing returns the worn pumpkin, bringing the inventory to two.
        assertEquals(2, p.getInventory().countItem(Items.CARVED_PUMPKIN));
    }

    @Test
    void invalidItemsSpeciesAndStatesAreRefused() {
        ServerPlayer p = player();
        // The first send happens before any morph and should be refused as not morphed.
        send(p, new SynchroSetCosmeticPayload());
        morph(p, pokemon("pikachu"));
        send(p, new SynchroSetCosmeticPayload());
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.APPLE));
        send(p, new SynchroSetCosmeticPayload());
        morph(p, pokemon("machop"));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CARVED_PUMPKIN));
        send(p, new SynchroSetCosmeticPayload());
        String apple = new ItemStack(Items.APPLE).getHoverName().getString();
        List<String> chat = chat(p);
        // Only the last four chat lines are compared, in the order of the sends above.
        assertEquals(List.of("You must be morphed to change cosmetics.", "Pikachu has no cosmetic equipped.",
                apple + " is not a valid cosmetic for Pikachu.", PUMPKIN + " is not a valid cosmetic for Machop."),
                chat.subList(chat.size() - 4, chat.size()));
        // The refused pumpkin stays in the hand at a count of one.
        assertEquals(1, p.getMainHandItem().getCount());
    }
}
