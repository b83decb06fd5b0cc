// Stand-in for Cobblemon's Evolution (not Cobblemon's code): an evolution (id, result properties, requirements) and applying it.
package com.cobblemon.mod.common.api.pokemon.evolution;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.requirement.Requirement;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.List;

public abstract class Evolution {
    private final String id;
    private final PokemonProperties result;
    private final List<Requirement> requirements;

    protected Evolution(String id, PokemonProperties result, List<Requirement> requirements) {
        this.id = id; this.result = result; this.requirements = List.copyOf(requirements);
    }

    public String getId() { return id; }
    public PokemonProperties getResult() { return result; }
    public List<Requirement> getRequirements() { return requirements; }

    /** Turns the Pokémon into the result: damage taken carries over, and it learns the new form's moves of its current level. */
    public void applyTo(Pokemon pokemon) {
        int damage = pokemon.getMaxHealth() - pokemon.getCurrentHealth();
        boolean fainted = pokemon.getCurrentHealth() <= 0;
        result.apply(pokemon);
        pokemon.setCurrentHealth(fainted ? 0 : Math.max(1, pokemon.getMaxHealth() - damage));
        for (MoveTemplate t : pokemon.getForm().getMoves().getLevelUpMovesAt(pokemon.getLevel())) pokemon.learnMove(t);
    }

    @Override public String toString() { return id; }
}
