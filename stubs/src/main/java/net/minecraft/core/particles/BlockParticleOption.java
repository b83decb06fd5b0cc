// Stand-in for Minecraft's BlockParticleOption (not Mojang's code): a particle made from a block's texture.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) { this.type = type; this.state = state; }

    @Override public ParticleType<BlockParticleOption> getType() { return type; }
    @Override public String describe() { return type.getId() + " " + state; }
}
