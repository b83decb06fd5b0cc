// Stand-in for Cobblemon's ElementalType (not Cobblemon's code): one of the 18 Pokémon types, by its lowercase name.
package com.cobblemon.mod.common.api.types;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.network.chat.Component;

public final class ElementalType {
    private static final Map<String, ElementalType> ALL = new LinkedHashMap<>();
    static {
        for (String n : List.of("normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison", "ground",
                "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"))
            ALL.put(n, new ElementalType(n));
    }

    private final String name;

    private ElementalType(String name) { this.name = name; }

    /** The type with this name (any case), or null. */
    public static ElementalType get(String name) { return name == null ? null : ALL.get(name.toLowerCase(Locale.ROOT)); }
    public static List<ElementalType> all() { return List.copyOf(ALL.values()); }

    public String getName() { return name; }
    public String getShowdownId() { return name; }
    public Component getDisplayName() { return Component.translatable("cobblemon.type." + name); }
    @Override public String toString() { return name; }
}
