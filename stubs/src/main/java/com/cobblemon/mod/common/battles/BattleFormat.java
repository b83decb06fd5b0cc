// Stand-in for Cobblemon's BattleFormat (not Cobblemon's code): a battle format (singles, doubles...) by name.
package com.cobblemon.mod.common.battles;

public final class BattleFormat {
    public static final Companion Companion = new Companion();
    public static final BattleFormat GEN_9_SINGLES = new BattleFormat("gen9", "singles", 1);
    public static final BattleFormat GEN_9_DOUBLES = new BattleFormat("gen9", "doubles", 2);

    public static final class Companion {
        private Companion() {}
        public BattleFormat getGEN_9_SINGLES() { return GEN_9_SINGLES; }
        public BattleFormat getGEN_9_DOUBLES() { return GEN_9_DOUBLES; }
    }

    private final String mod, battleType;
    private final int activeSlots;

    private BattleFormat(String mod, String battleType, int activeSlots) { this.mod = mod; this.battleType = battleType; this.activeSlots = activeSlots; }

    public String getMod() { return mod; }
    public String getBattleType() { return battleType; }
    /** Pokémon each side has out at once. */
    public int getActiveSlots() { return activeSlots; }
    @Override public String toString() { return mod + battleType; }
}
