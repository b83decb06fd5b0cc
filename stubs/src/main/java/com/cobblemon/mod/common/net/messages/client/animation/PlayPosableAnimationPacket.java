// Stand-in for Cobblemon's PlayPosableAnimationPacket (not the original code): server tells clients an entity should play the first of some animations.
package com.cobblemon.mod.common.net.messages.client.animation;

import java.util.List;
import java.util.Set;

public class PlayPosableAnimationPacket {
    private final int entityId;
    private final Set<String> animation;

    /**
     * Drops expressions, unlike Cobblemon's packet, which also carries them.
     */
    public PlayPosableAnimationPacket(int entityId, Set<String> animation, List<String> expressions) {
        this.entityId = entityId; this.animation = animation;
    }

    public int getEntityId() { return entityId; }
    public Set<String> getAnimation() { return animation; }
}
