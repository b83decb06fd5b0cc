// Stand-in for Minecraft's DustParticleOptions (not Mojang's code): a coloured dust particle (RGB 0..1 and a scale).
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) { this.color = new Vector3f(color); this.scale = scale; }

    @Override public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }
    @Override public String describe() { return getType().getId() + " " + color.x + " " + color.y + " " + color.z + " " + scale; }
}
