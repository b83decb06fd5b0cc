// Stand-in for Cobblemon's BattleActor (not Cobblemon's code): one participant of a battle (a player or a wild Pokémon) with its Pokémon.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import java.util.List;
import java.util.UUID;

public class BattleActor {
    private final String name;
    private final List<UUID> playerUUIDs;
    private final List<BattlePokemon> pokemonList;
    private PokemonBattle.Side side;

    public BattleActor(String name, List<UUID> playerUUIDs, List<BattlePokemon> pokemonList) {
        this.name = name; this.playerUUIDs = List.copyOf(playerUUIDs); this.pokemonList = List.copyOf(pokemonList);
        pokemonList.forEach(p -> p.setActor(this));
    }

    public String getName() { return name; }
    /** The players this actor stands for (none for a wild Pokémon). */
    public List<UUID> getPlayerUUIDs() { return playerUUIDs; }
    public List<BattlePokemon> getPokemonList() { return pokemonList; }
    /** The Pokémon it has out: the first that has not fainted. */
    public BattlePokemon getActivePokemon() {
        for (BattlePokemon p : pokemonList) if (!p.getEffectedPokemon().isFainted()) return p;
        return pokemonList.isEmpty() ? null : pokemonList.get(0);
    }
    public PokemonBattle.Side getSide() { return side; }
    public void setSide(PokemonBattle.Side side) { this.side = side; }
    public PokemonBattle getBattle() { return side == null ? null : side.getBattle(); }
    @Override public String toString() { return name; }
}
