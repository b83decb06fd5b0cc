/*
 * Builds the set of moves a Cobblemon Pokemon can be taught at its current level: level-up moves
 * at or below that level, plus TM moves gated by a power-based minimum level. isTeachable rebuilds
 * this set on every call and compares names exactly.
 */
package caltaro.synchro;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.pokemon.moves.Learnset;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.LinkedHashSet;
import java.util.Set;

public final class SynchroLearnset {

    /**
     * Status TMs, those with power zero or less, share the level-20 tier of power 61 to 75.
     */
    private static final int STATUS_TM_LEVEL = 20;

    private SynchroLearnset() {}

    public static Set<MoveTemplate> teachable(Pokemon pokemon) {
        Learnset learnset = pokemon.getForm().getMoves();
        // The linked set keeps insertion order and stores a move found in both lists once.
        LinkedHashSet<MoveTemplate> out = new LinkedHashSet<>();
        int level = pokemon.getLevel();

        learnset.getLevelUpMoves().forEach((lvl, list) -> {
            if (lvl <= level) out.addAll(list);
        });

        for (MoveTemplate tm : learnset.getTmMoves()) {
            if (tmMinLevel(tm) <= level) {
                out.add(tm);
            }
        }
        return out;
    }

    // Minimum level for a TM move, scaled by its power.
    private static int tmMinLevel(MoveTemplate tm) {
        double power = tm.getPower();
        if (power <= 0) {
            return STATUS_TM_LEVEL;
        }
        // Example: power 80 needs level 30, and power 120 needs level 55.
        if (power <= 40) return 1;
        if (power <= 60) return 10;
        if (power <= 75) return 20;
        if (power <= 90) return 30;
        if (power <= 110) return 42;
        return 55;
    }

    /** @return true if a move named moveName is among the Pokemon's teachable moves. */
    public static boolean isTeachable(Pokemon pokemon, String moveName) {
        for (MoveTemplate t : teachable(pokemon)) {
            if (t.getName().equals(moveName)) return true;
        }
        return false;
    }
}
