// Stand-in for Cobblemon's MoveSet (not Cobblemon's code): the four move slots of a Pokémon (slots may be empty).
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class MoveSet implements Iterable<Move> {
    public static final int MOVE_COUNT = 4;
    private final Move[] moves = new Move[MOVE_COUNT];

    public Move get(int slot) { return slot >= 0 && slot < MOVE_COUNT ? moves[slot] : null; }
    /** The moves in the filled slots. */
    public List<Move> getMoves() {
        List<Move> out = new ArrayList<>();
        for (Move m : moves) if (m != null) out.add(m);
        return out;
    }
    public List<Move> getMovesWithNulls() { return Arrays.asList(moves.clone()); }
    public void setMove(int slot, Move move) { if (slot >= 0 && slot < MOVE_COUNT) moves[slot] = move; }
    /** Puts the move in the first empty slot; false when the set is full. */
    public boolean add(Move move) {
        for (int i = 0; i < MOVE_COUNT; i++) if (moves[i] == null) { moves[i] = move; return true; }
        return false;
    }
    public boolean hasSpace() { return getMoves().size() < MOVE_COUNT; }
    public void clear() { Arrays.fill(moves, null); }
    public void heal() { for (Move m : moves) if (m != null) m.setCurrentPp(m.getMaxPp()); }
    @Override public Iterator<Move> iterator() { return getMoves().iterator(); }
}
