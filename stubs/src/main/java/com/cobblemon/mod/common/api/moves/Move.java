// Stand-in for Cobblemon's Move (not Cobblemon's code): a learned move, with current PP and PP Ups applied.
package com.cobblemon.mod.common.api.moves;

import com.cobblemon.mod.common.api.types.ElementalType;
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
    public ElementalType getType() { return template.getElementalType(); }
    public int getCurrentPp() { return currentPp; }
    public void setCurrentPp(int pp) { currentPp = Math.max(0, Math.min(getMaxPp(), pp)); }
    public int getMaxPp() { return template.maxPp(raisedPpStages); }
    public int getRaisedPpStages() { return raisedPpStages; }
    public boolean raiseMaxPP(int stages) {
        if (raisedPpStages >= 3) return false;
        int gained = getMaxPp();
        raisedPpStages = Math.min(3, raisedPpStages + stages);
        currentPp += getMaxPp() - gained;
        return true;
    }
    public Move copy() { return new Move(template, currentPp, raisedPpStages); }
    @Override public String toString() { return getName() + " " + currentPp + "/" + getMaxPp(); }
}
