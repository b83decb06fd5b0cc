// Stand-in for Cobblemon's PotionType (not Cobblemon's code): the potions, with the HP each restores and whether it cures status.
package com.cobblemon.mod.common.item.interactive;

public enum PotionType {
    POTION(20, false), SUPER_POTION(60, false), HYPER_POTION(120, false), MAX_POTION(-1, false), FULL_RESTORE(-1, true);

    private final int amount;
    private final boolean curesStatus;

    PotionType(int amount, boolean curesStatus) { this.amount = amount; this.curesStatus = curesStatus; }

    /** HP restored; -1 restores all. */
    public int getAmount() { return amount; }
    public boolean getCuresStatus() { return curesStatus; }
}
