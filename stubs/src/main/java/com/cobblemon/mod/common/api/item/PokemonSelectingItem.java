// Stand-in for Cobblemon's PokemonSelectingItem (not Cobblemon's code): an item used on one Pokémon (candies, potions, revives).
package com.cobblemon.mod.common.api.item;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;

public interface PokemonSelectingItem {
    boolean canUseOnPokemon(ItemStack stack, Pokemon pokemon);

    /** Uses one of the stack on the Pokémon (the stack shrinks unless the player is creative); pass when it can't be used. */
    InteractionResultHolder<ItemStack> applyToPokemon(ServerPlayer player, ItemStack stack, Pokemon pokemon);

    static void consume(ServerPlayer player, ItemStack stack) { if (!player.isCreative()) stack.shrink(1); }
}
