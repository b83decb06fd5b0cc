// Stand-in for Cobblemon's CobblemonEntities (not Cobblemon's code): the Pokémon entity type, registered as cobblemon:pokemon.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class CobblemonEntities {
    public static final EntityType<PokemonEntity> POKEMON =
            EntityType.<PokemonEntity>register("cobblemon:pokemon", PokemonEntity::new, 1f, 1f, 0.85f, false).attribute(Attributes.MOVEMENT_SPEED, 0.35);

    private CobblemonEntities() {}
}
