// Stand-in for Cobblemon's BedrockParticleOptionsRepository (not the original code): particle effects by id; an effect named by a move's timeline is known by that id.
package com.cobblemon.mod.common.client.particle;

import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class BedrockParticleOptionsRepository {
    public static final BedrockParticleOptionsRepository INSTANCE = new BedrockParticleOptionsRepository();

    private final Map<ResourceLocation, BedrockParticleOptions> effects = new LinkedHashMap<>();
    private final Map<BedrockParticleOptions, ResourceLocation> ids = new IdentityHashMap<>();

    public synchronized BedrockParticleOptions getEffect(ResourceLocation id) {
        return effects.computeIfAbsent(id, k -> { BedrockParticleOptions o = new BedrockParticleOptions(); ids.put(o, k); return o; });
    }

    public synchronized ResourceLocation getId(BedrockParticleOptions options) { return ids.get(options); }
}
