/*
 * Mixin accessor that exposes PosableState's currentModel field through a getter only, so other
 * code can read which PosableModel the state holds but cannot replace it.
 */
package caltaro.synchro.mixin.client;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes PosableState's current model.
 */
@Mixin(PosableState.class)
public interface PosableStateAccessor {

    @Accessor("currentModel")
    PosableModel getCurrentModel();
}
