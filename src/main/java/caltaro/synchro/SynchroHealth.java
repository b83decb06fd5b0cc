package caltaro.synchro;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.server.level.ServerPlayer;

/**
 * Transfers the HP fraction between a morphed player and their morph Pokemon.
 *
 * - morphToPlayer sets the player's health to the morph's HP fraction.
 * - playerToMorph sets the morph's HP to the player's health fraction.
 */
public final class SynchroHealth {

    private SynchroHealth() {}

    /**
     * Sets player health to the morph Pokemon's HP fraction of the player's
     * max health, never below 1.
     */
    public static void morphToPlayer(ServerPlayer player, Pokemon morph) {
        int morphMax = morph.getMaxHealth();
        float morphFrac = morphMax <= 0 ? 0f : (float) morph.getCurrentHealth() / morphMax;
        morphFrac = clamp01(morphFrac);
        // Match the player's visible health bar to the morphed HP fraction
        player.setHealth(Math.max(1f, morphFrac * player.getMaxHealth()));
    }

    /**
     * Updates the morph Pokemon's HP to the player's current health
     * fraction — if the player was at 30% HP, the Pokemon is at 30%
     * (at least 1 HP).
     */
    public static void playerToMorph(ServerPlayer player, Pokemon morph) {
        float maxHp = player.getMaxHealth();
        float frac = maxHp <= 0 ? 1f : player.getHealth() / maxHp;
        frac = clamp01(frac);
        int newHp = Math.max(1, Math.round(frac * morph.getMaxHealth()));
        morph.setCurrentHealth(Math.min(newHp, morph.getMaxHealth()));
    }

    private static float clamp01(float f) {
        return Math.max(0f, Math.min(1f, f));
    }
}
