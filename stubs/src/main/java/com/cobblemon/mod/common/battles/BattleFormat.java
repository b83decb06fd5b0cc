// Stand-in for Cobblemon's BattleFormat (not Cobblemon's code): a battle format (singles, doubles...) by name.
package com.cobblemon.mod.common.battles;

public final class BattleFormat {
    public static final Companion Companion = new Companion();
    public static final BattleFormat GEN_9_SINGLES = new BattleFormat("gen9", "singles");

    public static final class Companion {
        private Companion() {}
        public BattleFormat getGEN_9_SINGLES() { return GEN_9_SINGLES; }
    }

    private final String mod, battleType;

    private BattleFormat(String mod, String battleType) { this.mod = mod; this.battleType = battleType; }

    @Override public String toString() { return mod + battleType; }
}
