// Stand-in for Cobblemon's BattlePokemon (not Cobblemon's code): a Pokémon taking part in a battle (its original, the copy that battles, its entity).
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.UUID;

public class BattlePokemon {
    private final Pokemon originalPokemon, effectedPokemon;
    private BattleActor actor;
    private PokemonEntity entity;

    public BattlePokemon(Pokemon originalPokemon, Pokemon effectedPokemon, PokemonEntity entity) {
        this.originalPokemon = originalPokemon; this.effectedPokemon = effectedPokemon; this.entity = entity;
    }

    public Pokemon getOriginalPokemon() { return originalPokemon; }
    /** The Pokémon the battle changes (the original itself unless the party was cloned). */
    public Pokemon getEffectedPokemon() { return effectedPokemon; }
    public UUID getUuid() { return effectedPokemon.getUuid(); }
    public BattleActor getActor() { return actor; }
    public void setActor(BattleActor actor) { this.actor = actor; }
    public PokemonEntity getEntity() { return entity; }
    public void setEntity(PokemonEntity entity) { this.entity = entity; }
}
