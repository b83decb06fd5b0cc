// Stand-in for Cobblemon's RenderablePokemon (not Cobblemon's code): what a model widget needs to draw a Pokémon (species, aspects, held item).
package com.cobblemon.mod.common.pokemon;

import java.util.Set;
import net.minecraft.world.item.ItemStack;

public class RenderablePokemon {
    private final Species species;
    private final Set<String> aspects;
    private final ItemStack heldItem;

    public RenderablePokemon(Species species, Set<String> aspects, ItemStack heldItem) {
        this.species = species; this.aspects = Set.copyOf(aspects); this.heldItem = heldItem;
    }

    public Species getSpecies() { return species; }
    public Set<String> getAspects() { return aspects; }
    public ItemStack getHeldItem() { return heldItem; }
    public FormData getForm() { return species.getForm(aspects); }
}
