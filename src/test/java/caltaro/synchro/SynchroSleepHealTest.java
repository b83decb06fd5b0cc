/*
 * Checks that sleeping through the night heals the morph, every saved team slot (including a
 * fainted one) and the player's own health, and that the rested message comes once. The player
 * morphs into a hurt Pikachu, a fainted Eevee goes into slot 1, and the level is set to night. One
 * sleep is broken off after 60 ticks and a second runs 110 ticks.
 */
package caltaro.synchro;

import static caltaro.synchro.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Job 22: a full night's sleep (sleep timer 100) heals the whole team, once per sleep. */
class SynchroSleepHealTest {

    private static final String RESTED = "Your team is fully rested.";

    private static int hp(ServerPlayer p, CompoundTag nbt) {
        return Pokemon.Companion.loadFromNBT(p.level().registryAccess(), nbt).getCurrentHealth();
    }

    @Test
    void aFullSleepHealsEverySlotAndTheMorphOnce() {
        ServerPlayer p = player();
        p.moveTo(p.getId() * 100, 64, 0.5, 0, 0);
        Pokemon pikachu = pokemon("pikachu level=12");
        pikachu.setCurrentHealth(5);
        morph(p, pikachu);
        CompoundTag team = SynchroAttachments.getSavedTeam(p);
        Pokemon eevee = pokemon("eevee level=10");
        eevee.setCurrentHealth(0);
        SynchroAttachments.setSlot(team, 1, eevee.saveToNBT(p.level().registryAccess(), new CompoundTag()));
        long time = p.level().getDayTime();
        // Night time is what lets the bed accept the player; the finally block puts the shared
        // level's clock back so later tests are not affected.
        p.level().setDayTime(13000);
        try {
            tick(5);
            p.setHealth(3);
            assertTrue(p.startSleepInBed(p.blockPosition()));
            tick(60);
            p.stopSleepInBed(true, true); // woken early: no heal
            assertFalse(chat(p).contains(RESTED));
            assertTrue(p.startSleepInBed(p.blockPosition()));
            tick(110);
        } finally {
            p.level().setDayTime(time);
        }
        // Exactly one message: the 60-tick sleep gave none, and the 110-tick one, which passes the
        // 100-tick timer, healed once without repeating.
        assertEquals(1, chat(p).stream().filter(RESTED::equals).count());
        team = SynchroAttachments.getSavedTeam(p);
        assertEquals(pikachu.getMaxHealth(), hp(p, SynchroAttachments.getSlot(team, 0)));
        assertEquals(eevee.getMaxHealth(), hp(p, SynchroAttachments.getSlot(team, 1)));
        assertEquals(pikachu.getMaxHealth(), hp(p, SynchroAttachments.getMorphData(p)));
        assertEquals(p.getMaxHealth(), p.getHealth());
    }
}
