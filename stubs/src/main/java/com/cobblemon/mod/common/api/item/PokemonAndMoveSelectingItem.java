// Stand-in for Cobblemon's PokemonAndMoveSelectingItem (not Cobblemon's code): an item used on one move of a Pokémon (ethers).
package com.cobblemon.mod.common.api.item;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;

public interface PokemonAndMoveSelectingItem extends PokemonSelectingItem {
    boolean canUseOnMove(ItemStack stack, Move move);

    /** Applies the item to the move (the caller uses up the item). */
    void applyToPokemon(ServerPlayer player, ItemStack stack, Pokemon pokemon, Move move);

    @Override default boolean canUseOnPokemon(ItemStack stack, Pokemon pokemon) {
        return pokemon.getMoveSet().getMoves().stream().anyMatch(m -> canUseOnMove(stack, m));
    }

    /** Without a move chosen: the first move it can be used on. */
    @Override default InteractionResultHolder<ItemStack> applyToPokemon(ServerPlayer player, ItemStack stack, Pokemon pokemon) {
        for (Move m : pokemon.getMoveSet().getMoves())
            if (canUseOnMove(stack, m)) {
                applyToPokemon(player, stack, pokemon, m);
                PokemonSelectingItem.consume(player, stack);
                return InteractionResultHolder.success(stack);
            }
        return InteractionResultHolder.pass(stack);
    }
}
