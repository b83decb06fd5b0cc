// Stand-in for Cobblemon's MoveTarget (not Cobblemon's code): whom a move aims at, with Showdown's target names.
package com.cobblemon.mod.common.battles;

public enum MoveTarget {
    any, all, allAdjacent, allAdjacentFoes, allies, allySide, allyTeam, adjacentAlly, adjacentAllyOrSelf,
    adjacentFoe, foeSide, normal, randomNormal, scripted, self
}
