// Stand-in for Cobblemon's Pose (not the original code): a named model pose: the pose types it serves, its animations and quirks.
package com.cobblemon.mod.common.client.render.models.blockbench.pose;

import com.cobblemon.mod.common.client.render.models.blockbench.animation.PoseAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.quirk.ModelQuirk;
import com.cobblemon.mod.common.entity.PoseType;
import java.util.Set;

public class Pose {
    private final String poseName;
    private final Set<PoseType> poseTypes;
    private final PoseAnimation[] animations;
    private final ModelQuirk<?>[] quirks;

    public Pose(String poseName, Set<PoseType> poseTypes, PoseAnimation[] animations, ModelQuirk<?>[] quirks) {
        this.poseName = poseName; this.poseTypes = poseTypes; this.animations = animations; this.quirks = quirks;
    }

    public String getPoseName() { return poseName; }
    public Set<PoseType> getPoseTypes() { return poseTypes; }
    public PoseAnimation[] getAnimations() { return animations; }
    public ModelQuirk<?>[] getQuirks() { return quirks; }
}
