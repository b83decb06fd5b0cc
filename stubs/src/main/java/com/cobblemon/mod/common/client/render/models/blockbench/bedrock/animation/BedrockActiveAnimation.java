// Stand-in for Cobblemon's BedrockActiveAnimation (not the original code): plays a bedrock animation once, for its length.
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;

public class BedrockActiveAnimation implements ActiveAnimation {
    private final BedrockAnimation animation;
    private float startedSeconds = -1f;

    public BedrockActiveAnimation(BedrockAnimation animation) { this.animation = animation; }

    public BedrockAnimation getAnimation() { return animation; }

    @Override public boolean isTransition() { return false; }
    @Override public float getDuration() { return animation.duration(); }
    @Override public boolean getEnduresPrimaryAnimations() { return false; }
    @Override public void start(PosableState state) { startedSeconds = state.getAnimationSeconds(); }

    /**
     * This stub's run moves no bones and only reports whether the duration is still running;
     * Cobblemon applies the keyframes to the model.
     */
    @Override
    public boolean run(RenderContext context, PosableModel model, PosableState state, float limbSwing, float limbSwingAmount,
                       float ageInTicks, float headYaw, float headPitch, float intensity) {
        if (startedSeconds < 0f) start(state);
        return state.getAnimationSeconds() - startedSeconds < animation.duration();
    }

    @Override public String toString() { return animation.name(); }
}
