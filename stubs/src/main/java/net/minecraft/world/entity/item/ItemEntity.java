// Stand-in for Minecraft's ItemEntity (not Mojang's code): a dropped item stack that falls, and despawns after 5 minutes.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }

    @Override public void tick() {
        super.tick();
        if (item.isEmpty() || ++age >= 6000) discard();
    }

    /**
     * Only Age and Item are saved; the game's ItemEntity also stores Health and PickupDelay. This
     * stub has no pickup delay and does no stack merging.
     */
    @Override public void addAdditionalSaveData(CompoundTag tag) {
        tag.putShort("Age", (short) age);
        if (!item.isEmpty()) tag.put("Item", item.save(level().registryAccess()));
    }
    @Override public void readAdditionalSaveData(CompoundTag tag) {
        age = tag.getShort("Age");
        item = ItemStack.parseOptional(level().registryAccess(), tag.getCompound("Item"));
    }
}
