// Stand-in for Minecraft's MultiBufferSource (not Mojang's code): where vertices would go; nothing is drawn, so it holds nothing.
package net.minecraft.client.renderer;

/**
 * Minecraft's version has getBuffer(RenderType), which returns a VertexConsumer; this one has no
 * methods at all.
 */
public interface MultiBufferSource {}
