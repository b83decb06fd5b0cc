// Stand-in for Minecraft's ItemPredicate (not Mojang's code): matches stacks whose item is in a set (any item if no set).
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Only the item set is tested; Minecraft's ItemPredicate also checks count, components and
 * sub-predicates.
 */
public record ItemPredicate(Optional<HolderSet<Item>> items) implements Predicate<ItemStack> {
    @Override public boolean test(ItemStack stack) {
        return items.isEmpty() || items.get().contains(stack.getItemHolder());
    }

    public static class Builder {
        private HolderSet<Item> items;

        public static Builder item() { return new Builder(); }

        public Builder of(ItemLike... items) {
            List<Holder<Item>> holders = new ArrayList<>();
            for (ItemLike i : items) holders.add(i.asItem().builtInRegistryHolder());
            this.items = HolderSet.direct(holders);
            return this;
        }

        public ItemPredicate build() { return new ItemPredicate(Optional.ofNullable(items)); }
    }
}
