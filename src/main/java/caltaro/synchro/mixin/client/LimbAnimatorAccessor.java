/*
 * Mixin accessor with a getter and a setter for each of WalkAnimationState's position, speed and
 * speedOld fields. Callers use getPos, getSpeed and getPrevSpeed, which differ from the field
 * names.
 */
package caltaro.synchro.mixin.client;

import net.minecraft.world.entity.WalkAnimationState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes WalkAnimationState's position and speed fields.
 */
@Mixin(WalkAnimationState.class)
public interface LimbAnimatorAccessor {

    @Accessor("position") float getPos();
    @Accessor("position") void  setPos(float v);

    @Accessor("speed") float getSpeed();
    @Accessor("speed") void  setSpeed(float v);

    @Accessor("speedOld") float getPrevSpeed();
    @Accessor("speedOld") void  setPrevSpeed(float v);
}
