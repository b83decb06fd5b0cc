package caltaro.synchro;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

/** Job 17: what the once-a-second server tick gives a morphed player. */
class SynchroPassiveEffectsTest {

    @Test
    void aMorphTakesHealthArmorAndSpeedFromItsStatsAndAFlyerMayFlyUntilTheMorphEnds() {
        ServerPlayer p = TestHost.player();
        Pokemon mon = TestHost.pokemon("charizard level=50");
        TestHost.morph(p, mon);
        TestHost.tick(20);

        assertEquals(20 + mon.getStat(Stats.HP) / 10.0, p.getMaxHealth(), 1e-3);
        assertEquals(p.getMaxHealth(), p.getHealth(), 1e-3);
        assertEquals(Math.min(20, mon.getStat(Stats.DEFENCE) / 10.0), p.getAttributeValue(Attributes.ARMOR), 1e-3);
        assertEquals(Math.min(8, mon.getStat(Stats.SPECIAL_DEFENCE) / 20.0), p.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1e-3);
        double statMul = Math.sqrt(mon.getStat(Stats.SPEED) / 75.0);
        float walk = (Float) mon.getSpecies().getBehaviour().getMoving().getWalk().getWalkSpeed();
        assertEquals(0.1 * walk / 0.35 * statMul, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-3);
        assertTrue(p.getAbilities().mayfly);
        assertTrue(p.getTags().stream().anyMatch(t -> t.contains("charizard")), p.getTags().toString());

        SynchroAttachments.clearMorphData(p);
        TestHost.tick(20);
        assertEquals(20, p.getMaxHealth(), 1e-3);
        assertEquals(0, p.getAttributeValue(Attributes.ARMOR), 1e-3);
        assertEquals(0.1, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-3);
        assertFalse(p.getAbilities().mayfly);
    }

    @Test
    void withLimitedStaminaFlightRunsOutAloftAndComesBackAfterLanding() {
        ServerPlayer walker = TestHost.player();
        TestHost.morph(walker, TestHost.pokemon("charmander level=20"));
        ServerPlayer p = TestHost.player();
        TestHost.morph(p, TestHost.pokemon("pidgey level=20"));
        SynchroConfig.get().flightStaminaSeconds = 2;
        try {
            TestHost.tick(20);
            assertTrue(p.getAbilities().mayfly);
            assertFalse(walker.getAbilities().mayfly);
            p.getAbilities().flying = true;
            p.setOnGround(false);
            TestHost.tick(40);
            assertFalse(p.getAbilities().mayfly);
            assertTrue(TestHost.chat(p).contains("✈ Flight stamina depleted! Land to recover."));
            p.setOnGround(true);
            TestHost.tick(20);
            assertTrue(p.getAbilities().mayfly);
            assertTrue(TestHost.chat(p).contains("✈ Flight stamina fully recovered!"));
        } finally {
            SynchroConfig.get().flightStaminaSeconds = 0;
        }
    }

    @Test
    void abilitiesTakeEffectUnderTheirCobblemonIds() {
        ServerPlayer hero = TestHost.morphed("pikachu ability=zerotohero");
        ServerPlayer veil = TestHost.morphed("pikachu ability=pastelveil");
        veil.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0, false, false, true));
        TestHost.tick(20);
        assertEquals(2, hero.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        assertFalse(veil.hasEffect(MobEffects.POISON));
    }
}
