// Stand-in for Cobblemon's BattleBuilder (not Cobblemon's code): starts a player-versus-wild battle with the real actors and Pokémon, sending the player's lead out as an entity.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokemonSentEvent;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import standin.Recorder;

public final class BattleBuilder {
    public static final BattleBuilder INSTANCE = new BattleBuilder();

    /** A started battle, or why none started. */
    public static final class BattleStartResult {
        private final PokemonBattle battle;
        private BattleStartResult(PokemonBattle battle, String error) { this.battle = battle; }
        public BattleStartResult ifSuccessful(Function1<? super PokemonBattle, Unit> action) { if (battle != null) action.invoke(battle); return this; }
        public PokemonBattle getBattle() { return battle; }
    }

    private BattleBuilder() {}

    /** The player (with their Cobblemon party) against a wild Pokémon entity. */
    public BattleStartResult pve(ServerPlayer player, PokemonEntity wild) {
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        Pokemon lead = party.toList().stream().filter(p -> !p.isFainted()).findFirst().orElse(null);
        return pve(player, wild, lead == null ? null : lead.getUuid(), BattleFormat.GEN_9_SINGLES, false, false,
                Cobblemon.INSTANCE.getConfig().getDefaultFleeDistance(), party);
    }

    /**
     * The player (their party {@code party}, led by {@code leadingPokemon}) against the wild Pokémon {@code wild}.
     * Refused when the wild Pokémon is busy or owned, the player is already battling, or no party Pokémon can fight.
     */
    public BattleStartResult pve(ServerPlayer player, PokemonEntity wild, UUID leadingPokemon, BattleFormat format,
                                 boolean cloneParties, boolean healFirst, float fleeDistance, PlayerPartyStore party) {
        if (wild.isBusy()) return new BattleStartResult(null, "The Pokémon is busy");
        if (!wild.getPokemon().isWild()) return new BattleStartResult(null, "The Pokémon is not wild");
        if (BattleRegistry.getBattleByParticipatingPlayer(player) != null) return new BattleStartResult(null, "Already in a battle");
        List<Pokemon> team = new ArrayList<>(party.toList());
        team.sort((a, b) -> Boolean.compare(!a.getUuid().equals(leadingPokemon), !b.getUuid().equals(leadingPokemon)));
        List<BattlePokemon> mine = new ArrayList<>();
        for (Pokemon p : team) {
            Pokemon fighter = cloneParties ? Pokemon.Companion.loadFromNBT(player.level().registryAccess(), p.saveToNBT(player.level().registryAccess(), new CompoundTag())) : p;
            if (healFirst) fighter.heal();
            mine.add(new BattlePokemon(p, fighter, null));
        }
        if (mine.stream().allMatch(bp -> bp.getEffectedPokemon().isFainted())) return new BattleStartResult(null, "No Pokémon able to battle");
        BattleActor playerActor = new BattleActor(player.getGameProfile().getName(), List.of(player.getUUID()), mine);
        BattleActor wildActor = new BattleActor(wild.getPokemon().getSpecies().getName(), List.of(), List.of(new BattlePokemon(wild.getPokemon(), wild.getPokemon(), wild)));
        PokemonBattle battle = new PokemonBattle(format, List.of(playerActor), List.of(wildActor));
        BattleRegistry.registerBattle(battle);
        wild.setBattleId(battle.getBattleId());

        BattlePokemon lead = playerActor.getActivePokemon();
        PokemonEntity sent = new PokemonEntity(player.level(), lead.getEffectedPokemon());
        double dx = wild.getX() - player.getX(), dz = wild.getZ() - player.getZ(), d = Math.max(1e-3, Math.sqrt(dx * dx + dz * dz));
        sent.setPos(player.getX() + dx / d * 1.5, player.getY(), player.getZ() + dz / d * 1.5);
        sent.setBattleId(battle.getBattleId());
        player.level().addFreshEntity(sent);
        lead.setEntity(sent);
        Recorder.record("battle " + battle.getBattleId() + " started: " + playerActor + " (" + lead.getEffectedPokemon().getSpecies().getName()
                + ") vs wild " + wild.getPokemon().getSpecies().getName() + " Lv." + wild.getPokemon().getLevel() + ", flee distance " + fleeDistance);
        // The engine sends the lead out after the battle has started (and pve has returned): on the next server tick here.
        player.getServer().execute(() -> CobblemonEvents.POKEMON_SENT_POST.emit(new PokemonSentEvent.Post(lead.getEffectedPokemon(), sent)));
        return new BattleStartResult(battle, null);
    }
}
