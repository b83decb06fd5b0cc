// Stand-in for Cobblemon's experience groups (not Cobblemon's code): total experience needed per level, and level from experience.
package com.cobblemon.mod.common.api.pokemon.experience;

import java.util.Locale;

public enum ExperienceGroup {
    /**
     * Only four groups exist here. Cobblemon also defines erratic and fluctuating, so byName
     * throws for those names in this stub.
     */
    FAST, MEDIUM_FAST, MEDIUM_SLOW, SLOW;

    public static final int MAX_LEVEL = 100;

    /** Total experience at the start of {@code level}. */
    public int getExperience(int level) {
        if (level <= 1) return 0;
        long n = Math.min(level, MAX_LEVEL);
        long xp = switch (this) {
            case FAST -> 4 * n * n * n / 5;
            case MEDIUM_FAST -> n * n * n;
            case MEDIUM_SLOW -> 6 * n * n * n / 5 - 15 * n * n + 100 * n - 140;
            case SLOW -> 5 * n * n * n / 4;
        };
        return (int) Math.max(0, xp);
    }

    /** The level a Pokémon with this much experience has. */
    public int getLevel(int experience) {
        int level = 1;
        while (level < MAX_LEVEL && getExperience(level + 1) <= experience) level++;
        return level;
    }

    public static ExperienceGroup byName(String name) { return valueOf(name.toUpperCase(Locale.ROOT)); }
}
