// Stand-in for Cobblemon's CobblemonEvents (not Cobblemon's code): the event observables the mod subscribes to; the battle stand-in emits them.
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonSentEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class CobblemonEvents {
    /** Handlers called in subscription order with each emitted event. */
    public static final class EventObservable<T> {
        private final List<Consumer<? super T>> handlers = new CopyOnWriteArrayList<>();
        /**
         * Handlers run in subscription order only; Cobblemon's subscribe also takes a Priority
         * that orders them.
         */
        public void subscribe(Consumer<? super T> handler) { handlers.add(handler); }
        public void emit(T event) { for (Consumer<? super T> h : handlers) h.accept(event); }
    }

    public static final EventObservable<BattleVictoryEvent> BATTLE_VICTORY = new EventObservable<>();
    public static final EventObservable<BattleFaintedEvent> BATTLE_FAINTED = new EventObservable<>();
    public static final EventObservable<BattleFledEvent> BATTLE_FLED = new EventObservable<>();
    public static final EventObservable<PokemonSentEvent.Post> POKEMON_SENT_POST = new EventObservable<>();

    private CobblemonEvents() {}
}
