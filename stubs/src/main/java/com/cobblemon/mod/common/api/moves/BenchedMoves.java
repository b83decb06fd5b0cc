// Stand-in for Cobblemon's BenchedMoves (not Cobblemon's code): the known-but-unequipped moves of a Pokémon, one per move.
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BenchedMoves implements Iterable<BenchedMove> {
    private final List<BenchedMove> benchedMoves = new ArrayList<>();

    /** Adds the move unless one with the same template is already benched. */
    public void add(BenchedMove move) {
        if (!contains(move.getMoveTemplate())) benchedMoves.add(move);
    }
    public boolean contains(MoveTemplate template) {
        for (BenchedMove b : benchedMoves) if (b.getMoveTemplate() == template) return true;
        return false;
    }
    public void remove(MoveTemplate template) { benchedMoves.removeIf(b -> b.getMoveTemplate() == template); }
    public int size() { return benchedMoves.size(); }
    public void clear() { benchedMoves.clear(); }
    @Override public Iterator<BenchedMove> iterator() { return new ArrayList<>(benchedMoves).iterator(); }
}
