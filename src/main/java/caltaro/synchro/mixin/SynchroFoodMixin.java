/*
 * Grants a short Saturation and Regeneration boost to a server-side player who starts eating a
 * food that matches one of their morph types, when the type food preference option is on. The hook
 * runs at the head of the entity eat method, so it runs before the item is consumed. It reads the
 * player's types from SynchroTypeEffectiveness and checks each one against a fixed table of item
 * registry paths in suitsType. The first matching type is enough.
 */
package caltaro.synchro.mixin;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import caltaro.synchro.SynchroConfig;
import caltaro.synchro.SynchroTypeEffectiveness;

/**
 * Type-based food preferences for synchro-morphed players.
 *
 * <p>When a player with a synchro morph eats a food item that suits one of
 * their types, they receive a brief saturation boost and Regeneration.</p>
 */
@Mixin(LivingEntity.class)
public class SynchroFoodMixin {

    @Inject(method = "eat(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/food/FoodProperties;)Lnet/minecraft/world/item/ItemStack;", at = @At("HEAD"))
    private void synchro$typeFoodPreference(Level world, ItemStack stack, FoodProperties foodComponent, CallbackInfoReturnable<ItemStack> cir) {
        // Effects are granted only on the logical server, so the client-side run of eat does
        // nothing.
        if (world.isClientSide()) return;
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof Player player)) return;
        if (!SynchroConfig.get().typeFoodPreferences) return;

        List<String> types = SynchroTypeEffectiveness.typesOf(player);
        if (types.isEmpty()) return;

        // Only the path of the registry key is compared and the namespace is dropped, so any item
        // whose path matches a table entry qualifies, whatever namespace registered it.
        String food = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        boolean suits = false;
        for (String t : types) {
            if (suitsType(t, food)) { suits = true; break; }
        }
        if (!suits) return;

        // Saturation lasts 2 ticks and Regeneration 60 ticks (3 seconds), both at amplifier 0.
        // Only Regeneration shows an icon.
        player.addEffect(new MobEffectInstance(MobEffects.SATURATION, 2, 0, false, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0, false, false, true));
    }

    /**
     * Type names must match the case labels exactly, and any other type suits nothing. Some foods
     * suit several types: pufferfish counts for water and poison, and baked_potato for grass and
     * fire.
     */
    private static boolean suitsType(String type, String food) {
        return switch (type) {
            // The substring "berr" matches both singular and plural berry paths, such as
            // sweet_berries and glow_berries.
            case "grass"  -> food.contains("berr") || food.equals("apple") || food.equals("melon_slice")
                          || food.equals("carrot") || food.equals("potato") || food.equals("baked_potato")
                          || food.equals("beetroot") || food.equals("kelp") || food.equals("dried_kelp");
            case "water"  -> food.contains("cod") || food.contains("salmon")
                          || food.equals("tropical_fish") || food.equals("pufferfish");
            // The prefix test matches every cooked_ item, for example cooked_beef or cooked_cod.
            case "fire"   -> food.startsWith("cooked_") || food.equals("baked_potato")
                          || food.equals("dried_kelp") || food.equals("bread");
            case "fairy"  -> food.equals("cake") || food.equals("cookie") || food.equals("pumpkin_pie")
                          || food.equals("honey_bottle") || food.contains("sweet_berr")
                          || food.contains("glow_berr");
            case "poison" -> food.equals("rotten_flesh") || food.equals("spider_eye")
                          || food.equals("pufferfish") || food.equals("poisonous_potato");
            default       -> false;
        };
    }
}
