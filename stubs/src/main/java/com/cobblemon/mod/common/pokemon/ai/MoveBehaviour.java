// Stand-in for Cobblemon's MoveBehaviour (not Cobblemon's code): how a form walks, swims and flies (speeds and abilities).
package com.cobblemon.mod.common.pokemon.ai;

public class MoveBehaviour {
    public record WalkBehaviour(Float getWalkSpeed) {}
    public record SwimBehaviour(Float getSwimSpeed, boolean getCanSwimInWater, boolean getCanBreatheUnderwater) {}
    public record FlyBehaviour(boolean getCanFly, Float getFlySpeedHorizontal) {}

    private final WalkBehaviour walk;
    private final SwimBehaviour swim;
    private final FlyBehaviour fly;

    public MoveBehaviour(WalkBehaviour walk, SwimBehaviour swim, FlyBehaviour fly) { this.walk = walk; this.swim = swim; this.fly = fly; }

    public WalkBehaviour getWalk() { return walk; }
    public SwimBehaviour getSwim() { return swim; }
    public FlyBehaviour getFly() { return fly; }
}
