/*
 * Mixin accessor that returns PokemonEntity's delegate field, its PokemonSideDelegate, so other
 * code can reach it directly.
 */
package caltaro.synchro.mixin.client;

import com.cobblemon.mod.common.api.entity.PokemonSideDelegate;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes PokemonEntity's side delegate.
 */
@Mixin(PokemonEntity.class)
public interface PokemonEntityAccessor {
    @Accessor("delegate")
    PokemonSideDelegate getDelegate();
}
