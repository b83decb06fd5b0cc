/*
 * Tests using a Cobblemon item on air while morphed, which goes through the RIGHT_CLICK_ITEM path.
 * Each test builds a morphed player holding an item, fires one use through TestHost, then decodes
 * the morph NBT again to check its stats, the chat lines and what is left in the hand. The rare
 * candy test also reads the saved team's first slot, so the change has to reach both the live
 * morph and the saved team.
 */
package caltaro.synchro.network;

import static caltaro.synchro.TestHost.chat;
import static caltaro.synchro.TestHost.use;
import static org.junit.jupiter.api.Assertions.*;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.TestHost;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 13: Cobblemon items used on air while morphed feed the morph through RIGHT_CLICK_ITEM. */
class SynchroItemUseHandlerTest {

    /**
     * Builds a fresh player morphed from the property string and puts count of the item, looked up
     * by id in the item registry, in the main hand.
     */
    private static ServerPlayer holding(String props, String item, int count) {
        ServerPlayer p = TestHost.player();
        TestHost.morph(p, TestHost.pokemon(props));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(item)), count));
        return p;
    }

    /**
     * Decodes the morph NBT stored on the player each time it is called, so every assertion sees
     * the latest stored state and not a stale object.
     */
    private static Pokemon morph(ServerPlayer p) {
        return Pokemon.Companion.loadFromNBT(p.level().registryAccess(), SynchroAttachments.getMorphData(p));
    }

    @Test
    void aRareCandyRaisesTheMorphALevelWithFriendshipAndTellsOfTheEvolutionNowOpen() {
        // Three candies go in: one use should take level 15 to 16, friendship 70 to 75, and leave
        // 2 in the hand.
        ServerPlayer p = holding("charmander level=15 friendship=70", "cobblemon:rare_candy", 3);
        use(p);
        Pokemon mon = morph(p);
        assertEquals(16, mon.getLevel());
        assertEquals(75, mon.getFriendship());
        assertTrue(chat(p).contains("✦ Charmander grew to level 16!"));
        assertTrue(chat(p).contains("✦ Charmander can evolve into Charmeleon! Open your Synchro Menu."));
        assertEquals(2, p.getMainHandItem().getCount());
        assertEquals(16, Pokemon.Companion.loadFromNBT(p.level().registryAccess(),
                SynchroAttachments.getSlot(SynchroAttachments.getSavedTeam(p), 0)).getLevel());
    }

    @Test
    void anEtherRestoresTheMostDepletedMove() {
        ServerPlayer p = holding("pikachu level=20 move_1=growl move_2=tackle", "cobblemon:ether", 1);
        // The morph is read, changed and written back with TestHost.morph, because editing the
        // decoded copy alone would not change the stored NBT.
        Pokemon mon = morph(p);
        mon.getMoveSet().get(0).setCurrentPp(30); // 30/40
        mon.getMoveSet().get(1).setCurrentPp(5);  // 5/35: the most depleted
        TestHost.morph(p, mon);
        use(p);
        assertEquals("Restored PP for Tackle.", chat(p).get(chat(p).size() - 1));
        // Tackle goes from 5 to 15, so the ether restores 10 PP, while Growl at 30/40 is left
        // alone.
        assertEquals(15, morph(p).getMoveSet().get(1).getCurrentPp());
        assertEquals(30, morph(p).getMoveSet().get(0).getCurrentPp());
        assertTrue(p.getMainHandItem().isEmpty());
    }

    @Test
    void itemsThatWouldDoNothingAreRefusedAndKept() {
        // A level 100 morph cannot use a rare candy, so the single candy must stay in the hand.
        ServerPlayer p = holding("pikachu level=100", "cobblemon:rare_candy", 1);
        use(p);
        assertEquals("Pikachu is already at level 100!", chat(p).get(chat(p).size() - 1));
        assertEquals(1, p.getMainHandItem().getCount());
    }
}
