// Stand-in for Cobblemon's HeldItemRequirement (not Cobblemon's code): the Pokémon must hold an item matching a predicate.
package com.cobblemon.mod.common.pokemon.requirements;

import com.cobblemon.mod.common.api.pokemon.requirement.Requirement;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.advancements.critereon.ItemPredicate;

public class HeldItemRequirement implements Requirement {
    private final ItemPredicate itemCondition;

    public HeldItemRequirement(ItemPredicate itemCondition) { this.itemCondition = itemCondition; }

    public ItemPredicate getItemCondition() { return itemCondition; }
    @Override public boolean check(Pokemon pokemon) { return itemCondition.test(pokemon.heldItem()); }
}
