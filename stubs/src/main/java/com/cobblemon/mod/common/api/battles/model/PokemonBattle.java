// Stand-in for Cobblemon's PokemonBattle (not Cobblemon's code): a running battle between two sides; the engine is not rebuilt, the host ends it (standin$end) and the events fire as the engine would fire them.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceSource;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import standin.Recorder;

public class PokemonBattle {
    /** How the host ends a battle, from side one's (the player's) point of view. */
    public enum Outcome { WIN, LOSE, FLEE }

    /** One side of the battle. */
    public static final class Side {
        private final PokemonBattle battle;
        private final List<BattleActor> actors;
        private Side(PokemonBattle battle, List<BattleActor> actors) { this.battle = battle; this.actors = List.copyOf(actors); actors.forEach(a -> a.setSide(this)); }
        public PokemonBattle getBattle() { return battle; }
        public List<BattleActor> getActors() { return actors; }
    }

    private static final ExperienceSource BATTLE_XP = new ExperienceSource() {};

    private final UUID battleId = UUID.randomUUID();
    private final Side side1, side2;
    private boolean ended;

    /**
     * The format is ignored in this stub; Cobblemon passes it to its Showdown battle engine.
     */
    public PokemonBattle(BattleFormat format, List<BattleActor> side1, List<BattleActor> side2) {
        this.side1 = new Side(this, side1);
        this.side2 = new Side(this, side2);
    }

    public UUID getBattleId() { return battleId; }
    public Side getSide1() { return side1; }
    public List<BattleActor> getActors() {
        List<BattleActor> all = new ArrayList<>(side1.getActors());
        all.addAll(side2.getActors());
        return all;
    }
    public boolean getEnded() { return ended; }

    /** Stops the battle: it leaves the registry and its entities are no longer busy. No event fires. */
    public void end() {
        if (ended) return;
        ended = true;
        BattleRegistry.closeBattle(this);
        for (BattleActor a : getActors())
            for (BattlePokemon p : a.getPokemonList()) {
                if (p.getEntity() == null) continue;
                p.getEntity().setBattleId(null);
                if (p.getEffectedPokemon().isWild() && p.getEffectedPokemon().isFainted()) p.getEntity().discard(); // a fainted wild Pokémon goes
            }
        Recorder.record("battle " + battleId + " ended");
    }

    /**
     * The host's end of the battle, firing Cobblemon's events as the engine does:
     * WIN: side two's Pokémon faints (BATTLE_FAINTED), side one's active Pokémon gains experience, BATTLE_VICTORY for side one;
     * LOSE: side one's active Pokémon faints (BATTLE_FAINTED), then BATTLE_VICTORY for side two unless a handler ended the battle;
     * FLEE: BATTLE_FLED for side one's first actor. The battle then ends.
     */
    public void standin$end(Outcome outcome) {
        if (ended) return;
        BattleActor player = side1.getActors().get(0), foe = side2.getActors().get(0);
        switch (outcome) {
            case WIN -> {
                BattlePokemon fainted = foe.getActivePokemon(), winner = player.getActivePokemon();
                fainted.getEffectedPokemon().setCurrentHealth(0);
                CobblemonEvents.BATTLE_FAINTED.emit(new BattleFaintedEvent(this, fainted));
                if (winner != null && !winner.getEffectedPokemon().isFainted())
                    winner.getEffectedPokemon().addExperience(BATTLE_XP, experience(fainted.getEffectedPokemon(), winner.getEffectedPokemon()));
                if (!ended) CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(this, side1.getActors(), side2.getActors(), false));
            }
            case LOSE -> {
                BattlePokemon fainted = player.getActivePokemon();
                fainted.getEffectedPokemon().setCurrentHealth(0);
                CobblemonEvents.BATTLE_FAINTED.emit(new BattleFaintedEvent(this, fainted));
                if (!ended) CobblemonEvents.BATTLE_VICTORY.emit(new BattleVictoryEvent(this, side2.getActors(), side1.getActors(), false));
            }
            case FLEE -> CobblemonEvents.BATTLE_FLED.emit(new BattleFledEvent(this, player));
        }
        end();
    }

    /** Experience for defeating {@code foe}: round(b·L/5 · ((2L+10)/(L+Lp+10))^2.5 + 1). */
    public static int experience(Pokemon foe, Pokemon victor) {
        double l = foe.getLevel();
        double term1 = foe.getForm().getBaseExperienceYield() * l / 5.0;
        double term2 = Math.pow((2 * l + 10) / (l + victor.getLevel() + 10), 2.5);
        return (int) Math.round(term1 * term2 + 1);
    }
}
