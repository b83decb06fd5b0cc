// Stand-in for Minecraft's ServerLevel (not Mojang's code): the server's level of a dimension, owned by the MinecraftServer.
package net.minecraft.server.level;

import java.util.List;
import java.util.Locale;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import standin.Recorder;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public RegistryAccess registryAccess() { return server != null ? server.registryAccess() : super.registryAccess(); }
    @Override public GameRules getGameRules() { return server != null ? server.getGameRules() : super.getGameRules(); }

    @Override public List<ServerPlayer> players() { return getEntitiesOfClass(ServerPlayer.class, null); }

    /** Shows particles to the players in this level: recorded once per call; returns how many players would see them. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        Recorder.record(count == 0 // as the game does: count 0 is one particle moving at (dx, dy, dz) x speed
                ? String.format(Locale.ROOT, "particle %s %.2f %.2f %.2f moving %.2f,%.2f,%.2f", particle.describe(), x, y, z, dx * speed, dy * speed, dz * speed)
                : String.format(Locale.ROOT, "particle %s %.2f %.2f %.2f count=%d spread=%.2f,%.2f,%.2f speed=%.2f",
                particle.describe(), x, y, z, count, dx, dy, dz, speed));
        // Counts every player in the level; the game counts only players close enough to receive
        // them.
        return players().size();
    }

    /** Clear weather for {@code clearTime} ticks, or rain (and thunder) for {@code weatherTime} ticks. */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean rain, boolean thunder) {
        clearWeatherTime = clearTime;
        rainTime = weatherTime;
        thunderTime = weatherTime;
        raining = rain;
        thundering = thunder;
    }
}
