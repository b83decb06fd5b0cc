// Stand-in for Cobblemon's Stats (not Cobblemon's code): the six permanent stats, with their Showdown ids.
package com.cobblemon.mod.common.api.pokemon.stats;

import net.minecraft.network.chat.Component;

public enum Stats {
    /**
     * Only the six permanent stats are here. Cobblemon's enum also has evasion and accuracy.
     */
    HP("hp"), ATTACK("atk"), DEFENCE("def"), SPECIAL_ATTACK("spa"), SPECIAL_DEFENCE("spd"), SPEED("spe");

    private final String showdownId;

    Stats(String showdownId) { this.showdownId = showdownId; }

    public String getShowdownId() { return showdownId; }
    public Component getDisplayName() { return Component.translatable("cobblemon.stat." + name().toLowerCase(java.util.Locale.ROOT) + ".name"); }
}
