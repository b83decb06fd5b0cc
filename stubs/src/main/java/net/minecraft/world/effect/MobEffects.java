// Stand-in for Minecraft's MobEffects (not Mojang's code): the effects the mod uses, registered in BuiltInRegistries.MOB_EFFECT.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public class MobEffects {
    private static final MobEffect.Category GOOD = MobEffect.Category.BENEFICIAL, BAD = MobEffect.Category.HARMFUL;

    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed", new MobEffect(GOOD, 0x33EBFF)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("effect.speed"), 0.2, Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", new MobEffect(BAD, 0x8BAFE0)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("effect.slowness"), -0.15, Operation.ADD_MULTIPLIED_TOTAL));
    /**
     * Haste and mining fatigue change no attributes in this stub, while Minecraft's versions add
     * an attack speed modifier.
     */
    public static final Holder<MobEffect> DIG_SPEED = register("haste", new MobEffect(GOOD, 0xD9C043));
    public static final Holder<MobEffect> DIG_SLOWDOWN = register("mining_fatigue", new MobEffect(BAD, 0x4A4217));
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength", new MobEffect(GOOD, 0xFFC700)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("effect.strength"), 3.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> JUMP = register("jump_boost", new MobEffect(GOOD, 0xFDFF84));
    public static final Holder<MobEffect> CONFUSION = register("nausea", new MobEffect(BAD, 0x551D4A));
    public static final Holder<MobEffect> REGENERATION = register("regeneration", new MobEffect(GOOD, 0xCD5CAB)
            .withTick(50, (e, amp) -> { if (e.getHealth() < e.getMaxHealth()) e.heal(1.0f); }));
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance", new MobEffect(GOOD, 0x9146F0)); // read in hurt
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", new MobEffect(GOOD, 0xFF9900)); // read in hurt
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing", new MobEffect(GOOD, 0x98DAC0));
    public static final Holder<MobEffect> BLINDNESS = register("blindness", new MobEffect(BAD, 0x1F1F23));
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", new MobEffect(GOOD, 0xC2FF66));
    public static final Holder<MobEffect> WEAKNESS = register("weakness", new MobEffect(BAD, 0x484D48)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("effect.weakness"), -4.0, Operation.ADD_VALUE));
    public static final Holder<MobEffect> POISON = register("poison", new MobEffect(BAD, 0x87A363)
            .withTick(25, (e, amp) -> { if (e.getHealth() > 1.0f) e.hurt(e.damageSources().magic(), 1.0f); }));
    public static final Holder<MobEffect> WITHER = register("wither", new MobEffect(BAD, 0x736156)
            .withTick(40, (e, amp) -> e.hurt(e.damageSources().wither(), 1.0f)));
    public static final Holder<MobEffect> SATURATION = register("saturation", new MobEffect(GOOD, 0xF82423)
            .withTick(1, (e, amp) -> { if (e instanceof Player p) p.getFoodData().eat(amp + 1, 1.0f); }));
    /**
     * Sets the upward speed outright on every tick here, while Minecraft eases the vertical motion
     * toward 0.05 per level as the entity moves.
     */
    public static final Holder<MobEffect> LEVITATION = register("levitation", new MobEffect(BAD, 0xCEFFFF)
            .withTick(1, (e, amp) -> e.setDeltaMovement(e.getDeltaMovement().x, 0.05 * (amp + 1), e.getDeltaMovement().z)));
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling", new MobEffect(GOOD, 0xF3CFB9));
    public static final Holder<MobEffect> DARKNESS = register("darkness", new MobEffect(BAD, 0x292721));

    private static ResourceLocation id(String path) { return ResourceLocation.withDefaultNamespace(path); }

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, id(name), effect);
    }
}
