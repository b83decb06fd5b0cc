// Stand-in for Cobblemon's PrimaryAnimation (not the original code): the one main animation of a state; afterAction runs when it ends.
package com.cobblemon.mod.common.client.render.models.blockbench.animation;

import java.util.Set;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PrimaryAnimation {
    private final ActiveAnimation animation;
    private final boolean option; // kept as given; the host does not use it
    private Function1<Unit, Unit> afterAction = u -> u;

    /**
     * Curve and excluded labels are dropped here, unlike the real class, which keeps both.
     */
    public PrimaryAnimation(ActiveAnimation animation, Function1<Float, Float> curve, Set<String> excludedLabels, boolean option) {
        this.animation = animation; this.option = option;
    }

    public ActiveAnimation getAnimation() { return animation; }
    public Function1<Unit, Unit> getAfterAction() { return afterAction; }
    public void setAfterAction(Function1<Unit, Unit> afterAction) { this.afterAction = afterAction; }
}
