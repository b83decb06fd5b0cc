// Stand-in for Cobblemon's CandyItem (not Cobblemon's code): rare candy and EXP candies; a calculator says how much experience one gives.
package com.cobblemon.mod.common.item.interactive;

import com.cobblemon.mod.common.api.item.PokemonSelectingItem;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceSource;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class CandyItem extends Item implements PokemonSelectingItem {
    public interface Calculator { int calculate(ServerPlayer player, Pokemon pokemon); }

    /** Rare Candy: exactly what the Pokémon needs to reach its next level. */
    public static final Calculator RARE_CANDY = (player, pokemon) -> pokemon.getExperienceToNextLevel();
    public static Calculator fixed(int experience) { return (player, pokemon) -> experience; }
    private static final ExperienceSource SOURCE = new ExperienceSource() {};

    private final Calculator calculator;

    public CandyItem(Calculator calculator) { super(new Item.Properties()); this.calculator = calculator; }

    public Calculator getCalculator() { return calculator; }

    /**
     * The level cap is fixed at 100 in this stub; Cobblemon reads the maximum level from its
     * config.
     */
    @Override public boolean canUseOnPokemon(ItemStack stack, Pokemon pokemon) { return pokemon.getLevel() < 100; }

    @Override public InteractionResultHolder<ItemStack> applyToPokemon(ServerPlayer player, ItemStack stack, Pokemon pokemon) {
        int xp = calculator.calculate(player, pokemon);
        if (!canUseOnPokemon(stack, pokemon) || xp <= 0) return InteractionResultHolder.pass(stack);
        pokemon.addExperience(SOURCE, xp);
        PokemonSelectingItem.consume(player, stack);
        return InteractionResultHolder.success(stack);
    }
}
