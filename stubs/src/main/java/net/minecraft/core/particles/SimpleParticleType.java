// Stand-in for Minecraft's SimpleParticleType (not Mojang's code): a particle kind without parameters, its own options.
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(String id) { super(id); }

    @Override public SimpleParticleType getType() { return this; }
}
