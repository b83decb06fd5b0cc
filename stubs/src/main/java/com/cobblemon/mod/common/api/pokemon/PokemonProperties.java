// Stand-in for Cobblemon's PokemonProperties (not Cobblemon's code): "species key=value ..." text, parsed, turned into a Pokémon or applied to one.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.moves.BenchedMove;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.pokemon.Gender;
import com.cobblemon.mod.common.pokemon.Nature;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PokemonProperties {
    public static final Companion Companion = new Companion();
    private static final List<String> BALLS = List.of("poke_ball", "great_ball", "ultra_ball", "master_ball", "safari_ball",
            "fast_ball", "level_ball", "lure_ball", "heavy_ball", "love_ball", "friend_ball", "moon_ball", "sport_ball",
            "net_ball", "dive_ball", "nest_ball", "repeat_ball", "timer_ball", "luxury_ball", "premier_ball", "dusk_ball",
            "heal_ball", "quick_ball", "cherish_ball", "park_ball", "dream_ball", "beast_ball");

    public static final class Companion {
        private Companion() {}
        public PokemonProperties parse(String text) { return PokemonProperties.parse(text); }
    }

    private String species, nature, ability, pokeball;
    private Integer level, friendship;
    private Boolean shiny;
    private Gender gender;
    private final String[] moves = new String[4];
    private String originalString = "";

    /**
     * Parses "pikachu level=10 shiny nature=timid move_1=thunderbolt". Keys: species, level (lvl), shiny, nature, ability,
     * gender, pokeball, friendship, move_1..move_4. A bad species, key or value throws IllegalArgumentException.
     */
    public static PokemonProperties parse(String text) {
        PokemonProperties p = new PokemonProperties();
        p.originalString = text == null ? "" : text.trim();
        for (String token : p.originalString.split("\\s+")) {
            if (token.isEmpty()) continue;
            int eq = token.indexOf('=');
            if (eq < 0) {
                if (token.equalsIgnoreCase("shiny")) p.shiny = true;
                else if (p.species == null && PokemonSpecies.getByName(token) != null) p.species = PokemonSpecies.getByName(token).showdownId();
                else throw new IllegalArgumentException(p.species == null ? "Unknown species: " + token : "Unknown property: " + token);
                continue;
            }
            String key = token.substring(0, eq).toLowerCase(Locale.ROOT), value = token.substring(eq + 1);
            String v = value.toLowerCase(Locale.ROOT);
            switch (key) {
                case "species" -> {
                    Species s = PokemonSpecies.getByName(value);
                    if (s == null) throw new IllegalArgumentException("Unknown species: " + value);
                    p.species = s.showdownId();
                }
                case "level", "lvl" -> p.level = intIn(key, value, 1, 100);
                case "friendship" -> p.friendship = intIn(key, value, 0, Pokemon.MAX_FRIENDSHIP);
                case "shiny" -> {
                    if (v.equals("true") || v.equals("yes")) p.shiny = true;
                    else if (v.equals("false") || v.equals("no")) p.shiny = false;
                    else throw new IllegalArgumentException("Invalid value for shiny: " + value + " (true or false)");
                }
                case "nature" -> {
                    if (Nature.byName(v) == null) throw new IllegalArgumentException("Unknown nature: " + value);
                    p.nature = Nature.byName(v).getName().getPath();
                }
                case "ability" -> {
                    if (!v.matches("[a-z0-9_]+")) throw new IllegalArgumentException("Invalid ability: " + value);
                    p.ability = v.replace("_", "");
                }
                case "gender" -> {
                    try { p.gender = Gender.valueOf(v.toUpperCase(Locale.ROOT)); }
                    catch (IllegalArgumentException e) { throw new IllegalArgumentException("Invalid gender: " + value + " (male, female or genderless)"); }
                }
                case "pokeball", "ball" -> {
                    String ball = v.startsWith("cobblemon:") ? v.substring(10) : v;
                    if (!BALLS.contains(ball)) throw new IllegalArgumentException("Unknown Poké Ball: " + value);
                    p.pokeball = "cobblemon:" + ball;
                }
                case "move_1", "move_2", "move_3", "move_4" -> {
                    MoveTemplate t = Moves.getByName(value);
                    if (t == null) throw new IllegalArgumentException("Unknown move: " + value);
                    p.moves[key.charAt(5) - '1'] = t.getName();
                }
                // Any key not listed above throws here; Cobblemon's own parser also accepts other
                // properties, such as form.
                default -> throw new IllegalArgumentException("Unknown property: " + key);
            }
        }
        return p;
    }

    private static int intIn(String key, String value, int min, int max) {
        try {
            int n = Integer.parseInt(value);
            if (n >= min && n <= max) return n;
        } catch (NumberFormatException ignored) {}
        throw new IllegalArgumentException("Invalid " + key + ": " + value + " (" + min + "-" + max + ")");
    }

    public String getSpecies() { return species; }
    public void setSpecies(String species) { this.species = species; }

    /** A new Pokémon with these properties (level 1 and the level-up moves it knows by then unless given), fully healed. */
    public Pokemon create() {
        if (species == null) throw new IllegalArgumentException("No species given");
        Pokemon pokemon = new Pokemon();
        pokemon.setSpecies(PokemonSpecies.getByName(species));
        apply(pokemon);
        pokemon.initializeMoveset(true);
        applyMoves(pokemon);
        pokemon.heal();
        return pokemon;
    }

    /** Sets on the Pokémon every property given here. */
    public void apply(Pokemon pokemon) {
        if (species != null) pokemon.setSpecies(PokemonSpecies.getByName(species));
        if (level != null) pokemon.setLevel(level);
        if (shiny != null) pokemon.setShiny(shiny);
        if (gender != null) pokemon.setGender(pokemon.getSpecies().getMaleRatio() < 0 ? Gender.GENDERLESS : gender);
        if (nature != null) pokemon.setNature(Nature.byName(nature));
        if (ability != null) {
            boolean hidden = pokemon.getForm().getAbilities().stream().anyMatch(a -> a.isHidden() && a.getName().equals(ability));
            pokemon.setAbility(new Ability(ability, hidden));
        }
        if (pokeball != null) pokemon.setCaughtBall(pokeball);
        if (friendship != null) pokemon.setFriendship(friendship);
        applyMoves(pokemon);
    }

    private void applyMoves(Pokemon pokemon) {
        var set = pokemon.getMoveSet();
        for (int i = 0; i < moves.length; i++) {
            if (moves[i] == null) continue;
            MoveTemplate t = Moves.getByName(moves[i]);
            var old = set.get(i);
            for (int j = 0; j < 4; j++) if (j != i && set.get(j) != null && set.get(j).getTemplate() == t) set.setMove(j, set.get(i)); // a known move swaps slots
            pokemon.getBenchedMoves().remove(t);
            set.setMove(i, t.create());
            if (old != null && old.getTemplate() != t && set.getMoves().stream().noneMatch(m -> m.getTemplate() == old.getTemplate()))
                pokemon.getBenchedMoves().add(new BenchedMove(old.getTemplate(), old.getRaisedPpStages()));
        }
    }

    public String asString(String separator) {
        List<String> parts = new ArrayList<>();
        if (species != null) parts.add(species);
        if (level != null) parts.add("level=" + level);
        if (shiny != null) parts.add("shiny=" + shiny);
        if (gender != null) parts.add("gender=" + gender.name().toLowerCase(Locale.ROOT));
        if (nature != null) parts.add("nature=" + nature);
        if (ability != null) parts.add("ability=" + ability);
        if (pokeball != null) parts.add("pokeball=" + pokeball);
        if (friendship != null) parts.add("friendship=" + friendship);
        for (int i = 0; i < moves.length; i++) if (moves[i] != null) parts.add("move_" + (i + 1) + "=" + moves[i]);
        return String.join(separator, parts);
    }
    @Override public String toString() { return asString(" "); }
}
