// Stand-in for Cobblemon's Nature (not Cobblemon's code): the 25 natures, each raising one stat by 10% and lowering another.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import net.minecraft.resources.ResourceLocation;

public final class Nature {
    private static final String[] NAMES = {
        "hardy", "lonely", "brave", "adamant", "naughty", "bold", "docile", "relaxed", "impish", "lax",
        "timid", "hasty", "serious", "jolly", "naive", "modest", "mild", "quiet", "bashful", "rash",
        "calm", "gentle", "sassy", "careful", "quirky"};
    /** Row / column order of the nature table: raised stat = index / 5, lowered stat = index % 5. */
    private static final Stats[] ORDER = {Stats.ATTACK, Stats.DEFENCE, Stats.SPEED, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE};
    private static final List<Nature> ALL = new ArrayList<>();
    static {
        for (int i = 0; i < NAMES.length; i++) {
            Stats up = ORDER[i / 5], down = ORDER[i % 5];
            ALL.add(new Nature(NAMES[i], up == down ? null : up, up == down ? null : down));
        }
    }

    private final String name;
    private final Stats increasedStat, decreasedStat;

    private Nature(String name, Stats increasedStat, Stats decreasedStat) {
        this.name = name; this.increasedStat = increasedStat; this.decreasedStat = decreasedStat;
    }

    public static List<Nature> all() { return Collections.unmodifiableList(ALL); }
    /** By name ("adamant" or "cobblemon:adamant"), or null. */
    public static Nature byName(String name) {
        if (name == null) return null;
        String n = name.toLowerCase(Locale.ROOT);
        if (n.startsWith("cobblemon:")) n = n.substring(10);
        for (Nature nature : ALL) if (nature.name.equals(n)) return nature;
        return null;
    }

    public ResourceLocation getName() { return ResourceLocation.fromNamespaceAndPath("cobblemon", name); }
    public String getDisplayName() { return "cobblemon.nature." + name; }
    public float modifier(Stats stat) { return stat == increasedStat ? 1.1f : stat == decreasedStat ? 0.9f : 1.0f; }
    @Override public String toString() { return name; }
}
