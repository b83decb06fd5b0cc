// Stand-in for Minecraft's ItemLike (not Mojang's code): anything that names an item (an item, or a block's item).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
