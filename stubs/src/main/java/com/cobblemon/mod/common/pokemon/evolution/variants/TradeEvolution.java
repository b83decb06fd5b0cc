// Stand-in for Cobblemon's TradeEvolution (not Cobblemon's code): an evolution on trade; its requirements may ask for a held item.
package com.cobblemon.mod.common.pokemon.evolution.variants;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.requirement.Requirement;
import java.util.List;

public class TradeEvolution extends Evolution {
    public TradeEvolution(String id, PokemonProperties result, List<Requirement> requirements, PokemonProperties requiredContext) {
        super(id, result, requirements);
    }
}
