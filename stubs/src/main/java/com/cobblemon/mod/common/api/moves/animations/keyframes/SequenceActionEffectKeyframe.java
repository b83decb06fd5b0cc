// Stand-in for Cobblemon's SequenceActionEffectKeyframe (not Cobblemon's code): keyframes that run one after another.
package com.cobblemon.mod.common.api.moves.animations.keyframes;

import java.util.List;

public class SequenceActionEffectKeyframe implements ActionEffectKeyframe {
    private final List<ActionEffectKeyframe> keyframes;

    public SequenceActionEffectKeyframe(List<ActionEffectKeyframe> keyframes) { this.keyframes = List.copyOf(keyframes); }

    public List<ActionEffectKeyframe> getKeyframes() { return keyframes; }
}
