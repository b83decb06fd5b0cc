// Stand-in for Cobblemon's RenderablePokemon (not Cobblemon's code): what a model widget needs to draw a Pokémon (species, aspects, held item).
package com.cobblemon.mod.common.pokemon;

import java.util.Set;
import net.minecraft.world.item.ItemStack;

public class RenderablePokemon {
    private final Species species;
    private final Set<String> aspects;

    public RenderablePokemon(Species species, Set<String> aspects, ItemStack heldItem) {
        this.species = species; this.aspects = Set.copyOf(aspects);
    }

    public Species getSpecies() { return species; }
    public Set<String> getAspects() { return aspects; }
    public FormData getForm() { return species.getForm(aspects); }
}
