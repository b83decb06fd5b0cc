// Stand-in for Cobblemon's PokemonSpecies (not Cobblemon's code): the species registry, read from standin/cobblemon/species.json.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.CobblemonItems;
import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceGroup;
import com.cobblemon.mod.common.api.pokemon.moves.Learnset;
import com.cobblemon.mod.common.api.pokemon.requirement.Requirement;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.ai.MoveBehaviour;
import com.cobblemon.mod.common.pokemon.ai.PokemonBehaviour;
import com.cobblemon.mod.common.pokemon.evolution.variants.ItemInteractionEvolution;
import com.cobblemon.mod.common.pokemon.evolution.variants.LevelUpEvolution;
import com.cobblemon.mod.common.pokemon.evolution.variants.TradeEvolution;
import com.cobblemon.mod.common.pokemon.requirements.FriendshipRequirement;
import com.cobblemon.mod.common.pokemon.requirements.HeldItemRequirement;
import com.cobblemon.mod.common.pokemon.requirements.LevelRequirement;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.item.Item;

public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();
    private static Map<String, Species> species;

    private PokemonSpecies() {}

    /** By name or id ("Bulbasaur", "bulbasaur", "cobblemon:bulbasaur"); null if unknown. */
    public static Species getByName(String name) {
        if (name == null) return null;
        String n = name.toLowerCase(Locale.ROOT);
        if (n.startsWith("cobblemon:")) n = n.substring(10);
        return species().get(n.replaceAll("[^a-z0-9]", ""));
    }
    public static List<Species> getImplemented() { return List.copyOf(species().values()); }
    public static int count() { return species().size(); }

    private static synchronized Map<String, Species> species() {
        if (species != null) return species;
        CobblemonItems.init(); // evolution items are looked up in the item registry
        // Species are read once, on first use, from this one classpath JSON file, and a missing
        // file throws; Cobblemon instead loads species from its data files.
        var in = PokemonSpecies.class.getClassLoader().getResourceAsStream("standin/cobblemon/species.json");
        if (in == null) throw new IllegalStateException("standin/cobblemon/species.json is missing");
        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, Species> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            if (e.getKey().startsWith("_")) continue;
            JsonObject o = e.getValue().getAsJsonObject();
            String id = e.getKey();
            FormData.Facts facts = facts(id, o, null);
            FormData standard = new FormData("Normal", List.of(), strings(o, "labels"), facts);
            List<FormData> forms = new ArrayList<>();
            if (o.has("forms")) for (JsonElement f : o.getAsJsonArray("forms")) {
                JsonObject fo = f.getAsJsonObject();
                forms.add(new FormData(fo.get("name").getAsString(), List.copyOf(strings(fo, "aspects")), strings(fo, "labels"), facts(id, fo, facts)));
            }
            map.put(id, new Species(o.get("name").getAsString(), o.get("dex").getAsInt(), standard, forms));
        }
        species = map;
        for (Species s : map.values())
            for (Evolution evo : s.getEvolutions()) {
                Species result = map.get(evo.getResult().getSpecies());
                if (result == null) throw new IllegalStateException(s + " evolves into unknown species " + evo.getResult().getSpecies());
                result.setPreEvolution(s);
            }
        return map;
    }

    private static Set<String> strings(JsonObject o, String key) {
        Set<String> out = new java.util.LinkedHashSet<>();
        if (o.has(key)) o.getAsJsonArray(key).forEach(x -> out.add(x.getAsString()));
        return out;
    }

    /** A form's facts; fields a form leaves out come from {@code base} (its species' standard form). */
    private static FormData.Facts facts(String id, JsonObject o, FormData.Facts base) {
        List<ElementalType> types = new ArrayList<>();
        if (o.has("types")) o.getAsJsonArray("types").forEach(t -> types.add(ElementalType.get(t.getAsString())));
        Map<Stats, Integer> stats = new EnumMap<>(Stats.class);
        if (o.has("stats")) {
            JsonArray a = o.getAsJsonArray("stats");
            for (Stats s : Stats.values()) stats.put(s, a.get(s.ordinal()).getAsInt());
        }
        List<Ability> abilities = new ArrayList<>();
        if (o.has("abilities")) o.getAsJsonArray("abilities").forEach(a -> {
            String n = a.getAsString();
            abilities.add(n.startsWith("h:") ? new Ability(n.substring(2), true) : new Ability(n, false));
        });
        EntityDimensions hitbox = null;
        if (o.has("hitbox")) hitbox = EntityDimensions.scalable(o.getAsJsonArray("hitbox").get(0).getAsFloat(), o.getAsJsonArray("hitbox").get(1).getAsFloat());
        Float stand = null, swim = null;
        if (o.has("eyes")) { stand = o.getAsJsonArray("eyes").get(0).getAsFloat(); swim = o.getAsJsonArray("eyes").get(1).getAsFloat(); }
        PokemonBehaviour behaviour = null;
        if (o.has("walk") || base == null) {
            JsonArray sw = o.has("swim") ? o.getAsJsonArray("swim") : null;
            behaviour = new PokemonBehaviour(new MoveBehaviour(
                    new MoveBehaviour.WalkBehaviour(o.has("walk") ? o.get("walk").getAsFloat() : 0.35f),
                    sw == null ? new MoveBehaviour.SwimBehaviour(0.3f, true, false)
                               : new MoveBehaviour.SwimBehaviour(sw.get(0).getAsFloat(), sw.get(1).getAsInt() != 0, sw.get(2).getAsInt() != 0),
                    new MoveBehaviour.FlyBehaviour(o.has("fly"), o.has("fly") ? o.get("fly").getAsFloat() : 0.3f)));
        }
        Learnset moves = null;
        if (o.has("moves")) {
            moves = new Learnset();
            for (Map.Entry<String, JsonElement> m : o.getAsJsonObject("moves").entrySet())
                for (JsonElement name : m.getValue().getAsJsonArray()) {
                    MoveTemplate t = Moves.getByName(name.getAsString());
                    if (t == null) throw new IllegalStateException(id + " learns unknown move " + name);
                    if (m.getKey().equals("tm")) moves.addTmMove(t); else moves.addLevelUpMove(Integer.parseInt(m.getKey()), t);
                }
        }
        List<Evolution> evolutions = new ArrayList<>();
        if (o.has("evos")) for (JsonElement ev : o.getAsJsonArray("evos")) evolutions.add(evolution(id, ev.getAsJsonArray()));
        if (base == null)
            return new FormData.Facts(types, stats, abilities, o.get("male").getAsFloat(), o.get("catch").getAsInt(),
                    ExperienceGroup.byName(o.get("exp").getAsString()), o.get("yield").getAsInt(),
                    hitbox == null ? EntityDimensions.scalable(1f, 1f) : hitbox, o.has("scale") ? o.get("scale").getAsFloat() : 1f,
                    stand, swim, behaviour, moves == null ? new Learnset() : moves, evolutions);
        return new FormData.Facts(types.isEmpty() ? base.types() : types, stats.isEmpty() ? base.baseStats() : stats,
                abilities.isEmpty() ? base.abilities() : abilities, base.maleRatio(), base.catchRate(), base.experienceGroup(),
                o.has("yield") ? o.get("yield").getAsInt() : base.baseExperienceYield(), hitbox == null ? base.hitbox() : hitbox,
                o.has("scale") ? o.get("scale").getAsFloat() : base.baseScale(), stand == null ? base.standingEyeHeight() : stand,
                swim == null ? base.swimmingEyeHeight() : swim, behaviour == null ? base.behaviour() : behaviour,
                moves == null ? base.moves() : moves, evolutions.isEmpty() ? base.evolutions() : evolutions);
    }

    /** [result, "level", N] | [result, "friendship", N] | [result, "item", itemId] | [result, "trade"(, heldItemId)]. */
    private static Evolution evolution(String from, JsonArray a) {
        String result = a.get(0).getAsString(), kind = a.get(1).getAsString(), id = from + "_" + result;
        PokemonProperties props = new PokemonProperties();
        props.setSpecies(result);
        List<Requirement> reqs = new ArrayList<>();
        return switch (kind) {
            case "level" -> { reqs.add(new LevelRequirement(a.get(2).getAsInt(), Integer.MAX_VALUE)); yield new LevelUpEvolution(id, props, reqs); }
            case "friendship" -> { reqs.add(new FriendshipRequirement(a.get(2).getAsInt())); yield new LevelUpEvolution(id, props, reqs); }
            case "item" -> new ItemInteractionEvolution(id, props, reqs, predicate(a.get(2).getAsString()));
            case "trade" -> {
                if (a.size() > 2) reqs.add(new HeldItemRequirement(predicate(a.get(2).getAsString())));
                yield new TradeEvolution(id, props, reqs, new PokemonProperties());
            }
            // Only level, friendship, item and trade evolutions are built here, and any other kind
            // throws; Cobblemon also has other evolution variants, such as evolving by interacting
            // with a block.
            default -> throw new IllegalStateException("Unknown evolution kind " + kind + " for " + from);
        };
    }

    private static ItemPredicate predicate(String itemId) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
        if (item == null) throw new IllegalStateException("Unknown evolution item " + itemId);
        return ItemPredicate.Builder.item().of(item).build();
    }

}
