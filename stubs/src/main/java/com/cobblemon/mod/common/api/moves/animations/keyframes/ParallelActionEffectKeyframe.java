// Stand-in for Cobblemon's ParallelActionEffectKeyframe (not Cobblemon's code): keyframes that run together.
package com.cobblemon.mod.common.api.moves.animations.keyframes;

import java.util.List;

public class ParallelActionEffectKeyframe implements ActionEffectKeyframe {
    private final List<ActionEffectKeyframe> keyframes;

    public ParallelActionEffectKeyframe(List<ActionEffectKeyframe> keyframes) { this.keyframes = List.copyOf(keyframes); }

    public List<ActionEffectKeyframe> getKeyframes() { return keyframes; }
}
