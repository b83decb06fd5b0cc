// Stand-in for Minecraft's WalkAnimationState (not the original code): limb-swing state of an entity (position, speed, previous speed).
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float position;
    private float speed;
    private float speedOld;
}
