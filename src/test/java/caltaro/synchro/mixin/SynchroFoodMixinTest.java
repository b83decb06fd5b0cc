/*
 * Checks that finishing a meal gives Regeneration and Saturation only when the player is morphed,
 * the type-food switch is on and the food suits one of the morph's types. eatAndRegenerate clears
 * effects, eats one item and reports whether Regeneration is present. The switch's earlier value
 * is restored in finally.
 */
package caltaro.synchro.mixin;

import static caltaro.synchro.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import caltaro.synchro.SynchroConfig;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Job 21: a morphed player eating a food that suits one of its types gets Saturation and Regeneration. */
class SynchroFoodMixinTest {

    private static boolean eatAndRegenerate(ServerPlayer p, Item food) {
        // Clearing effects first means any Regeneration found afterwards came from this meal.
        p.removeAllEffects();
        new ItemStack(food).finishUsingItem(p.level(), p); // the last item of its stack

        return p.hasEffect(MobEffects.REGENERATION);
    }

    @Test
    void aFireMorphEatingCookedMeatIsRefreshed() {
        ServerPlayer p = player();
        morph(p, pokemon("charmander"));
        assertTrue(eatAndRegenerate(p, Items.COOKED_BEEF));
        assertTrue(p.hasEffect(MobEffects.SATURATION));
    }

    @Test
    void onlySuitedFoodsOfEitherTypeWhileMorphedAndSwitchedOn() {
        ServerPlayer p = player();
        assertFalse(eatAndRegenerate(p, Items.COOKED_BEEF)); // not morphed
        morph(p, pokemon("bulbasaur")); // grass / poison
        assertTrue(eatAndRegenerate(p, Items.ROTTEN_FLESH)); // suits the second type
        // Cooked beef refreshed the Charmander but not this Bulbasaur, so suitability follows the
        // morph's types.
        assertFalse(eatAndRegenerate(p, Items.COOKED_BEEF));
        boolean on = SynchroConfig.get().typeFoodPreferences;
        SynchroConfig.get().typeFoodPreferences = false;
        try {
            // The apple does suit the Bulbasaur, as the check after the switch is restored shows,
            // yet it gives nothing while the switch is off.
            assertFalse(eatAndRegenerate(p, Items.APPLE));
        } finally {
            SynchroConfig.get().typeFoodPreferences = on;
        }
        assertTrue(eatAndRegenerate(p, Items.APPLE));
    }
}
