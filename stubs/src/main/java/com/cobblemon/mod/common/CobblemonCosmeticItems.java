// Stand-in for Cobblemon's CobblemonCosmeticItems (not Cobblemon's code): the cosmetic item definitions and the lookup for a Pokémon and item.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.cosmetic.CosmeticItemDefinition;
import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class CobblemonCosmeticItems {
    /** Species ids (empty: any species), item ids, aspects. */
    public static final List<CosmeticItemDefinition> DEFINITIONS = List.of(
            new CosmeticItemDefinition(List.of("pichu", "pikachu", "raichu", "eevee", "charmander", "squirtle", "bulbasaur"),
                    List.of("minecraft:carved_pumpkin"), List.of("cosmetic=pumpkin_hat")));

    private CobblemonCosmeticItems() {}

    /** The definition letting this Pokémon wear this item, or null. */
    public static CosmeticItemDefinition findValidCosmeticForPokemonAndItem(RegistryAccess registryAccess, Pokemon pokemon, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) return null;
        String species = pokemon.getSpecies().getResourceIdentifier().getPath();
        for (CosmeticItemDefinition d : DEFINITIONS)
            if ((d.getSpecies().isEmpty() || d.getSpecies().contains(species)) && d.getItems().contains(id.toString())) return d;
        return null;
    }
}
