// Stand-in for Cobblemon's SimpleQuirk (not the original code): a quirk that plays the animations it makes for a state.
package com.cobblemon.mod.common.client.render.models.blockbench.quirk;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.ActiveAnimation;
import java.util.List;
import kotlin.jvm.functions.Function1;

public class SimpleQuirk implements ModelQuirk<Object> {
    private final String name;
    private final Function1<PosableState, List<ActiveAnimation>> animations;

    public SimpleQuirk(String name, Function1<PosableState, List<ActiveAnimation>> animations) { this.name = name; this.animations = animations; }

    @Override public String getName() { return name; }
    public Function1<PosableState, List<ActiveAnimation>> getAnimations() { return animations; }
}
