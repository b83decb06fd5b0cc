/*
 * Tests what the once-a-second server tick gives morphed players, running 20 ticks between checks.
 * Stats set max health, armor, toughness, walking and flying speed, and clearing the morph data
 * must undo them. Flight may be limited by stamina; abilities, held items, biomes and weather
 * abilities act on the player, foes or nearby particles; friendship rises once a minute, and a
 * player who joins is sent every morph two seconds later.
 */
package caltaro.synchro;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Recorder;

/** Job 17: what the once-a-second server tick gives a morphed player. */
class SynchroPassiveEffectsTest {

    @Test
    void aMorphTakesHealthArmorAndSpeedFromItsStatsAndAFlyerMayFlyUntilTheMorphEnds() {
        ServerPlayer p = TestHost.player();
        Pokemon mon = TestHost.pokemon("charizard level=50");
        TestHost.morph(p, mon);
        TestHost.tick(20);

        // Max health is the base 20 plus HP / 10, so an HP stat of 150 gives 35, and health is
        // then filled to that maximum.
        assertEquals(20 + mon.getStat(Stats.HP) / 10.0, p.getMaxHealth(), 1e-3);
        assertEquals(p.getMaxHealth(), p.getHealth(), 1e-3);
        // Armor is Defence / 10 capped at 20; toughness is Special Defence / 20 capped at 8.
        assertEquals(Math.min(20, mon.getStat(Stats.DEFENCE) / 10.0), p.getAttributeValue(Attributes.ARMOR), 1e-3);
        assertEquals(Math.min(8, mon.getStat(Stats.SPECIAL_DEFENCE) / 20.0), p.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1e-3);
        // Speed is scaled by the square root of Speed / 75, so a stat of 75 gives 1 and 300 gives
        // 2.
        double statMul = Math.sqrt(mon.getStat(Stats.SPEED) / 75.0);
        float walk = (Float) mon.getSpecies().getBehaviour().getMoving().getWalk().getWalkSpeed();
        // Walking speed is the player base 0.1 times the species walk speed over 0.35, times
        // statMul; flying uses 0.05 and 0.3 the same way.
        assertEquals(0.1 * walk / 0.35 * statMul, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-3);
        assertTrue(p.getAbilities().mayfly);
        float fly = (Float) mon.getSpecies().getBehaviour().getMoving().getFly().getFlySpeedHorizontal();
        assertEquals(0.05 * fly / 0.3 * statMul, p.getAbilities().getFlyingSpeed(), 1e-3);
        // The player gets a tag naming the morph's species.
        assertTrue(p.getTags().stream().anyMatch(t -> t.contains("charizard")), p.getTags().toString());

        ServerPlayer swimmer = TestHost.morphed("lapras level=50");
        TestHost.tick(20);
        // The water morph gets water movement efficiency above zero.
        assertTrue(swimmer.getAttributeValue(Attributes.WATER_MOVEMENT_EFFICIENCY) > 0);

        // Once the morph data is cleared, the next tick must put every value back to the plain
        // player base checked below.
        SynchroAttachments.clearMorphData(p);
        TestHost.tick(20);
        assertEquals(20, p.getMaxHealth(), 1e-3);
        assertEquals(0, p.getAttributeValue(Attributes.ARMOR), 1e-3);
        assertEquals(0.1, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-3);
        assertEquals(0.05, p.getAbilities().getFlyingSpeed(), 1e-6);
        assertFalse(p.getAbilities().mayfly);
    }

    @Test
    void withLimitedStaminaFlightRunsOutAloftAndComesBackAfterLanding() {
        ServerPlayer walker = TestHost.player();
        TestHost.morph(walker, TestHost.pokemon("charmander level=20"));
        ServerPlayer p = TestHost.player();
        TestHost.morph(p, TestHost.pokemon("pidgey level=20"));
        // With 2 seconds of stamina, 40 ticks aloft use it up, and one second on the ground brings
        // it back; the finally block sets the global value back to 0.
        SynchroConfig.get().flightStaminaSeconds = 2;
        try {
            TestHost.tick(20);
            assertTrue(p.getAbilities().mayfly);
            // The walking charmander morph is not given flight, while the pidgey is.
            assertFalse(walker.getAbilities().mayfly);
            // Marked flying and off the ground so the tick counts the pidgey as aloft and spends
            // stamina.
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
        ServerPlayer power = TestHost.morphed("pikachu ability=hugepower");
        veil.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0, false, false, true));
        TestHost.tick(20);
        // Each ability is looked up by its Cobblemon id: zerotohero gives strength at amplifier 2,
        // pastelveil removes the poison, and hugepower raises attack damage from 1 to 9.
        assertEquals(2, hero.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        assertFalse(veil.hasEffect(MobEffects.POISON));
        assertEquals(1 + 8, power.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
    }

    /** Rain drops the player's weather zone draws around it (x within the zone radius). */
    private static long rainAround(ServerPlayer p) {
        // Drains every line the recorder holds and counts dripping water particles whose x, the
        // third field, lies within 10 blocks of the player.
        return Recorder.drain().stream().map(l -> l.split(" "))
                .filter(l -> l[0].equals("particle") && l[1].equals("minecraft:dripping_water")
                        && Math.abs(Double.parseDouble(l[2]) - p.getX()) <= 10).count();
    }

    @Test
    void inCombatSpeciesAndWeatherAbilitiesActAndHeldItemsAndBiomesGiveTheirEffects() {
        ServerPlayer gengar = TestHost.morphed("gengar ability=drizzle level=50");
        gengar.setItemInHand(InteractionHand.OFF_HAND,
                new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("cobblemon:toxic_orb"))));
        Mob zombie = (Mob) EntityType.ZOMBIE.create(gengar.level());
        zombie.moveTo(gengar.getX(), gengar.getY(), gengar.getZ() + 2, 180, 0);
        gengar.level().addFreshEntity(zombie);
        zombie.setTarget(gengar); // it hits gengar too, which starts combat for drizzle
        ServerPlayer charmander = TestHost.morphed("charmander level=50");
        // The desert biome is what gives the charmander morph regeneration; plains is set back in
        // the finally block.
        gengar.level().standin$setBiome("desert");
        try {
            TestHost.tick(20);
            assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
            assertTrue(gengar.hasEffect(MobEffects.WITHER));
            assertTrue(charmander.hasEffect(MobEffects.REGENERATION));
            // Draining here drops what was drawn so far, so the next count covers exactly one
            // second, which must hold 20 * 5 drops.
            rainAround(gengar);
            TestHost.tick(20);
            assertEquals(20 * 5, rainAround(gengar));
            SynchroAttachments.clearMorphData(gengar);
            TestHost.tick(20);
            // After the morph is cleared, one second settles and is drained, and the second after
            // must draw no drops near the player.
            rainAround(gengar);
            TestHost.tick(20);
            assertEquals(0, rainAround(gengar));
        } finally {
            gengar.level().standin$setBiome("plains");
            zombie.discard();
        }
    }

    private static int friendship(ServerPlayer p) {
        return Pokemon.Companion.loadFromNBT(p.level().registryAccess(), SynchroAttachments.getMorphData(p)).getFriendship();
    }

    @Test
    void everyMinuteAMorphGainsOneFriendshipAndAJoinerIsSentEveryMorphTwoSecondsAfterJoining() {
        ServerPlayer p = TestHost.morphed("eevee");
        int start = friendship(p);
        // Ticks one at a time, at most 1200 or one minute, until friendship changes, so the test
        // then sits right after a friendship tick.
        for (int i = 0; i < 1200 && friendship(p) == start; i++) TestHost.tick(1);
        assertEquals(start + 1, friendship(p));

        // Just after a friendship tick, so its morph broadcasts stay out of the join window.
        ServerPlayer joiner = TestHost.player();
        // The number of morphed players online is the number of sync_morph payloads the joiner
        // should get.
        long morphs = p.getServer().getPlayerList().getPlayers().stream()
                .filter(o -> !SynchroAttachments.getMorphData(o).isEmpty()).count();
        TestHost.payloadsTo(joiner);
        // Nothing is sent in the first 39 ticks; the 40th tick, two seconds after joining, brings
        // one sync_morph per morph.
        TestHost.tick(39);
        assertFalse(TestHost.payloadsTo(joiner).contains("cobblemon_synchro_machine:sync_morph"));
        TestHost.tick(1);
        assertEquals(morphs, TestHost.payloadsTo(joiner).stream().filter("cobblemon_synchro_machine:sync_morph"::equals).count());

        // 40 ticks have run since the friendship tick; 1159 more reach 1199, one short of the
        // minute, so friendship only rises on the next tick.
        TestHost.tick(1200 - 41);
        assertEquals(start + 1, friendship(p));
        TestHost.tick(1);
        assertEquals(start + 2, friendship(p));
    }
}
