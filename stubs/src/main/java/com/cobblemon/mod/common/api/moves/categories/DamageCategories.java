// Stand-in for Cobblemon's DamageCategories (not Cobblemon's code): physical, special and status move categories.
package com.cobblemon.mod.common.api.moves.categories;

import java.util.List;
import net.minecraft.network.chat.Component;

public final class DamageCategories {
    public static final DamageCategories INSTANCE = new DamageCategories();

    public static final class DamageCategory {
        private final String name;
        private DamageCategory(String name) { this.name = name; }
        public String getName() { return name; }
        public Component getDisplayName() { return Component.translatable("cobblemon.move.category." + name); }
        @Override public String toString() { return name; }
    }

    public static final DamageCategory PHYSICAL = new DamageCategory("physical");
    public static final DamageCategory SPECIAL = new DamageCategory("special");
    public static final DamageCategory STATUS = new DamageCategory("status");

    private DamageCategories() {}

    public DamageCategory getSPECIAL() { return SPECIAL; }
    public DamageCategory getSTATUS() { return STATUS; }

    public static DamageCategory getOrNull(String name) {
        for (DamageCategory c : List.of(PHYSICAL, SPECIAL, STATUS)) if (c.name.equalsIgnoreCase(name)) return c;
        return null;
    }
}
