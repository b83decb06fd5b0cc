// Stand-in for Cobblemon's EntityQueryRequirement (not Cobblemon's code): a requirement checked against an entity (the Pokémon's own, unless one is given).
package com.cobblemon.mod.common.api.pokemon.requirement;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.world.entity.LivingEntity;

public interface EntityQueryRequirement extends Requirement {
    boolean check(Pokemon pokemon, LivingEntity queriedEntity);

    @Override default boolean check(Pokemon pokemon) {
        LivingEntity entity = pokemon.getEntity();
        return entity != null && check(pokemon, entity);
    }
}
