// Stand-in for Mega Showdown's MegaGimmick (not Mega Showdown's code): which species a mega stone works for and the aspects it applies and reverts.
package com.github.yajatkaul.mega_showdown.gimmick;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import java.util.List;
import java.util.Optional;

public record MegaGimmick(String showdown_id, List<String> pokemons, AspectConditions aspect_conditions) {
    public record AspectSet(List<String> aspects, Optional<PokemonProperties> pokemonProperties) {}
    public record AspectConditions(AspectSet aspectApply, AspectSet aspectRevert) {}
}
