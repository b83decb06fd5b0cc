// Stand-in for Cobblemon's ReviveItem (not Cobblemon's code): revives a fainted Pokémon to half HP, or all of it (Max Revive).
package com.cobblemon.mod.common.item.interactive;

import com.cobblemon.mod.common.api.item.PokemonSelectingItem;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ReviveItem extends Item implements PokemonSelectingItem {
    private final boolean max;

    public ReviveItem(boolean max) { super(new Item.Properties()); this.max = max; }

    public boolean getMax() { return max; }

    @Override public boolean canUseOnPokemon(ItemStack stack, Pokemon pokemon) { return pokemon.isFainted(); }

    @Override public InteractionResultHolder<ItemStack> applyToPokemon(ServerPlayer player, ItemStack stack, Pokemon pokemon) {
        if (!canUseOnPokemon(stack, pokemon)) return InteractionResultHolder.pass(stack);
        int hp = pokemon.getMaxHealth();
        pokemon.setCurrentHealth(max ? hp : Math.max(1, (int) Math.ceil(hp / 2.0)));
        pokemon.setStatus(null);
        PokemonSelectingItem.consume(player, stack);
        return InteractionResultHolder.success(stack);
    }
}
