// Stand-in for Minecraft's MobEffect (not Mojang's code): a status effect with its category, attribute modifiers and per-tick action.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attribute;

public class MobEffect {
    public enum Category { BENEFICIAL, HARMFUL, NEUTRAL }

    /** What an effect does on the ticks it acts: (entity, amplifier). */
    public interface TickAction { void apply(LivingEntity entity, int amplifier); }

    private record Mod(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation op) {}

    private final Map<ResourceLocation, Mod> modifiers = new LinkedHashMap<>();
    private TickAction action;
    private int interval; // acts every (interval >> amplifier) ticks; 1 = every tick; 0 = never

    public MobEffect(Category category, int color) {}

    public MobEffect withTick(int interval, TickAction action) { this.interval = interval; this.action = action; return this; }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation op) {
        modifiers.put(id, new Mod(attribute, id, amount, op));
        return this;
    }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        if (action == null || interval <= 0) return false;
        int every = interval >> amplifier;
        return every <= 0 || duration % every == 0;
    }

    public void applyEffectTick(LivingEntity entity, int amplifier) { if (action != null) action.apply(entity, amplifier); }

    /** Adds this effect's modifiers (amount x (amplifier + 1)) to the entity's attributes. */
    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        for (Mod m : modifiers.values()) {
            AttributeInstance inst = entity.getAttribute(m.attribute());
            if (inst == null) continue;
            inst.removeModifier(m.id());
            inst.addTransientModifier(new AttributeModifier(m.id(), m.amount() * (amplifier + 1), m.op()));
        }
    }

    public void removeAttributeModifiers(LivingEntity entity) {
        for (Mod m : modifiers.values()) {
            AttributeInstance inst = entity.getAttribute(m.attribute());
            if (inst != null) inst.removeModifier(m.id());
        }
    }
}
