// Stand-in for Cobblemon's Requirement (not Cobblemon's code): a condition a Pokémon must meet (to evolve, for instance).
package com.cobblemon.mod.common.api.pokemon.requirement;

import com.cobblemon.mod.common.pokemon.Pokemon;

public interface Requirement {
    boolean check(Pokemon pokemon);
}
