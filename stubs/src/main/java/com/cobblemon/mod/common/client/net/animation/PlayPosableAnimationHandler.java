// Stand-in for Cobblemon's PlayPosableAnimationHandler (not the original code): on the client, hands the packet's animations to the entity's posable state.
package com.cobblemon.mod.common.client.net.animation;

import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.net.messages.client.animation.PlayPosableAnimationPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public class PlayPosableAnimationHandler {
    public static final PlayPosableAnimationHandler INSTANCE = new PlayPosableAnimationHandler();

    /** Reached when the host delivers the packet; entities that are not posable ignore it. */
    public void handle(PlayPosableAnimationPacket packet, Minecraft client) {
        if (client.level == null) return;
        Entity entity = client.level.getEntity(packet.getEntityId());
        PokemonClientDelegate delegate = entity == null ? null : PokemonClientDelegate.of(entity);
        if (delegate != null) delegate.addFirstAnimation(packet.getAnimation());
    }
}
