// Stand-in for Architectury's InteractionEvent (not Architectury's code): item use and entity interaction hooks.
package dev.architectury.event.events.common;

import dev.architectury.event.CompoundEventResult;
import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Item-use and entity-interaction hooks; a final class here, where Architectury declares an
 * interface.
 */
public final class InteractionEvent {
    public static final Event<RightClickItem> RIGHT_CLICK_ITEM = new Event<>();
    public static final Event<InteractEntity> INTERACT_ENTITY = new Event<>();

    private InteractionEvent() {}

    public interface RightClickItem { CompoundEventResult<ItemStack> click(Player player, InteractionHand hand); }

    public interface InteractEntity { EventResult interact(Player player, Entity entity, InteractionHand hand); }
}
