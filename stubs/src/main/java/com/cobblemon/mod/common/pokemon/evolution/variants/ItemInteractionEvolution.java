// Stand-in for Cobblemon's ItemInteractionEvolution (not Cobblemon's code): an evolution triggered by using a matching item on the Pokémon.
package com.cobblemon.mod.common.pokemon.evolution.variants;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.requirement.Requirement;
import java.util.List;
import net.minecraft.advancements.critereon.ItemPredicate;

public class ItemInteractionEvolution extends Evolution {
    private final ItemPredicate requiredContext;

    public ItemInteractionEvolution(String id, PokemonProperties result, List<Requirement> requirements, ItemPredicate requiredContext) {
        super(id, result, requirements);
        this.requiredContext = requiredContext;
    }

    public ItemPredicate getRequiredContext() { return requiredContext; }
}
