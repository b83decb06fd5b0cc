// Stand-in for Cobblemon's MoveTemplate (not Cobblemon's code): a move's fixed facts (type, category, power, accuracy, PP, target).
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.moves.categories.DamageCategories.DamageCategory;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.MoveTarget;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.network.chat.Component;

public class MoveTemplate {
    private final String name, displayName, description;
    private final ElementalType elementalType;
    private final DamageCategory damageCategory;
    private final double power, accuracy;
    private final int pp;
    private final MoveTarget target;

    public MoveTemplate(String name, String displayName, ElementalType elementalType, DamageCategory damageCategory,
                        double power, double accuracy, int pp, MoveTarget target, String description) {
        this.name = name; this.displayName = displayName; this.elementalType = elementalType;
        this.damageCategory = damageCategory; this.power = power; this.accuracy = accuracy; this.pp = pp;
        this.target = target; this.description = description;
    }

    public String getName() { return name; }
    public Component getDisplayName() { return Component.literal(displayName); }
    public Component getDescription() { return Component.literal(description); }
    public ElementalType getElementalType() { return elementalType; }
    /** The type the move has when {@code user} uses it (Revelation Dance takes the user's primary type). */
    public ElementalType getEffectiveElementalType(Pokemon user) {
        return name.equals("revelationdance") && user != null ? user.getPrimaryType() : elementalType;
    }
    public DamageCategory getDamageCategory() { return damageCategory; }
    public double getPower() { return power; }
    /** Percent; -1 for a move that never misses. */
    public double getAccuracy() { return accuracy; }
    public int getPp() { return pp; }
    /** Max PP after {@code ppUps} PP Ups (each adds a fifth of the base PP). */
    public int maxPp(int ppUps) { return pp + pp * Math.max(0, Math.min(3, ppUps)) / 5; }
    public MoveTarget getTarget() { return target; }

    public Move create() { return create(pp); }
    public Move create(int currentPp) { return new Move(this, currentPp, 0); }

    @Override public String toString() { return name; }
}
