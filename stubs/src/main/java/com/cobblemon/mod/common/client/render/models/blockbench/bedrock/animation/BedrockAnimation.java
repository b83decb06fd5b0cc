// Stand-in for Cobblemon's BedrockAnimation (not the original code): a named keyframed animation; here only its name and length.
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation;

public record BedrockAnimation(String name, float duration) {}
