// Stand-in for Cobblemon's PosableModel (not the original code): a model's poses, named bones and the named animations it can play; nothing is drawn.
package com.cobblemon.mod.common.client.render.models.blockbench;

import com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose;
import com.cobblemon.mod.common.entity.PoseType;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.model.geom.ModelPart;

public class PosableModel {
    private final String name;
    private final Map<String, Pose> poses;
    private final Map<String, ModelPart> parts;
    private final Set<String> animations;

    public PosableModel(String name, Map<String, Pose> poses, Map<String, ModelPart> parts, Set<String> animations) {
        this.name = name; this.poses = poses; this.parts = parts; this.animations = animations;
    }

    public String getName() { return name; }
    public Map<String, Pose> getPoses() { return poses; }
    public Map<String, ModelPart> getRelevantPartsByName() { return parts; }
    public boolean hasAnimation(String animation) { return animations.contains(animation); }

    public Pose getFirstSuitablePose(PosableState state, PoseType poseType) {
        for (Pose p : poses.values()) if (p.getPoseTypes().contains(poseType)) return p;
        return null;
    }

    /** Bones back to rest before a frame's animations apply. */
    public void resetParts() { parts.values().forEach(ModelPart::resetPose); }
}
