// Stand-in for Cobblemon's LevelUpEvolution (not Cobblemon's code): an evolution that happens once its requirements (level, friendship) hold.
package com.cobblemon.mod.common.pokemon.evolution.variants;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.requirement.Requirement;
import java.util.List;

public class LevelUpEvolution extends Evolution {
    public LevelUpEvolution(String id, PokemonProperties result, List<Requirement> requirements) { super(id, result, requirements); }
}
