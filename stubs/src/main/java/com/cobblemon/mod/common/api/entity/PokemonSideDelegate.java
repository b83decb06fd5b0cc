// Stand-in for Cobblemon's PokemonSideDelegate (not Cobblemon's code): the side-specific half of a Pokémon entity (server or client).
package com.cobblemon.mod.common.api.entity;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

public interface PokemonSideDelegate {
    default void initialize(PokemonEntity entity) {}
    default void changePokemon(Pokemon pokemon) {}
}
