// Stand-in for Cobblemon's PokemonClientDelegate (not the original code): the client side of a Pokémon entity: its posable state, model and animations.
package com.cobblemon.mod.common.client.entity;

import com.cobblemon.mod.common.api.entity.PokemonSideDelegate;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.Entity;

public class PokemonClientDelegate extends PosableState implements PokemonSideDelegate {
    private static final Map<Entity, PokemonClientDelegate> BY_ENTITY = Collections.synchronizedMap(new WeakHashMap<>());
    private PokemonEntity entity;

    /** Called by the entity that owns this delegate (a Pokémon entity in a client level). */
    public void initialize(PokemonEntity entity) {
        this.entity = entity;
        BY_ENTITY.put(entity, this);
    }

    /** The client delegate of an entity, or null when it has none (not a client Pokémon). */
    public static PokemonClientDelegate of(Entity entity) { return BY_ENTITY.get(entity); }

    public PokemonEntity getEntity() { return entity; }

    @Override
    protected String label() { return entity == null ? "pokemon" : entity.getPokemon().getSpecies().getName(); }

    /** A render frame, as the Pokémon renderer does it: pick the model for species and aspects, then animate. */
    public String standin$frame(PokemonEntity pokemon, float seconds) {
        currentModel = VaryingModelRepository.INSTANCE.getPoser(pokemon.getPokemon().getSpecies(), currentAspects);
        if (currentPose == null) setPoseToFirstSuitable(PoseType.STAND);
        return standin$advance(seconds);
    }
}
