// Stand-in for Cobblemon's PotionItem (not Cobblemon's code): a potion that restores a Pokémon's HP (and status for a Full Restore).
package com.cobblemon.mod.common.item.interactive;

import com.cobblemon.mod.common.api.item.PokemonSelectingItem;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class PotionItem extends Item implements PokemonSelectingItem {
    private final PotionType type;

    public PotionItem(PotionType type) { super(new Item.Properties()); this.type = type; }

    public PotionType getType() { return type; }

    @Override public boolean canUseOnPokemon(ItemStack stack, Pokemon pokemon) {
        return !pokemon.isFainted() && (pokemon.getCurrentHealth() < pokemon.getMaxHealth() || type.getCuresStatus() && pokemon.getStatus() != null);
    }

    @Override public InteractionResultHolder<ItemStack> applyToPokemon(ServerPlayer player, ItemStack stack, Pokemon pokemon) {
        if (!canUseOnPokemon(stack, pokemon)) return InteractionResultHolder.pass(stack);
        int max = pokemon.getMaxHealth();
        pokemon.setCurrentHealth(type.getAmount() < 0 ? max : pokemon.getCurrentHealth() + type.getAmount());
        if (type.getCuresStatus()) pokemon.setStatus(null);
        PokemonSelectingItem.consume(player, stack);
        return InteractionResultHolder.success(stack);
    }
}
