// Stand-in for Cobblemon's ActionEffectKeyframe (not Cobblemon's code): one step of a move's action-effect timeline.
package com.cobblemon.mod.common.api.moves.animations.keyframes;

/**
 * This interface has no methods, unlike Cobblemon's keyframes, which each play their own effect.
 */
public interface ActionEffectKeyframe {}
