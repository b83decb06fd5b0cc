/*
 * Tests that using a mega stone while morphed toggles the morph's Mega form. Evolving sets is_mega
 * in persistent data and the mega aspect, sends a mega_anim payload and copies the flag into the
 * saved team slot. Reverting starts a cooldown, a Mega reverts by itself after megaDurationSeconds
 * even across a relog, and a stone for another species is refused. Each use is judged by the last
 * chat line it left.
 */
package caltaro.synchro;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 27: a mega stone used while morphed toggles Mega Evolution (Mega Showdown stand-in), with duration and cooldown. */
class SynchroMegaCompatTest {

    /**
     * Morphs a new player into the given Pokémon and puts the charizardite_x item in its main
     * hand.
     */
    private static ServerPlayer holdingStone(String props) {
        ServerPlayer p = TestHost.player();
        TestHost.morph(p, TestHost.pokemon(props));
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("mega_showdown:charizardite_x"))));
        return p;
    }

    /** Uses the held item on air; the last chat line. */
    private static String use(ServerPlayer p) {
        TestHost.use(p);
        List<String> chat = TestHost.chat(p);
        return chat.get(chat.size() - 1);
    }

    private static Pokemon morph(ServerPlayer p) {
        return Pokemon.Companion.loadFromNBT(p.level().registryAccess(), SynchroAttachments.getMorphData(p));
    }

    @Test
    void theStoneMegaEvolvesTheMorphAndRevertsItThenWaitsOutTheCooldown() {
        ServerPlayer p = holdingStone("charizard level=50");
        TestHost.payloadsTo(p);
        assertEquals("Charizard Mega Evolved!", use(p));
        assertTrue(morph(p).getPersistentData().getBoolean("is_mega"));
        assertTrue(morph(p).getAspects().contains("mega_evolution=mega_x"), morph(p).getAspects().toString());
        assertTrue(TestHost.payloadsTo(p).contains("cobblemon_synchro_machine:mega_anim"));
        assertTrue(SynchroAttachments.getSlot(SynchroAttachments.getSavedTeam(p), 0).getCompound("PersistentData").getBoolean("is_mega"));

        assertEquals("Reverted Charizard from Mega Evolution.", use(p));
        assertFalse(morph(p).getPersistentData().contains("is_mega"));
        assertFalse(morph(p).getAspects().contains("mega_evolution=mega_x"));
        // Using the stone again right after reverting is refused with 60 seconds of cooldown left.
        assertEquals("Mega cooldown: 60s remaining.", use(p));
        // 60 * 20 ticks is the 60 second cooldown at 20 ticks per second, after which the stone
        // works again.
        TestHost.tick(60 * 20);
        assertEquals("Charizard Mega Evolved!", use(p));
    }

    @Test
    void aMegaRevertsByItselfAfterItsDurationAndTheStoneFitsOnlyItsSpecies() {
        ServerPlayer p = holdingStone("charizard level=50");
        int duration = SynchroConfig.get().megaDurationSeconds;
        // A 2 second duration is 40 ticks: after 20 + 19 = 39 ticks, with a relog between, the
        // morph is still Mega, and 2 more ticks pass 40 so it has reverted.
        SynchroConfig.get().megaDurationSeconds = 2;
        try {
            use(p);
            TestHost.tick(20);
            p = TestHost.relog(p);                   // the duration runs on while the player is away
            TestHost.tick(19);
            assertTrue(morph(p).getPersistentData().getBoolean("is_mega"));
            TestHost.tick(2);
        } finally {
            // Restored before the asserts so a failed check cannot leave the short duration in
            // place.
            SynchroConfig.get().megaDurationSeconds = duration;
        }
        assertFalse(morph(p).getPersistentData().contains("is_mega"));
        assertTrue(TestHost.chat(p).contains("Charizard reverted from its Mega form."));

        // A fresh pikachu morph holding the charizard stone is refused by species.
        assertEquals("That Mega Stone doesn't work for Pikachu!", use(holdingStone("pikachu level=50")));
    }
}
