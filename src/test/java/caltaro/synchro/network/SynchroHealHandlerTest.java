/*
 * Checks the heal action payload on a saved team. team() builds a morph in slot 0, a hurt Eevee in
 * slot 1, a fainted Charmander in slot 2, one potion and one revive. slot reads a saved slot back
 * as a Pokemon. A potion on the morph heals the player and both copies of the Pokémon, and a
 * revive brings the fainted slot to half health. Wrong, missing or needless requests change no
 * health and use no items.
 */
package caltaro.synchro.network;

import static caltaro.synchro.TestHost.*;
import static caltaro.synchro.network.SynchroEvolveHandlerTest.item;
import static org.junit.jupiter.api.Assertions.*;

import caltaro.synchro.SynchroAttachments;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 14: healing or reviving a team slot with potions and revives from the inventory. */
class SynchroHealHandlerTest {

    /** Morphed into pikachu (slot 0); eevee at 10 HP in slot 1, a fainted charmander in slot 2; a potion and a revive. */
    private static ServerPlayer team() {
        ServerPlayer p = player();
        morph(p, pokemon("pikachu level=12"));
        CompoundTag team = SynchroAttachments.getSavedTeam(p);
        // Slot 1 gets 10 HP and slot 2 gets 0 HP, which is the fainted case.
        int[] hp = {10, 0};
        String[] species = {"eevee", "charmander"};
        for (int i = 0; i < 2; i++) {
            Pokemon mon = pokemon(species[i] + " level=10");
            mon.setCurrentHealth(hp[i]);
            SynchroAttachments.setSlot(team, i + 1, mon.saveToNBT(p.level().registryAccess(), new CompoundTag()));
        }
        SynchroAttachments.setSavedTeam(p, team);
        p.getInventory().add(new ItemStack(item("cobblemon:potion")));
        p.getInventory().add(new ItemStack(item("cobblemon:revive")));
        tick(5);
        return p;
    }

    private static Pokemon slot(ServerPlayer p, int i) {
        // Reads from the saved team rather than the morph, so slot 0 shows the copy kept in the
        // team.
        return Pokemon.Companion.loadFromNBT(p.level().registryAccess(), SynchroAttachments.getSlot(SynchroAttachments.getSavedTeam(p), i));
    }

    @Test
    void aPotionHealsTheMorphAndTheRevivesAFaintedSlot() {
        ServerPlayer p = team();
        p.setHealth(p.getMaxHealth() / 2);
        send(p, new SynchroHealActionPayload(0, "cobblemon:potion")); // 50% of ~32 HP, +20
        // The potion on the morph's slot also heals the player: from half health back to full.
        assertEquals(p.getMaxHealth(), p.getHealth());
        int max = slot(p, 0).getMaxHealth();
        assertEquals(max, slot(p, 0).getCurrentHealth());
        // The slot 0 copy and the morph data are both at full health, so the heal is written to
        // both copies.
        assertEquals(max, Pokemon.Companion.loadFromNBT(p.level().registryAccess(), SynchroAttachments.getMorphData(p)).getCurrentHealth());
        assertEquals("Pikachu was healed!", chat(p).get(chat(p).size() - 1));
        assertEquals(0, p.getInventory().countItem(item("cobblemon:potion")));

        payloadsTo(p);
        send(p, new SynchroHealActionPayload(2, "cobblemon:revive"));
        // A revive restores half of max HP, rounded up: a max of 31 gives (31 + 1) / 2 = 16.
        assertEquals((slot(p, 2).getMaxHealth() + 1) / 2, slot(p, 2).getCurrentHealth());
        assertEquals("Charmander was revived!", chat(p).get(chat(p).size() - 1));
        assertEquals(0, p.getInventory().countItem(item("cobblemon:revive")));
        // After a revive, the team screen is sent to the player again.
        assertTrue(payloadsTo(p).contains("cobblemon_synchro_machine:team_screen"));
    }

    @Test
    void wrongItemsMissingItemsAndNeedlessHealsAreRefused() {
        ServerPlayer p = team();
        int lines = chat(p).size();
        send(p, new SynchroHealActionPayload(1, "cobblemon:super_potion"));
        // A potion on the fainted Charmander is refused with a hint to use a Revive.
        send(p, new SynchroHealActionPayload(2, "cobblemon:potion"));
        send(p, new SynchroHealActionPayload(1, "cobblemon:revive"));
        send(p, new SynchroHealActionPayload(0, "cobblemon:potion")); // the morph is at full health
        // Slots 4 and 6 give no chat line: only four messages are expected for these six requests.
        send(p, new SynchroHealActionPayload(4, "cobblemon:potion")); // empty slot
        send(p, new SynchroHealActionPayload(6, "cobblemon:potion"));
        assertEquals(List.of("You don't have that item.", "Charmander has fainted — use a Revive.", "Eevee hasn't fainted.",
                "Pikachu is already at full health."), chat(p).subList(lines, chat(p).size()));
        assertEquals(1, p.getInventory().countItem(item("cobblemon:potion")));
        assertEquals(1, p.getInventory().countItem(item("cobblemon:revive")));
        // Eevee stays at 10 HP, and both items are still in the inventory, so none of the refused
        // requests changed anything.
        assertEquals(10, slot(p, 1).getCurrentHealth());
    }
}
