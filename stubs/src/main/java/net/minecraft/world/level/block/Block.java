// Stand-in for Minecraft's Block (not Mojang's code): a block kind with its hardness, collision and fluid nature.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public class Block implements ItemLike {
    /** AIR: nothing; SOLID: full cube with collision; PLANT: no collision (plants, snow layer, fire); LIQUID: water, lava. */
    public enum Kind { AIR, SOLID, PLANT, LIQUID }

    private final Kind kind;
    private final float destroyTime;
    private final BlockState defaultState;
    private Block drop = this;

    public Block(Kind kind, float destroyTime) {
        this.kind = kind;
        this.destroyTime = destroyTime;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() { return defaultState; }

    /** Breaking this block drops {@code other}'s item instead of its own (AIR: nothing). */
    public Block dropsAs(Block other) { drop = other; return this; }

    /** The item that breaking this block drops, or air. */
    public Item getDropItem() { return drop == this ? asItem() : drop.asItem(); }
    public Kind kind() { return kind; }
    /** Hardness; negative means unbreakable. */
    public float defaultDestroyTime() { return destroyTime; }

    /** The item of the same id, or air. */
    @Override public Item asItem() {
        Item item = BuiltInRegistries.ITEM.get(BuiltInRegistries.BLOCK.getKey(this));
        return item == null ? Items.AIR : item;
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "block." + id.getNamespace() + "." + id.getPath();
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.BLOCK.getKey(this)); }
}
