// Stand-in for Cobblemon's Ability (not Cobblemon's code): an ability by name, with its lang keys and hidden flag.
package com.cobblemon.mod.common.api.abilities;

public final class Ability {
    private final String name;
    private final boolean hidden;

    public Ability(String name, boolean hidden) { this.name = name; this.hidden = hidden; }

    public String getName() { return name; }
    public boolean isHidden() { return hidden; }
    public String getDisplayName() { return "cobblemon.ability." + name; }
    public String getDescription() { return "cobblemon.ability." + name + ".desc"; }
    @Override public String toString() { return name; }
}
