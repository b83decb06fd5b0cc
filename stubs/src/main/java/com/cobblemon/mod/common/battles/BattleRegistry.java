// Stand-in for Cobblemon's BattleRegistry (not Cobblemon's code): the running battles, found by id or by a participating player.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.level.ServerPlayer;

public final class BattleRegistry {
    private static final Map<UUID, PokemonBattle> BATTLES = new ConcurrentHashMap<>();

    private BattleRegistry() {}

    public static void registerBattle(PokemonBattle battle) { BATTLES.put(battle.getBattleId(), battle); }
    public static void closeBattle(PokemonBattle battle) { BATTLES.remove(battle.getBattleId()); }

    /** The running battle this player takes part in, or null. */
    public static PokemonBattle getBattleByParticipatingPlayer(ServerPlayer player) { return getBattleByParticipatingPlayerId(player.getUUID()); }
    public static PokemonBattle getBattleByParticipatingPlayerId(UUID playerId) {
        for (PokemonBattle b : BATTLES.values())
            for (BattleActor a : b.getActors()) if (a.getPlayerUUIDs().contains(playerId)) return b;
        return null;
    }
}
