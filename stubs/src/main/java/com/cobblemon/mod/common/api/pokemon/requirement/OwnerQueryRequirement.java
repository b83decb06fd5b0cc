// Stand-in for Cobblemon's OwnerQueryRequirement (not Cobblemon's code): a requirement checked against the Pokémon's owner.
package com.cobblemon.mod.common.api.pokemon.requirement;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.server.level.ServerPlayer;

public interface OwnerQueryRequirement extends Requirement {
    boolean checkPlayer(Pokemon pokemon, ServerPlayer owner);

    @Override default boolean check(Pokemon pokemon) {
        ServerPlayer owner = pokemon.getOwnerPlayer();
        return owner != null && checkPlayer(pokemon, owner);
    }
}
