/*
 * Tests that wild Pokémon of the morph's species are drawn toward a morphed player while other
 * species stay put, that turning enableFlock off stops this, and that kin move away while the
 * morph is in combat.
 */
package caltaro.synchro;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

/** Job 25: wild Pokémon of the morph's species follow it, and scatter while it fights. */
class SynchroFlockTest {

    @Test
    void wildPokemonOfTheMorphsSpeciesComeCloserAndOthersDoNot() {
        ServerPlayer p = TestHost.morphed("pikachu level=15");
        PokemonEntity kin = TestHost.wild(p, "pikachu level=5", 12), stranger = TestHost.wild(p, "eevee level=5", -12);
        TestHost.tick(20);
        // Kin spawned 12 blocks away must come within 11 after 20 ticks, while the eevee stays at
        // 12.
        assertTrue(kin.distanceTo(p) < 11, "kin at " + kin.distanceTo(p));
        assertEquals(12, stranger.distanceTo(p), 0.01);

        // enableFlock is global config, so the finally block turns it back on for other tests.
        SynchroConfig.get().enableFlock = false;
        try {
            PokemonEntity late = TestHost.wild(p, "pikachu level=5", -12);
            TestHost.tick(20);
            assertEquals(12, late.distanceTo(p), 0.01);
        } finally {
            SynchroConfig.get().enableFlock = true;
        }
    }

    @Test
    void theFlockScattersWhileTheMorphIsInCombat() {
        ServerPlayer p = TestHost.morphed("eevee level=15");
        PokemonEntity kin = TestHost.wild(p, "eevee level=5", 6);
        Mob cow = EntityType.COW.create(p.level());
        cow.moveTo(p.getX() + 2, 64, p.getZ(), 0, 0);
        p.level().addFreshEntity(cow);
        // A mob attack from the cow puts the morph in combat; after 20 ticks kin spawned 6 blocks
        // away must be more than 7 away.
        p.hurt(p.level().damageSources().mobAttack(cow), 1);
        TestHost.tick(20);
        assertTrue(kin.distanceTo(p) > 7, "kin at " + kin.distanceTo(p));
    }
}
