// Stand-in for Cobblemon's PosableState (not the original code): a posable thing's current model, pose and running animations; changes are recorded.
package com.cobblemon.mod.common.client.render.models.blockbench;

import com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.PrimaryAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockActiveAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.cobblemon.mod.common.entity.PoseType;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import net.minecraft.client.model.geom.ModelPart;
import standin.Recorder;

public class PosableState {
    protected PosableModel currentModel;
    protected String currentPose;
    protected Set<String> currentAspects = new HashSet<>();
    private final List<ActiveAnimation> activeAnimations = new ArrayList<>();
    private PrimaryAnimation primaryAnimation;
    private float primaryStarted = -1f;
    private float animationSeconds;

    /** Name used in the recorded lines. */
    protected String label() { return "model"; }

    public PosableModel getCurrentModel() { return currentModel; }
    public String getCurrentPose() { return currentPose; }
    public void setCurrentAspects(Set<String> aspects) { currentAspects = new HashSet<>(aspects); }
    public float getAnimationSeconds() { return animationSeconds; }
    public PrimaryAnimation getPrimaryAnimation() { return primaryAnimation; }

    public void setPose(String poseName) {
        if (!poseName.equals(currentPose)) Recorder.record("pose " + label() + " -> " + poseName);
        currentPose = poseName;
    }

    public void setPoseToFirstSuitable(PoseType poseType) {
        Pose pose = currentModel == null ? null : currentModel.getFirstSuitablePose(this, poseType);
        if (pose != null) setPose(pose.getPoseName());
    }

    public void addPrimaryAnimation(PrimaryAnimation primary) {
        String before = primaryAnimation == null ? null : primaryAnimation.getAnimation().toString();
        if (!primary.getAnimation().toString().equals(before)) Recorder.record("animation " + label() + " primary " + primary.getAnimation());
        primaryAnimation = primary;
        primaryStarted = -1f;
        activeAnimations.removeIf(a -> !a.getEnduresPrimaryAnimations());
    }

    public void addActiveAnimation(ActiveAnimation animation, Function1<PosableState, Unit> beforeStart) {
        Recorder.record("animation " + label() + " plays " + name(animation));
        beforeStart.invoke(this);
        activeAnimations.add(animation);
        animation.start(this);
    }

    /** Plays the first of these animations the model has (a move's animation keys, most specific first). */
    public void addFirstAnimation(Set<String> animations) {
        String found = null;
        if (currentModel != null) for (String a : animations) if (currentModel.hasAnimation(a)) { found = a; break; }
        Recorder.record("animation " + label() + " asked for " + animations + " -> " + (found == null ? "none played" : "plays " + found));
        if (found == null) return;
        String anim = "animation." + currentModel.getName() + "." + found;
        // The animation played is a made-up one-second Bedrock animation named from the model and
        // key; the library plays the model's own animation of that name, with its real length.
        addPrimaryAnimation(new PrimaryAnimation(new BedrockActiveAnimation(new BedrockAnimation(anim, 1f)), f -> f, Set.of(), false));
    }

    private static String name(ActiveAnimation a) { return a instanceof BedrockActiveAnimation ? a.toString() : a.getClass().getSimpleName(); }

    /** One frame at this animation time: runs the primary and active animations; returns what the frame shows. */
    public String standin$advance(float seconds) {
        animationSeconds = seconds;
        if (currentModel == null) return " (no model)";
        currentModel.resetParts();
        RenderContext context = new RenderContext();
        float ticks = seconds * 20f;
        PrimaryAnimation primary = primaryAnimation;
        if (primary != null) {
            ActiveAnimation a = primary.getAnimation();
            if (primaryStarted < 0f) { primaryStarted = seconds; a.start(this); }
            // Limb swing and head angles are passed as zero and intensity as 1, where the
            // library's renderer passes the entity's live values.
            if (!a.run(context, currentModel, this, 0f, 0f, ticks, 0f, 0f, 1f) || seconds - primaryStarted >= a.getDuration()) {
                primaryAnimation = null;
                primary.getAfterAction().invoke(Unit.INSTANCE);
            }
        }
        List<String> running = new ArrayList<>();
        for (ActiveAnimation a : new ArrayList<>(activeAnimations)) {
            if (a.run(context, currentModel, this, 0f, 0f, ticks, 0f, 0f, 1f)) running.add(name(a));
            else activeAnimations.remove(a);
        }
        List<String> moved = new ArrayList<>();
        for (ModelPart p : currentModel.getRelevantPartsByName().values())
            if (p.xRot != 0f || p.yRot != 0f || p.zRot != 0f) moved.add(p.toString());
        return " pose " + currentPose + (primary != null ? " primary " + primary.getAnimation() : "")
                + (running.isEmpty() ? "" : " active " + running) + (moved.isEmpty() ? "" : " bones " + moved);
    }
}
