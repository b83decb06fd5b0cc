package caltaro.synchro.api;

import net.minecraft.world.entity.player.Player;

/**
 * Entity that keeps a reference to the player it is bound to.
 */
public interface SynchroPuppet {
    void synchro$setTargetPlayer(Player player);

    Player synchro$getTargetPlayer();
}
