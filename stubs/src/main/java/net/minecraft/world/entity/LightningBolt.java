// Stand-in for Minecraft's LightningBolt (not Mojang's code): strikes once: thunder (recorded), fire on its block, burns and hurts what is near.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class LightningBolt extends Entity {
    private int life = 2;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    @Override public void tick() {
        super.tick();
        if (life == 2 && !level().isClientSide()) {
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 10000f, 1f);
            BlockPos pos = blockPosition();
            if (level().getBlockState(pos).isAir() && level().getBlockState(pos.below()).blocksMotion())
                level().setBlockAndUpdate(pos, Blocks.FIRE.defaultBlockState());
            AABB area = new AABB(getX() - 3, getY() - 3, getZ() - 3, getX() + 3, getY() + 9, getZ() + 3);
            for (Entity e : level().getEntities(this, area, Entity::isAlive)) {
                e.igniteForSeconds(8.0f);
                e.hurt(damageSources().lightningBolt(), 5.0f);
            }
        }
        // The game's bolt may flash one to three more times and spread extra fire; this one
        // strikes once and is then discarded.
        if (--life < 0) discard();
    }

    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z, 0f, 0f); }
}
