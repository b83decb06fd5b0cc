// Stand-in for Cobblemon's BedrockPoseAnimation (not the original code): a pose's idle animation, backed by a bedrock animation.
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation;

import com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseAnimation;

public class BedrockPoseAnimation implements PoseAnimation {
    private final BedrockAnimation animation;

    public BedrockPoseAnimation(BedrockAnimation animation) { this.animation = animation; }

    public BedrockAnimation getAnimation() { return animation; }
}
