/*
 * Checks the hooks on player hurt, attack and sizing while morphed. These cover fire immunity for
 * fire types, damage from Pokémon scaled by level and type, abilities and off-hand items reacting
 * to hits, fleeing, and experience from kills. They also cover a hitbox and eye height taken from
 * the morph's size within limits. Each test builds fresh morphed players and wild attackers, then
 * measures health, effects, attributes or dimensions.
 */
package caltaro.synchro.mixin;

import static org.junit.jupiter.api.Assertions.*;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.TestHost;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Jobs 18 (combat hooks on hurt) and 19 (hitbox and eye height) through the woven LivingEntity methods. */
class SynchroPlayerMixinTest {

    /**
     * Loads the morph from its saved NBT, so the values read are what the server stored.
     */
    private static Pokemon morph(ServerPlayer p) {
        return Pokemon.Companion.loadFromNBT(p.level().registryAccess(), SynchroAttachments.getMorphData(p));
    }

    /** Health the player loses to one hit. */
    private static float lost(ServerPlayer p, PokemonEntity attacker, float amount) {
        float before = p.getHealth();
        p.hurt(p.level().damageSources().mobAttack(attacker), amount);
        return before - p.getHealth();
    }

    @Test
    void fireTypesIgnoreFireAndPokemonHitHarderByLevelAndType() {
        ServerPlayer fire = TestHost.morphed("charmander level=20");
        assertFalse(fire.hurt(fire.level().damageSources().inFire(), 4));
        assertFalse(fire.hurt(fire.level().damageSources().lava(), 4));
        assertEquals(fire.getMaxHealth(), fire.getHealth());
        ServerPlayer plain = TestHost.morphed("pikachu level=20");
        assertTrue(plain.hurt(plain.level().damageSources().inFire(), 4));

        // The same 2 damage is scaled. Equal levels keep 2, a level-40 attacker doubles it to 4,
        // and a level-1 attacker cuts it to 0.5. Geodude against Charizard gives 8, four times,
        // from the types.
        assertEquals(2f, lost(TestHost.morphed("pikachu level=20"), TestHost.wild(plain, "machop level=20", 2), 2f), 1e-4);
        assertEquals(4f, lost(TestHost.morphed("pikachu level=20"), TestHost.wild(plain, "machop level=40", 2), 2f), 1e-4);
        assertEquals(8f, lost(TestHost.morphed("charizard level=30"), TestHost.wild(plain, "geodude level=30", 2), 2f), 1e-4);
        assertEquals(0.5f, lost(TestHost.morphed("pikachu level=20"), TestHost.wild(plain, "machop level=1", 2), 2f), 1e-4);
    }

    @Test
    void aWildPokemonHitByAMorphFleesAndAKillFeedsTheMorphExperience() {
        ServerPlayer p = TestHost.morphed("machamp level=10");
        PokemonEntity hit = TestHost.wild(p, "pikachu level=30", 2);
        p.attack(hit);
        // The level-30 Pikachu survives the hit and is given a move target more than 10 blocks
        // further along z.
        assertTrue(hit.isAlive());
        assertTrue(hit.getMoveControl().hasWanted());
        assertTrue(hit.getMoveControl().getWantedZ() > hit.getZ() + 10, "runs away from the player");

        int before = morph(p).getExperience();
        PokemonEntity prey = TestHost.wild(p, "pikachu level=10", 2);
        prey.setHealth(1);
        p.attack(prey);
        assertFalse(prey.isAlive());
        // With l = 10, the ratio (2l+10)/(l+20) is 30/30 = 1, so expected is 112·10/5 = 224. The
        // experience must therefore grow by exactly 224.
        double l = 10, expected = 112 * l / 5 * Math.pow((2 * l + 10) / (l + 10 + 10), 2.5);
        assertEquals(before + (int) Math.floor(expected), morph(p).getExperience());
    }

    @Test
    void aMorphedPlayerTakesThePokemonsHitboxAndEyeHeightWithinLimits() {
        ServerPlayer p = TestHost.morphed("pikachu level=10");
        assertEquals(0.5f, p.getBbWidth(), 1e-4);
        assertEquals(0.6f, p.getBbHeight(), 1e-4);
        // Standing eyes sit at 0.8 of the 0.6 hitbox height, and swimming eyes at half of it.
        assertEquals(0.8f * 0.6f, p.getEyeHeight(Pose.STANDING), 1e-4);
        assertEquals(0.5f * 0.6f, p.getEyeHeight(Pose.SWIMMING), 1e-4);

        Pokemon tiny = TestHost.pokemon("pichu"), huge = TestHost.pokemon("gyarados");
        tiny.setScaleModifier(0.5f);
        huge.setScaleModifier(5f);
        TestHost.morph(p, tiny);
        // A Pichu at half scale is expected to be 0.35 high. A Gyarados at five times scale is
        // held to 8 high, with width expected at 2·8/3.5 ≈ 4.57.
        assertEquals(0.35f, p.getBbHeight(), 1e-4);
        TestHost.morph(p, huge);
        assertEquals(8f, p.getBbHeight(), 1e-4);
        assertEquals(2f * 8f / 3.5f, p.getBbWidth(), 1e-4);

        // Clearing the morph returns the default player size: 1.8 high with eyes at 1.62.
        SynchroAttachments.clearMorphData(p);
        assertEquals(1.8f, p.getBbHeight(), 1e-4);
        assertEquals(1.62f, p.getEyeHeight(Pose.STANDING), 1e-4);
    }

    @Test
    void abilitiesActWhenTheMorphIsHitAndWhenItHits() {
        ServerPlayer p = TestHost.morphed("machop ability=roughskin level=20");
        PokemonEntity attacker = TestHost.wild(p, "geodude level=20", 2);
        float max = attacker.getMaxHealth();
        p.hurt(p.level().damageSources().mobAttack(attacker), 2f);
        // Rough Skin takes an eighth of the attacker's maximum health on each hit.
        assertEquals(max * 0.875f, attacker.getHealth(), 1e-4);

        ServerPlayer s = TestHost.morphed("machop ability=stamina level=20");
        for (int i = 0; i < 8; i++) {                // Stamina: armor per hit taken, up to six
            s.hurt(s.level().damageSources().mobAttack(attacker), 1f);
            // Resetting invulnerableTime lets each of the eight hits land. The armor modifier
            // stops at 6.
            s.invulnerableTime = 0;
        }
        assertEquals(6.0, s.getAttribute(Attributes.ARMOR).getModifier(ResourceLocation.fromNamespaceAndPath("cobblemon_synchro_machine", "ability_armor")).amount());

        ServerPlayer m = TestHost.morphed("machop ability=electromorphosis level=20");
        m.attack(TestHost.wild(m, "pikachu level=20", 2));
        // Landing a hit gives Strength with amplifier 0.
        assertEquals(0, m.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
    }

    @Test
    void speciesAndOffHandItemActWhenTheMorphIsHit() {
        ServerPlayer p = TestHost.morphed("gyarados level=20");
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("cobblemon:rocky_helmet"))));
        PokemonEntity attacker = TestHost.wild(p, "machop level=20", 2);
        float before = attacker.getHealth();
        p.hurt(p.level().damageSources().mobAttack(attacker), 2f);
        // The hit gives the Gyarados Strength with amplifier 1, and the off-hand helmet takes a
        // sixth of the player's maximum health from the attacker.
        assertEquals(1, p.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        assertEquals(p.getMaxHealth() / 6f, before - attacker.getHealth(), 1e-4);
    }
}
