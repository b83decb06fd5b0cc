// Stand-in for Cobblemon's BattleFaintedEvent (not Cobblemon's code): a Pokémon fainted in a battle.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public record BattleFaintedEvent(PokemonBattle getBattle, BattlePokemon getKilled) {}
