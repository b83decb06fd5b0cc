// Stand-in for Mega Showdown's Effect (not Mega Showdown's code): a form-change effect: sets or reverts aspects on a Pokémon; its visuals are recorded.
package com.github.yajatkaul.mega_showdown.api.codec;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import standin.Recorder;

public record Effect(String id, Optional<SnowStorm> snowStorm, Optional<Minecraft> minecraft) {
    /** The particle part of an effect (Snowstorm particles on the entity). */
    public record SnowStorm(String particle) {
        public void apply(PokemonEntity entity, List<String> aspects, Optional<PokemonProperties> props, PokemonEntity other) {
            Recorder.record("mega_showdown particles " + particle + " on entity " + entity.getId() + " apply " + aspects);
        }
        public void revert(PokemonEntity entity, List<String> aspects, Optional<PokemonProperties> props, PokemonEntity other) {
            Recorder.record("mega_showdown particles " + particle + " on entity " + entity.getId() + " revert " + aspects);
        }
    }
    /** The vanilla part of an effect (a sound). */
    public record Minecraft(String sound) {
        public void apply(PokemonEntity entity) { Recorder.record("mega_showdown sound " + sound + " at entity " + entity.getId()); }
        public void revert(PokemonEntity entity) { Recorder.record("mega_showdown sound " + sound + " at entity " + entity.getId()); }
    }

    private static final Map<String, Effect> EFFECTS = Map.of("mega_showdown:mega_evolution", new Effect("mega_showdown:mega_evolution",
            Optional.of(new SnowStorm("mega_showdown:mega_evolution")), Optional.of(new Minecraft("mega_showdown:mega_evolution"))));

    public static Effect getEffect(String id) { return EFFECTS.get(id); }

    /** Sets the aspects on the Pokémon (a "key=value" aspect replaces others with that key), then the properties. */
    public void applyEffects(Pokemon pokemon, List<String> aspects, Optional<PokemonProperties> props, PokemonEntity entity) {
        setAspects(pokemon, aspects);
        props.ifPresent(p -> p.apply(pokemon));
    }

    public void revertEffects(Pokemon pokemon, List<String> aspects, Optional<PokemonProperties> props, PokemonEntity entity) {
        setAspects(pokemon, aspects);
        props.ifPresent(p -> p.apply(pokemon));
    }

    private static void setAspects(Pokemon pokemon, List<String> aspects) {
        Set<String> forced = new HashSet<>(pokemon.getForcedAspects());
        for (String a : aspects) {
            int eq = a.indexOf('=');
            if (eq > 0) forced.removeIf(f -> f.startsWith(a.substring(0, eq + 1)));
            forced.add(a);
        }
        pokemon.setForcedAspects(forced);
    }
}
