// Stand-in for Minecraft's Pose (not Mojang's code): the body poses that pick an entity's dimensions.
package net.minecraft.world.entity;

public enum Pose { STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, DYING }
