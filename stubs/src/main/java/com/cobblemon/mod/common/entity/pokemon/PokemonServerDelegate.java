// Stand-in for Cobblemon's PokemonServerDelegate (not Cobblemon's code): the server half of a Pokémon entity: keeps its synched data in step with its Pokémon.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.api.entity.PokemonSideDelegate;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.HashSet;

public class PokemonServerDelegate implements PokemonSideDelegate {
    private PokemonEntity entity;

    @Override public void initialize(PokemonEntity entity) { this.entity = entity; }

    @Override public void changePokemon(Pokemon pokemon) {
        entity.getEntityData().set(PokemonEntity.getASPECTS(), new HashSet<>(pokemon.getAspects()));
        entity.getEntityData().set(PokemonEntity.getLABEL_LEVEL(), pokemon.getLevel());
    }
}
