package caltaro.synchro.network;

import com.cobblemon.mod.common.api.entity.PokemonSideDelegate;
import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

import caltaro.synchro.mixin.client.PokemonEntityAccessor;

// ========================================================================
// Client-side animation player.
// ========================================================================

public class SynchroMorphAnimator {

    /**
     * Every map here is keyed by player UUID and concurrent, so any thread may read or update it
     * without extra locking.
     */
    private static final Map<UUID, PokemonEntity> dummies = new ConcurrentHashMap<>();
    private static final Map<UUID, AtomicLong> swingTimestamps = new ConcurrentHashMap<>();
    /**
     * Minimum gap between two swings of the same player in playSwingAnimation, measured against
     * System.currentTimeMillis.
     */
    private static final long SWING_COOLDOWN_MS = 250;
    /** The wing-flap idle each player is currently playing (avoid stacking one per tick). */
    private static final Map<UUID, ActiveAnimation> flapping = new ConcurrentHashMap<>();

    public static void register(Player player, PokemonEntity dummy) {
        dummies.put(player.getUUID(), dummy);
    }

    public static void unregister(Player player) {
        dummies.remove(player.getUUID());
    }

    @Nullable
    public static PokemonEntity getDummy(Player player) {
        return dummies.get(player.getUUID());
    }

    /**
     * Play a Cobblemon move animation on the player's dummy.
     * While airborne, the "air_*" variants of the category keys are tried first.
     */
    public static void playMoveAnimation(Player player, Set<String> animKeys) {
        PokemonEntity dummy = dummies.get(player.getUUID());
        if (dummy == null) return;

        PokemonSideDelegate sideDelegate = ((PokemonEntityAccessor) dummy).getDelegate();
        if (!(sideDelegate instanceof PokemonClientDelegate delegate)) return;

        // Mid-air: put the "air_" counterparts of the physical/special/status category keys
        // ahead of the given keys.
        boolean airborne = !player.onGround();
        // Insertion order is the priority order handed to addFirstAnimation, and the set drops
        // duplicates. For example, airborne with {"physical"} gives [air_physical, physical,
        // recoil, cry].
        Set<String> keys = new LinkedHashSet<>();
        if (airborne) {
            for (String k : animKeys) {
                if (k.equals("physical") || k.equals("special") || k.equals("status")) {
                    keys.add("air_" + k);
                }
            }
        }
        // A caller key that is already present keeps its earlier position and is not added again.
        keys.addAll(animKeys);
        // Recoil for damaging moves.
        if (animKeys.contains("physical") || animKeys.contains("special")) keys.add("recoil");
        // Cry as the last fallback for every move.
        keys.add("cry");
        delegate.addFirstAnimation(keys);
    }

    // Play the Nth simple quirk of the dummy's current pose (index wraps around).
    public static void playQuirk(Player player, int index) {
        PokemonEntity dummy = dummies.get(player.getUUID());
        if (dummy == null) return;
        PokemonSideDelegate sideDelegate = ((PokemonEntityAccessor) dummy).getDelegate();
        if (!(sideDelegate instanceof PokemonClientDelegate delegate)) return;
        com.cobblemon.mod.common.client.render.models.blockbench.PosableModel model = delegate.getCurrentModel();
        if (model == null) return;
        com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose pose = model.getPoses().get(delegate.getCurrentPose());
        if (pose == null) return;
        com.cobblemon.mod.common.client.render.models.blockbench.quirk.ModelQuirk<?>[] quirks = pose.getQuirks();
        if (quirks == null || quirks.length == 0) return;
        java.util.List<com.cobblemon.mod.common.client.render.models.blockbench.quirk.SimpleQuirk> playable = new java.util.ArrayList<>();
        for (com.cobblemon.mod.common.client.render.models.blockbench.quirk.ModelQuirk<?> q : quirks) {
            if (q instanceof com.cobblemon.mod.common.client.render.models.blockbench.quirk.SimpleQuirk sq) playable.add(sq);
        }
        if (playable.isEmpty()) return;
        // floorMod keeps negative or oversized indices in range. With 3 simple quirks, index 4
        // picks 1 and index -1 picks 2.
        com.cobblemon.mod.common.client.render.models.blockbench.quirk.SimpleQuirk q = playable.get(Math.floorMod(index, playable.size()));
        Iterable<com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation> anims =
                q.getAnimations().invoke(delegate);
        if (anims == null) return;
        // The completion callback does nothing; the animations finish on their own.
        kotlin.jvm.functions.Function1<com.cobblemon.mod.common.client.render.models.blockbench.PosableState, kotlin.Unit> noOp = s -> kotlin.Unit.INSTANCE;
        for (com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation anim : anims) {
            if (anim != null) delegate.addActiveAnimation(anim, noOp);
        }
    }

    /**
     * Returns -1 when there is no dummy, client delegate, model or pose, and 0 when the pose has
     * no quirk array. Like playQuirk, it counts only SimpleQuirk entries, so valid indices are
     * 0..n-1.
     */
    public static int currentQuirkCount(Player player) {
        PokemonEntity dummy = dummies.get(player.getUUID());
        if (dummy == null) return -1;
        PokemonSideDelegate sideDelegate = ((PokemonEntityAccessor) dummy).getDelegate();
        if (!(sideDelegate instanceof PokemonClientDelegate delegate)) return -1;
        com.cobblemon.mod.common.client.render.models.blockbench.PosableModel model = delegate.getCurrentModel();
        if (model == null) return -1;
        com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose pose = model.getPoses().get(delegate.getCurrentPose());
        if (pose == null) return -1;
        com.cobblemon.mod.common.client.render.models.blockbench.quirk.ModelQuirk<?>[] quirks = pose.getQuirks();
        if (quirks == null) return 0;
        int n = 0;
        for (com.cobblemon.mod.common.client.render.models.blockbench.quirk.ModelQuirk<?> q : quirks) {
            if (q instanceof com.cobblemon.mod.common.client.render.models.blockbench.quirk.SimpleQuirk) n++;
        }
        return n;
    }

    // ================================================================
    // Animation layer -- geometric transforms on the model's parts.
    //
    // Each animation is a small ActiveAnimation implementation whose
    // run() adds to the part rotations directly.
    // ================================================================

    /**
     * Swing animation with coalescing: at most one swing per player per
     * SWING_COOLDOWN_MS, so rapid repeated calls don't replay the animation
     * back-to-back.
     */
    public static void playSwingAnimation(Player player) {
        java.util.UUID uuid = player.getUUID();
        long now = System.currentTimeMillis();

        // Read the last-played timestamp; if the cooldown hasn't elapsed, drop.
        // Otherwise compare-and-swap so concurrent calls only play once.
        AtomicLong stamp = swingTimestamps.computeIfAbsent(uuid, k -> new AtomicLong(0));
        long last = stamp.get();
        if (now - last < SWING_COOLDOWN_MS) return;
        // If another thread changed the stamp after the read, the compare-and-set fails and this
        // call drops. Only one of several racing calls plays the swing.
        if (!stamp.compareAndSet(last, now)) return;

        playSwingOnDummy(dummies.get(uuid));
    }

    /**
     * Direct variant -- skips the per-player cooldown.
     */
    public static void playSwingOnPlayer(Player player) {
        playSwingOnDummy(dummies.get(player.getUUID()));
    }

    /**
     * Idle wing-flap. Oscillates the left/right wing (or arm) bones' Z rotation while the
     * player is airborne and not swimming. At most one runs per player — re-calling while
     * one is running is a no-op.
     */
    public static void ensureWingFlap(Player player) {
        java.util.UUID uuid = player.getUUID();
        // An entry in flapping is what marks a flap as running; each flap's run() ends itself once
        // its entry is gone or replaced.
        if (flapping.containsKey(uuid)) return;

        PokemonEntity dummy = dummies.get(uuid);
        if (dummy == null) return;
        PokemonSideDelegate sideDelegate = ((PokemonEntityAccessor) dummy).getDelegate();
        if (!(sideDelegate instanceof PokemonClientDelegate delegate)) return;
        com.cobblemon.mod.common.client.render.models.blockbench.PosableModel model = delegate.getCurrentModel();
        if (model == null) return;
        Map<String, ModelPart> parts = model.getRelevantPartsByName();
        // Prefer wing bones; no-op silently if the model has neither wings nor arms.
        ModelPart left = findSideBone(parts, "wing", true);
        ModelPart right = findSideBone(parts, "wing", false);
        // Fall back to arm bones.
        if (left == null && right == null) {
            left = findSideBone(parts, "arm", true);
            right = findSideBone(parts, "arm", false);
        }
        // Either side may still be null here; the flap animation skips a missing side.
        if (left == null && right == null) return;

        SynchroWingFlapAnimation flap = new SynchroWingFlapAnimation(left, right, player, uuid);
        // The entry must be in the map before the animation is added, because run() checks
        // flapping.get(uuid) == this and would end on its first frame otherwise.
        flapping.put(uuid, flap);
        delegate.addActiveAnimation(flap, s -> kotlin.Unit.INSTANCE);
    }

    /** Stop the running idle wing-flap, if any. */
    public static void stopWingFlap(Player player) {
        // Nothing is cancelled directly; the running flap sees its entry gone on its next run()
        // and returns false.
        flapping.remove(player.getUUID());
    }

    /**
     * Find the best single bone for the given side whose name contains {@code limb}.
     * Tie-break rules for models that have multiple "wing"/"arm" parts:
     *   1. Names containing "closed" lose to the others
     *   2. Shorter names win
     */
    private static ModelPart findSideBone(Map<String, ModelPart> parts, String limb, boolean leftSide) {
        String want  = leftSide ? "left"  : "right";
        String avoid = leftSide ? "right" : "left";
        String bestName = null;
        ModelPart best = null;
        for (Map.Entry<String, ModelPart> e : parts.entrySet()) {
            String n = e.getKey().toLowerCase(java.util.Locale.ROOT);
            if (!n.contains(limb)) continue;
            // Side match: substring "left" / trailing "_l" / leading "l_"
            boolean isSide = n.contains(want)
                    || n.endsWith("_" + want.charAt(0))
                    || n.startsWith(want.charAt(0) + "_");
            if (!isSide) continue;
            // Skips names that also mention the other side, e.g. "wing_right_l" when looking for
            // the left wing.
            if (n.contains(avoid)) continue;  // mis-routed
            // score(bestName) is only evaluated once best is set, so bestName is never null there.
            // With a strict <, an equal score keeps the entry seen first in map iteration order.
            if (best == null || score(n) < score(bestName)) {
                best = e.getValue();
                bestName = n;
            }
        }
        return best;
    }

    /**
     * "closed" adds 1000, so a closed bone loses to any open one shorter than 1000 chars. For
     * example, "wing_left" scores 9 and "wing_left_closed" scores 1016.
     */
    private static int score(String name) {
        return (name.contains("closed") ? 1000 : 0) + name.length();
    }

    private static void playSwingOnDummy(PokemonEntity dummy) {
        if (dummy == null) return;
        PokemonSideDelegate sideDelegate = ((PokemonEntityAccessor) dummy).getDelegate();
        if (!(sideDelegate instanceof PokemonClientDelegate delegate)) return;
        PosableModel model = delegate.getCurrentModel();
        if (model == null) return;
        Map<String, ModelPart> parts = model.getRelevantPartsByName();
        // Only these exact names are looked up here, unlike the fuzzy matching in findSideBone.
        ModelPart armRight = parts.get("arm_right");
        ModelPart armLeft = parts.get("arm_left");
        Function1<PosableState, Unit> noOp = s -> Unit.INSTANCE;
        if (armRight == null && armLeft == null) {
            // No arms: nod the head instead.
            ModelPart head = parts.get("head");
            if (head == null) return;
            delegate.addActiveAnimation(new SynchroSingleBoneSwingAnimation(head, 0.45F, 0.15F, 0.0F), noOp);
        } else {
            // The right arm wins when both exist.
            ModelPart arm = armRight != null ? armRight : armLeft;
            delegate.addActiveAnimation(new SynchroSingleBoneSwingAnimation(arm, 0.25F, -1.0F, 0.025F), noOp);
        }
    }

    /** One half-sine swing of a single bone over DURATION seconds. */
    private static final class SynchroSingleBoneSwingAnimation implements ActiveAnimation {
        private static final float DURATION = 0.4F;
        private final ModelPart bone;
        private final float pitchDelta;
        private final float yawDelta;
        private final float rollDelta;
        /**
         * -1 means not started yet; run() sets the start time itself if start() was never called.
         */
        private float startedTime = -1.0F;

        SynchroSingleBoneSwingAnimation(ModelPart bone, float pitchDelta, float yawDelta, float rollDelta) {
            this.bone = bone;
            this.pitchDelta = pitchDelta;
            this.yawDelta = yawDelta;
            this.rollDelta = rollDelta;
        }

        public boolean isTransition() {
            return false;
        }

        public float getDuration() {
            return DURATION;
        }

        public boolean getEnduresPrimaryAnimations() {
            return true;
        }

        public void start(PosableState state) {
            startedTime = state.getAnimationSeconds();
        }

        public boolean run(RenderContext context, PosableModel model, PosableState state, float limbSwing,
                float limbSwingAmount, float ageInTicks, float headYaw, float headPitch, float intensity) {
            if (startedTime < 0.0F) {
                startedTime = state.getAnimationSeconds();
            }
            float elapsed = state.getAnimationSeconds() - startedTime;
            // Returning false ends the animation once DURATION has passed.
            if (elapsed >= DURATION) return false;
            // Half sine: 0 at the start, peak at 0.2 s, back to 0 at 0.4 s. The offsets are added
            // to the rotations the pose already set, so they stack.
            float arc = (float) Math.sin(elapsed / DURATION * Math.PI);
            bone.xRot += arc * pitchDelta;
            bone.yRot += arc * yawDelta;
            bone.zRot += arc * rollDelta;
            return true;
        }
    }

    /** Continuous wing flap; ends once the player lands, swims or is removed, or it is stopped. */
    private static final class SynchroWingFlapAnimation implements ActiveAnimation {
        private static final float AMPLITUDE = 0.7F;
        private static final float FLAPS_PER_SEC = 3.0F;
        private final ModelPart left;
        private final ModelPart right;
        private final Player player;
        private final UUID uuid;

        SynchroWingFlapAnimation(ModelPart left, ModelPart right, Player player, UUID uuid) {
            this.left = left;
            this.right = right;
            this.player = player;
            this.uuid = uuid;
        }

        public boolean isTransition() {
            return false;
        }

        public float getDuration() {
            // There is no fixed end; the conditions checked in run() decide the lifetime.
            return Float.MAX_VALUE;
        }

        public boolean getEnduresPrimaryAnimations() {
            return true;
        }

        public void start(PosableState state) {}

        public boolean run(RenderContext context, PosableModel model, PosableState state, float limbSwing,
                float limbSwingAmount, float ageInTicks, float headYaw, float headPitch, float intensity) {
            if (flapping.get(uuid) == this && !player.isRemoved() && !player.onGround() && !player.isSwimming()) {
                // This is based on absolute animation seconds rather than a start time. At 3
                // flaps/s one cycle takes 1/3 s, and the Z rotation swings ±0.7.
                float flap = (float) (Math.sin(state.getAnimationSeconds() * FLAPS_PER_SEC * 2.0 * Math.PI)
                        * AMPLITUDE);
                if (left != null) left.zRot += flap;
                // The opposite sign makes the two sides move as mirror images.
                if (right != null) right.zRot -= flap;
                return true;
            }
            // The two-argument remove only drops the entry if it still maps to this instance, so a
            // newer flap registered for the same player is left alone.
            flapping.remove(uuid, this);
            return false;
        }
    }

}
