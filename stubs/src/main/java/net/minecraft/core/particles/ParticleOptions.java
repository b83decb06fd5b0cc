// Stand-in for Minecraft's ParticleOptions (not Mojang's code): a particle to show; the host records it instead of drawing it.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();

    /** How the recorder writes this particle: its type id, then any parameters. */
    default String describe() { return getType().getId(); }
}
