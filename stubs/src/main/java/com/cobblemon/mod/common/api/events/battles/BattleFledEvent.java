// Stand-in for Cobblemon's BattleFledEvent (not Cobblemon's code): a player fled a battle.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

public record BattleFledEvent(PokemonBattle getBattle, BattleActor getPlayer) {}
