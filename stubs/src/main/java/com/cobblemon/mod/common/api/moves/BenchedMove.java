// Stand-in for Cobblemon's BenchedMove (not Cobblemon's code): a move the Pokémon knows but has not equipped.
package com.cobblemon.mod.common.api.moves;

public class BenchedMove {
    private final MoveTemplate moveTemplate;
    private final int ppRaisedStages;

    public BenchedMove(MoveTemplate moveTemplate, int ppRaisedStages) {
        this.moveTemplate = moveTemplate; this.ppRaisedStages = ppRaisedStages;
    }

    public MoveTemplate getMoveTemplate() { return moveTemplate; }
    public int getPpRaisedStages() { return ppRaisedStages; }
    @Override public String toString() { return moveTemplate.getName(); }
}
