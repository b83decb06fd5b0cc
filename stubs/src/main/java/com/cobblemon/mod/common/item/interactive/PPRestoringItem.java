// Stand-in for Cobblemon's ether items (not Cobblemon's code): restores PP to one move (Ether 10, Max Ether all).
package com.cobblemon.mod.common.item.interactive;

import com.cobblemon.mod.common.api.item.PokemonAndMoveSelectingItem;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class PPRestoringItem extends Item implements PokemonAndMoveSelectingItem {
    private final int amount;

    /** @param amount PP restored; -1 restores all */
    public PPRestoringItem(int amount) { super(new Item.Properties()); this.amount = amount; }

    public int getAmount() { return amount; }

    @Override public boolean canUseOnMove(ItemStack stack, Move move) { return move != null && move.getCurrentPp() < move.getMaxPp(); }

    @Override public void applyToPokemon(ServerPlayer player, ItemStack stack, Pokemon pokemon, Move move) {
        if (canUseOnMove(stack, move)) move.setCurrentPp(amount < 0 ? move.getMaxPp() : move.getCurrentPp() + amount);
    }
}
