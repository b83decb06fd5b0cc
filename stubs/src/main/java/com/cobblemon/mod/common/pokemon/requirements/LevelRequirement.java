// Stand-in for Cobblemon's LevelRequirement (not Cobblemon's code): the Pokémon's level must be within a range.
package com.cobblemon.mod.common.pokemon.requirements;

import com.cobblemon.mod.common.api.pokemon.requirement.Requirement;
import com.cobblemon.mod.common.pokemon.Pokemon;

public record LevelRequirement(int getMinLevel, int getMaxLevel) implements Requirement {
    @Override public boolean check(Pokemon pokemon) { return pokemon.getLevel() >= getMinLevel && pokemon.getLevel() <= getMaxLevel; }
}
