// Stand-in for Cobblemon's Move (not Cobblemon's code): a learned move, with current PP and PP Ups applied.
package com.cobblemon.mod.common.api.moves;

import net.minecraft.network.chat.Component;

public class Move {
    private final MoveTemplate template;
    private int currentPp, raisedPpStages;

    public Move(MoveTemplate template, int currentPp, int raisedPpStages) {
        this.template = template;
        this.raisedPpStages = Math.max(0, Math.min(3, raisedPpStages));
        setCurrentPp(currentPp);
    }

    public MoveTemplate getTemplate() { return template; }
    public String getName() { return template.getName(); }
    public Component getDisplayName() { return template.getDisplayName(); }
    public int getCurrentPp() { return currentPp; }
    public void setCurrentPp(int pp) { currentPp = Math.max(0, Math.min(getMaxPp(), pp)); }
    public int getMaxPp() { return template.maxPp(raisedPpStages); }
    public int getRaisedPpStages() { return raisedPpStages; }
    @Override public String toString() { return getName() + " " + currentPp + "/" + getMaxPp(); }
}
