// Stand-in for Cobblemon's Learnset (not Cobblemon's code): the moves a form learns by level and by TM.
package com.cobblemon.mod.common.api.pokemon.moves;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Learnset {
    private final TreeMap<Integer, List<MoveTemplate>> levelUpMoves = new TreeMap<>();
    private final List<MoveTemplate> tmMoves = new ArrayList<>();

    public void addLevelUpMove(int level, MoveTemplate move) { levelUpMoves.computeIfAbsent(level, k -> new ArrayList<>()).add(move); }
    public void addTmMove(MoveTemplate move) { if (!tmMoves.contains(move)) tmMoves.add(move); }

    public Map<Integer, List<MoveTemplate>> getLevelUpMoves() { return levelUpMoves; }
    public List<MoveTemplate> getTmMoves() { return tmMoves; }

    /** Level-up moves from level 1 up to {@code level}, in the order they are learned. */
    public Set<MoveTemplate> getLevelUpMovesUpTo(int level) {
        Set<MoveTemplate> out = new LinkedHashSet<>();
        levelUpMoves.headMap(level, true).values().forEach(out::addAll);
        return out;
    }
    public List<MoveTemplate> getLevelUpMovesAt(int level) { return levelUpMoves.getOrDefault(level, List.of()); }
}
