// Stand-in for Cobblemon's form behaviour (not Cobblemon's code): the AI facts of a form; here only its movement.
package com.cobblemon.mod.common.pokemon.ai;

public class PokemonBehaviour {
    private final MoveBehaviour moving;

    public PokemonBehaviour(MoveBehaviour moving) { this.moving = moving; }

    public MoveBehaviour getMoving() { return moving; }
}
