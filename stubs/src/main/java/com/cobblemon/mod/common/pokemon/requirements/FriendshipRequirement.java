// Stand-in for Cobblemon's FriendshipRequirement (not Cobblemon's code): the Pokémon's friendship must reach an amount.
package com.cobblemon.mod.common.pokemon.requirements;

import com.cobblemon.mod.common.api.pokemon.requirement.Requirement;
import com.cobblemon.mod.common.pokemon.Pokemon;

public record FriendshipRequirement(int getAmount) implements Requirement {
    @Override public boolean check(Pokemon pokemon) { return pokemon.getFriendship() >= getAmount; }
}
