/*
 * Checks that leaving a bed restores every move of the morph to its maximum PP in the saved morph
 * NBT. The moves start at 0 PP, 12 PP and full. It also checks that a player without a morph is
 * left without one.
 */
package caltaro.synchro.mixin;

import static org.junit.jupiter.api.Assertions.*;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.TestHost;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Job 22: getting out of bed (stopSleepInBed, woven) restores every move's PP. */
class SynchroSleepMixinTest {

    @Test
    void wakingUpRestoresAllPpOfTheMorph() {
        ServerPlayer p = TestHost.player();
        Pokemon mon = TestHost.pokemon("pikachu level=20 move_1=thunderbolt move_2=quickattack move_3=growl");
        mon.getMoveSet().get(0).setCurrentPp(0);
        mon.getMoveSet().get(1).setCurrentPp(12);
        TestHost.morph(p, mon);

        // The player never slept. The call only runs the wake-up path.
        p.stopSleepInBed(false, true);
        // Reloaded from the stored NBT because the restored PP is checked there.
        Pokemon now = Pokemon.Companion.loadFromNBT(p.level().registryAccess(), SynchroAttachments.getMorphData(p));
        for (int i = 0; i < 3; i++)
            assertEquals(now.getMoveSet().get(i).getMaxPp(), now.getMoveSet().get(i).getCurrentPp(), "move " + i);

        SynchroAttachments.clearMorphData(p);
        p.stopSleepInBed(false, true);
        assertTrue(SynchroAttachments.getMorphData(p).isEmpty());
    }
}
