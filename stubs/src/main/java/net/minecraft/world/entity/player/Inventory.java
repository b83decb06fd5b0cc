// Stand-in for Minecraft's Inventory (not Mojang's code): 36 main slots (0-8 hotbar), 4 armor, 1 offhand; adding merges stacks.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36, SLOT_OFFHAND = 40;
    public final List<ItemStack> items = filled(INVENTORY_SIZE), armor = filled(4), offhand = filled(1);
    private final List<List<ItemStack>> compartments = List.of(items, armor, offhand);
    public final Player player;
    public int selected;

    public Inventory(Player player) { this.player = player; }

    private static List<ItemStack> filled(int n) { return new ArrayList<>(Collections.nCopies(n, ItemStack.EMPTY)); }

    public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    public ItemStack getItem(int slot) {
        for (List<ItemStack> c : compartments) { if (slot < c.size()) return c.get(slot); slot -= c.size(); }
        return ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        for (List<ItemStack> c : compartments) { if (slot < c.size()) { c.set(slot, stack); return; } slot -= c.size(); }
    }

    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY; }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    /** Tops up matching stacks, then fills free slots; what fits is taken from {@code stack}. True if all of it fit. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (player != null && player.getAbilities().instabuild && !contains(stack)) {
            int free = getFreeSlot();
            if (free >= 0) items.set(free, stack.copyWithCount(1));
            stack.setCount(0);
            return true;
        }
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
                // The game first tops up the selected slot, then the offhand, then the rest, and
                // fills the lowest free slot. This order also tries the selected slot first when
                // filling empty slots, and it never merges into the offhand.
                int slot = i == 0 ? selected : i == selected ? 0 : i; // the selected slot first, as the game prefers
                ItemStack s = items.get(slot);
                if (pass == 0 && !s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack) && s.getCount() < s.getMaxStackSize()) {
                    int n = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                    s.grow(n);
                    stack.shrink(n);
                } else if (pass == 1 && s.isEmpty()) {
                    items.set(slot, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
                }
            }
        }
        return stack.isEmpty();
    }

    /** Adds the stack; whatever doesn't fit is dropped into the level. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty() && player != null) player.drop(stack.copy(), false);
        stack.setCount(0);
    }

    public boolean contains(ItemStack stack) {
        for (List<ItemStack> c : compartments) for (ItemStack s : c) if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) return true;
        return false;
    }

    public int countItem(Item item) {
        int n = 0;
        for (List<ItemStack> c : compartments) for (ItemStack s : c) if (s.is(item)) n += s.getCount();
        return n;
    }

    public boolean isEmpty() {
        for (List<ItemStack> c : compartments) for (ItemStack s : c) if (!s.isEmpty()) return false;
        return true;
    }

    public void clearContent() { for (List<ItemStack> c : compartments) Collections.fill(c, ItemStack.EMPTY); }

    public void replaceWith(Inventory o) {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, o.getItem(i));
        selected = o.selected;
    }

    /** Every non-empty slot as {Slot: n, item...} (the offhand is slot 150 and armor 100-103, as in the game). */
    public ListTag save(ListTag list) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (s.isEmpty()) continue;
            CompoundTag t = (CompoundTag) s.save(player.level().registryAccess());
            t.putByte("Slot", (byte) (i < 36 ? i : i < 40 ? 100 + i - 36 : 150));
            list.add(t);
        }
        return list;
    }

    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            int slot = t.getByte("Slot") & 255;
            int index = slot < 36 ? slot : slot >= 100 && slot < 104 ? 36 + slot - 100 : slot == 150 ? SLOT_OFFHAND : -1;
            if (index >= 0) setItem(index, ItemStack.parseOptional(player.level().registryAccess(), t));
        }
    }
}
