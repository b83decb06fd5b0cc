// Stand-in for Cobblemon's ParticleStorm (not the original code): a particle effect started on an entity; recorded, not simulated.
package com.cobblemon.mod.common.client.particle;

import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions;
import java.util.Collection;
import java.util.Locale;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import standin.Recorder;

public class ParticleStorm {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public void createAtEntity(ClientLevel world, BedrockParticleOptions effect, Entity entity, Collection<?> locators) {
            Recorder.record(String.format(Locale.ROOT, "particles %s on entity %d at %.2f %.2f %.2f locators %s",
                    BedrockParticleOptionsRepository.INSTANCE.getId(effect), entity.getId(), entity.getX(), entity.getY(), entity.getZ(), locators));
        }
    }
}
