// Stand-in for Minecraft's BlockState (not Mojang's code): a placed block's state (one state per block here, no properties).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean isAir() { return block.kind() == Block.Kind.AIR; }
    /** A full cube that entities and rays collide with. */
    public boolean blocksMotion() { return block.kind() == Block.Kind.SOLID; }
    public boolean liquid() { return block.kind() == Block.Kind.LIQUID; }
    public float getDestroySpeed(Level level, BlockPos pos) { return block.defaultDestroyTime(); }

    @Override public String toString() { return block.toString(); }
}
