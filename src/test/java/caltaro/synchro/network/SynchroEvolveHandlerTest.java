/*
 * Checks the evolve payload against a morph. Each call to evolve morphs the player into a new
 * Pokémon, sends one evolution id and returns the species then in the morph. Level, item and trade
 * evolutions are accepted, and for item evolutions one item is taken from the inventory. Requests
 * whose level, item or species do not fit leave the species unchanged.
 */
package caltaro.synchro.network;

import static caltaro.synchro.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import caltaro.synchro.SynchroAttachments;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 12: the evolve payload applies level, item and trade evolutions to the morph. */
class SynchroEvolveHandlerTest {

    /**
     * Looks up a registry item by id; the heal tests reuse it.
     */
    static Item item(String id) { return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)); }

    private static String evolve(ServerPlayer p, String props, String evolutionId) {
        morph(p, pokemon(props));
        send(p, new SynchroEvolvePayload(evolutionId));
        return SynchroAttachments.getMorphData(p).getString("Species");
    }

    @Test
    void levelItemAndTradeEvolutionsChangeTheMorphAndUseTheItem() {
        ServerPlayer p = player();
        payloadsTo(p);
        assertEquals("cobblemon:charmeleon", evolve(p, "charmander level=16", "charmander_charmeleon"));
        assertEquals("✦ Charmander evolved into Charmeleon! ✦", chat(p).get(chat(p).size() - 1));
        // The evolution is also written into slot 0 of the saved team, and the morph is synced to
        // the player.
        assertEquals("cobblemon:charmeleon", SynchroAttachments.getSlot(SynchroAttachments.getSavedTeam(p), 0).getString("Species"));
        assertTrue(payloadsTo(p).contains("cobblemon_synchro_machine:sync_morph"));

        p.getInventory().add(new ItemStack(item("cobblemon:water_stone"), 2));
        assertEquals("cobblemon:vaporeon", evolve(p, "eevee level=5", "eevee_vaporeon"));
        // Two water stones were given and one is left, so an item evolution uses up exactly one.
        assertEquals(1, p.getInventory().countItem(item("cobblemon:water_stone")));

        p.getInventory().add(new ItemStack(item("cobblemon:metal_coat")));
        assertEquals("cobblemon:steelix", evolve(p, "onix level=30", "onix_steelix"));
        // The metal coat is used up by the Onix-to-Steelix trade evolution, while Machoke evolves
        // into Machamp with no item at all.
        assertEquals(0, p.getInventory().countItem(item("cobblemon:metal_coat")));
        assertEquals("cobblemon:machamp", evolve(p, "machoke level=30", "machoke_machamp"));
    }

    @Test
    void evolutionsWhoseRequirementsFailAreRefused() {
        ServerPlayer p = player();
        assertEquals("cobblemon:charmander", evolve(p, "charmander level=15", "charmander_charmeleon"));
        // An evolution id that does not start from the morph's species is refused even at a high
        // level.
        assertEquals("cobblemon:charmander", evolve(p, "charmander level=40", "charmander_charizard"));
        // This is a new player with no metal coat, so the Onix evolution is refused.
        assertEquals("cobblemon:onix", evolve(p, "onix level=30", "onix_steelix"));
        int lines = chat(p).size();
        assertEquals("cobblemon:eevee", evolve(p, "eevee level=5", "eevee_jolteon"));
        // Only the missing-item refusal is checked for its chat text: exactly one line, counted
        // from just before the request.
        assertEquals(List.of("The required item is no longer in your inventory."), chat(p).subList(lines, chat(p).size()));
    }
}
