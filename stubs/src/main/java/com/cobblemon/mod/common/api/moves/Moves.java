// Stand-in for Cobblemon's Moves (not Cobblemon's code): every move template, read from standin/cobblemon/moves.json.
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.MoveTarget;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Moves {
    public static final Moves INSTANCE = new Moves();
    private static Map<String, MoveTemplate> moves;

    private Moves() {}

    private static synchronized Map<String, MoveTemplate> moves() {
        if (moves != null) return moves;
        Map<String, MoveTemplate> map = new LinkedHashMap<>();
        // Templates are read once, on first use, from this one classpath JSON file, and a missing
        // file throws; Cobblemon instead loads its moves with the game's data.
        var in = Moves.class.getClassLoader().getResourceAsStream("standin/cobblemon/moves.json");
        if (in == null) throw new IllegalStateException("standin/cobblemon/moves.json is missing");
        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            if (e.getKey().startsWith("_")) continue;
            JsonArray a = e.getValue().getAsJsonArray();
            map.put(e.getKey(), new MoveTemplate(e.getKey(), a.get(0).getAsString(), ElementalType.get(a.get(1).getAsString()),
                    DamageCategories.getOrNull(a.get(2).getAsString()), a.get(3).getAsDouble(), a.get(4).getAsDouble(),
                    a.get(5).getAsInt(), MoveTarget.valueOf(a.get(6).getAsString()), a.get(7).getAsString()));
        }
        return moves = map;
    }

    /** By Showdown id; case, spaces, hyphens and underscores are ignored ("Swords Dance" finds swordsdance). Null if unknown. */
    public static MoveTemplate getByName(String name) {
        if (name == null) return null;
        return moves().get(name.toLowerCase(Locale.ROOT).replaceAll("[\\s_\\-']", ""));
    }
    public static Collection<MoveTemplate> all() { return Collections.unmodifiableCollection(moves().values()); }
    public static int count() { return moves().size(); }
}
