// Stand-in for Cobblemon's ActiveAnimation (not the original code): an animation running on a posable state; run() poses the model each frame until it returns false.
package com.cobblemon.mod.common.client.render.models.blockbench.animation;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;

public interface ActiveAnimation {
    boolean isTransition();
    float getDuration();
    boolean getEnduresPrimaryAnimations();
    void start(PosableState state);
    boolean run(RenderContext context, PosableModel model, PosableState state, float limbSwing, float limbSwingAmount,
                float ageInTicks, float headYaw, float headPitch, float intensity);
}
