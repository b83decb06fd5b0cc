package caltaro.synchro.client.render;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Shows the player's main-hand item on the morph's PokemonEntity while it is rendered.
 */
public class SynchroMorphedHeldItemRenderer {

    /**
     * Called before rendering — injects the player's main-hand item into the dummy entity.
     */
    public static void beforeRender(net.minecraft.world.entity.player.Player player, PokemonEntity dummy) {
        ItemStack stack = player.getMainHandItem();
        dummy.setShownItem(stack.isEmpty() ? ItemStack.EMPTY : stack);
    }

    /**
     * Called after rendering — clears the shown item again.
     */
    public static void afterRender(PokemonEntity dummy) {
        dummy.setShownItem(ItemStack.EMPTY);
    }
}
