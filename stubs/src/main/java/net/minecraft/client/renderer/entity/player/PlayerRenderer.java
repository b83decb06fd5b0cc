// Stand-in for Minecraft's PlayerRenderer (not Mojang's code): "draws" a player by recording it; the host calls render for each player in a frame.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import standin.Recorder;

public class PlayerRenderer {
    public void render(AbstractClientPlayer player, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        Recorder.record("player " + player.getGameProfile().getName() + " drawn as player at " + EntityRenderDispatcher.position(player)
                + EntityRenderDispatcher.holding(player.getMainHandItem()));
    }
}
