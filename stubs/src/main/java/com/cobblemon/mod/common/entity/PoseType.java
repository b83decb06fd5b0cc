// Stand-in for Cobblemon's PoseType (not Cobblemon's code): the kinds of pose a Pokémon model can be in.
package com.cobblemon.mod.common.entity;

public enum PoseType { STAND, WALK, SLEEP, HOVER, FLY, GLIDE, FLOAT, SWIM, SHOULDER_LEFT, SHOULDER_RIGHT, PROFILE, PORTRAIT, NONE }
