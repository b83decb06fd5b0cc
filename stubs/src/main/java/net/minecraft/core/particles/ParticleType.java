// Stand-in for Minecraft's ParticleType (not Mojang's code): a kind of particle, named by its id.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    private final String id;

    protected ParticleType(String id) { this.id = id; }

    public String getId() { return id; }

    @Override public String toString() { return id; }
}
