package caltaro.synchro;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Drives the continuous weather particle zone for a player while their Synchro weather
 * ability is active. Called every server tick via {@link #tickAll}.
 *
 * <h3>Zone geometry</h3>
 * <em>Cloud particles</em> are placed around {@code playerPos + (0, CLOUD_HEIGHT, 0)} on
 * a fixed tick interval.
 *
 * <h3>Effects per type</h3>
 * <ul>
 *   <li><b>RAIN</b> – cloud particles + falling water drops + splash on ground</li>
 *   <li><b>SNOW</b> – cloud particles + snowflake fall + snowball at ground level</li>
 *   <li><b>HAIL</b> – denser, faster snowflakes</li>
 *   <li><b>SANDSTORM</b> – rotating wind of sand/gravel particles around player</li>
 *   <li><b>SUN</b> – rotating flame spokes above the player</li>
 * </ul>
 */
public class SynchroWeatherZone {

    /**
     * RAIN, SNOW and HAIL also draw a cloud layer at CLOUD_HEIGHT; SANDSTORM and SUN do not. The
     * sun disc is placed relative to that height.
     */
    public enum WeatherType { RAIN, SNOW, HAIL, SANDSTORM, SUN }

    // ── Static registry ──────────────────────────────────────────────────────

    private static final Map<UUID, SynchroWeatherZone> ACTIVE_ZONES = new HashMap<>();

    /** Longer zone lifetime, in ticks. */
    public static final int MOVE_TTL    = 600;  // 30 seconds

    /** Shorter zone lifetime, in ticks. */
    public static final int ABILITY_TTL = 120;  // 6 seconds

    /**
     * Cloud puffs sit 12 blocks above the feet. The sun spokes sit 2 below that, at feet + 10.
     */
    private static final double CLOUD_HEIGHT = 12.0;
    /**
     * Most scatter uses a uniform square of ±ZONE_RADIUS on x and z, which is 20×20 blocks, not a
     * circle.
     */
    private static final double ZONE_RADIUS = 10.0;
    private static final int DROPS_PER_TICK = 5;
    private static final ParticleOptions SAND_PARTICLE = new BlockParticleOption(ParticleTypes.BLOCK,
            Blocks.SAND.defaultBlockState());
    private static final ParticleOptions GRAVEL_PARTICLE = new BlockParticleOption(ParticleTypes.BLOCK,
            Blocks.GRAVEL.defaultBlockState());

    /** Set (or upgrade the TTL of) the weather zone for a player. */
    public static void set(ServerPlayer player, WeatherType type, int ttl) {
        // Zones are keyed by player UUID, so a player has at most one zone at a time.
        UUID uuid = player.getUUID();
        SynchroWeatherZone existing = ACTIVE_ZONES.get(uuid);
        // A same-type call only ever lengthens the lifetime, never shortens it, and keeps
        // tickPhase running.
        if (existing != null && existing.type == type) {
            // Same type – just extend TTL
            existing.ttl = Math.max(existing.ttl, ttl);
        } else {
            // A type change discards the old zone. tickPhase and the remaining TTL start over from
            // the new values.
            ACTIVE_ZONES.put(uuid, new SynchroWeatherZone(uuid, type, ttl));
        }
    }

    /** Immediately stop any active weather zone for a player. */
    public static void clear(ServerPlayer player) {
        ACTIVE_ZONES.remove(player.getUUID());
    }

    /** Return the active weather type for a player, or null if none. */
    public static WeatherType getType(ServerPlayer player) {
        SynchroWeatherZone z = ACTIVE_ZONES.get(player.getUUID());
        return z != null ? z.type : null;
    }

    /** Called once per server tick – tick all active zones and remove expired ones. */
    public static void tickAll(ServerLevel world, Collection<ServerPlayer> players) {
        // Build a map so we only tick zones that have an online player
        Map<UUID, ServerPlayer> playerMap = new HashMap<>();
        for (ServerPlayer p : players) playerMap.put(p.getUUID(), p);

        // A zone whose player is missing from players, or is dead, is removed rather than paused.
        // It does not resume later.
        ACTIVE_ZONES.entrySet().removeIf(entry -> {
            ServerPlayer player = playerMap.get(entry.getKey());
            if (player == null || !player.isAlive()) return true; // player gone – drop zone
            SynchroWeatherZone zone = entry.getValue();
            zone.tick(player);
            // The zone is ticked before the expiry check, so a TTL of 120 yields exactly 120 ticks
            // of particles. A zone set with TTL 0 draws nothing and is removed on its first pass.
            return zone.ttl <= 0;
        });
    }

    // ── Instance ─────────────────────────────────────────────────────────────

    private final UUID        playerUuid;
    private final WeatherType type;
    private       int         ttl;
    private int tickPhase = 0;
    /**
     * Each zone has its own Random, so effect layouts are not coordinated across players.
     */
    private final Random rng = new Random();

    private SynchroWeatherZone(UUID playerUuid, WeatherType type, int ttl) {
        this.playerUuid = playerUuid;
        this.type       = type;
        this.ttl        = ttl;
    }

    private void tick(ServerPlayer player) {
        if (ttl <= 0) return;
        ttl--;
        // tickPhase is 1 on the first drawn tick. The `% n == 0` effects first appear on tick n,
        // not tick 1.
        tickPhase++;

        ServerLevel world = player.serverLevel();
        Vec3 feet   = player.position();
        Vec3 cloud  = feet.add(0, CLOUD_HEIGHT, 0);

        switch (type) {
            case RAIN     -> tickRain(world, feet, cloud);
            case SNOW     -> tickSnow(world, feet, cloud, false);
            case HAIL     -> tickSnow(world, feet, cloud, true);
            case SANDSTORM -> tickSandstorm(world, feet);
            case SUN      -> tickSun(world, feet, cloud);
        }
    }

    // ── Rain ─────────────────────────────────────────────────────────────────

    private void tickRain(ServerLevel world, Vec3 feet, Vec3 cloud) {
        // Occasional large cloud puff
        if (tickPhase % 4 == 0) {
            for (int i = 0; i < 6; i++) {
                // Gaussian scatter with a standard deviation of 6 blocks (10 × 0.6), so puffs are
                // not bounded to ZONE_RADIUS.
                double cx = cloud.x + rng.nextGaussian() * ZONE_RADIUS * 0.6;
                double cz = cloud.z + rng.nextGaussian() * ZONE_RADIUS * 0.6;
                world.sendParticles(ParticleTypes.CLOUD, cx, cloud.y, cz, 1, 1.5, 0.2, 1.5, 0);
            }
        }
        // Dense falling water drops
        for (int i = 0; i < DROPS_PER_TICK; i++) {
            double rx = feet.x + (rng.nextDouble() * 2 - 1) * ZONE_RADIUS;
            double rz = feet.z + (rng.nextDouble() * 2 - 1) * ZONE_RADIUS;
            // These drops start 1 block below the cloud layer, at feet + 11.
            world.sendParticles(ParticleTypes.DRIPPING_WATER, rx, cloud.y - 1, rz, 1, 0, 0, 0, 0);
            // Splash at ground
            double groundY = feet.y + 0.1;
            // The splash height comes from the player's feet, not a terrain lookup. Splashes form
            // a flat plane level with the player.
            world.sendParticles(ParticleTypes.SPLASH, rx, groundY, rz, 1, 0.15, 0, 0.15, 0.02);
        }
        // Occasional puddle-like splash swell every 2 steps
        if (tickPhase % 2 == 0) {
            for (int i = 0; i < 3; i++) {
                double rx = feet.x + (rng.nextDouble() * 2 - 1) * ZONE_RADIUS * 0.7;
                double rz = feet.z + (rng.nextDouble() * 2 - 1) * ZONE_RADIUS * 0.7;
                // These streaks start 6 blocks above the feet and are scattered within ±7 blocks
                // horizontally.
                world.sendParticles(ParticleTypes.FALLING_WATER, rx, feet.y + 6, rz, 1, 0, 0.5, 0, 0.3);
            }
        }
    }

    // ── Snow / Hail ───────────────────────────────────────────────────────────

    private void tickSnow(ServerLevel world, Vec3 feet, Vec3 cloud, boolean hail) {
        // Cloud cluster
        if (tickPhase % 5 == 0) {
            for (int i = 0; i < 4; i++) {
                double cx = cloud.x + rng.nextGaussian() * ZONE_RADIUS * 0.5;
                double cz = cloud.z + rng.nextGaussian() * ZONE_RADIUS * 0.5;
                world.sendParticles(ParticleTypes.CLOUD, cx, cloud.y, cz, 1, 1.0, 0.1, 1.0, 0);
            }
        }
        // Snowflakes / hail drops falling
        int count = hail ? 8 : 5;
        for (int i = 0; i < count; i++) {
            double rx = feet.x + (rng.nextDouble() * 2 - 1) * ZONE_RADIUS;
            double rz = feet.z + (rng.nextDouble() * 2 - 1) * ZONE_RADIUS;
            // Flakes spawn anywhere from feet + 1 to feet + 11, not only at the cloud.
            double ry = feet.y + 1 + rng.nextDouble() * ZONE_RADIUS;
            double speedY = hail ? -0.5 : -0.1;
            // Count 0 makes (0, speedY, 0) the velocity, scaled by 1.0. That gives a fall of -0.5
            // per tick for hail and -0.1 for snow.
            world.sendParticles(ParticleTypes.SNOWFLAKE, rx, ry, rz, 0, 0, speedY, 0, 1.0);
        }
        // Snow accumulation puffs near ground every 3 steps
        if (tickPhase % 3 == 0) {
            for (int i = 0; i < 3; i++) {
                double rx = feet.x + (rng.nextDouble() * 2 - 1) * ZONE_RADIUS * 0.8;
                double rz = feet.z + (rng.nextDouble() * 2 - 1) * ZONE_RADIUS * 0.8;
                // The snowball puffs sit at feet height within ±8 blocks, 3 particles each.
                world.sendParticles(ParticleTypes.ITEM_SNOWBALL, rx, feet.y + 0.1, rz, 3, 0.2, 0.05, 0.2, 0.03);
            }
        }
    }

    // ── Sandstorm ─────────────────────────────────────────────────────────────

    private void tickSandstorm(ServerLevel world, Vec3 feet) {
        // Rotate the wind front every tick
        double angle = tickPhase * 7.0 * Math.PI / 180.0;  // 7°/tick
        // At 7° per tick the wind direction makes a full turn about every 51 ticks.
        double windX = Math.cos(angle);
        double windZ = Math.sin(angle);

        // Scatter sand/gravel at each height layer around the player
        int layers = 3;
        for (int layer = 0; layer < layers; layer++) {
            // The three layers sit at feet + 0.5, + 2.0 and + 3.5.
            double y = feet.y + 0.5 + layer * 1.5;
            for (int i = 0; i < 5; i++) {
                double rx = feet.x + (rng.nextDouble() * 2 - 1) * ZONE_RADIUS;
                double rz = feet.z + (rng.nextDouble() * 2 - 1) * ZONE_RADIUS;
                // Particles swirl toward the wind direction
                double vx = windX * 0.6 + rng.nextGaussian() * 0.15;
                double vz = windZ * 0.6 + rng.nextGaussian() * 0.15;
                // A small upward lift of 0.05 to 0.15 keeps the sand airborne.
                double vy = 0.05 + rng.nextDouble() * 0.10;
                ParticleOptions particle = rng.nextBoolean() ? SAND_PARTICLE : GRAVEL_PARTICLE;
                world.sendParticles(particle, rx, y, rz, 0, vx, vy, vz, 1.0); // count 0: (vx, vy, vz) is the velocity
            }
        }
        // Ground-hugging dust
        if (tickPhase % 10 == 0) {
            // This burst fires every 10 ticks: 20 particles spread ±4 horizontally and ±1
            // vertically.
            world.sendParticles(SAND_PARTICLE, feet.x, feet.y + 1, feet.z, 20, 4, 1, 4, 0.5);
        }
    }

    // ── Sun ───────────────────────────────────────────────────────────────────

    private void tickSun(ServerLevel world, Vec3 feet, Vec3 cloud) {
        // Rotating ray disc above the player
        double angle = tickPhase * 5.0 * Math.PI / 180.0;  // 5°/tick
        int spokes = 8;
        for (int s = 0; s < spokes; s++) {
            // With 8 spokes, neighbours are 45° apart. At 5° per tick the disc completes a turn
            // every 72 ticks.
            double spokeAngle = angle + s * Math.PI * 2 / spokes;
            // The spoke ends lie on a circle of radius 5 (ZONE_RADIUS × 0.5) around the player.
            double sx = Math.cos(spokeAngle) * ZONE_RADIUS * 0.5;
            double sz = Math.sin(spokeAngle) * ZONE_RADIUS * 0.5;
            world.sendParticles(ParticleTypes.FLAME,
                feet.x + sx, cloud.y - 2, feet.z + sz, 1, 0.1, -0.5, 0.1, 0.05);
        }
        // Heat haze in the zone
        if (tickPhase % 6 == 0) {
            // The haze fires every 6 ticks, centred on the cloud point directly above the player.
            world.sendParticles(ParticleTypes.END_ROD, feet.x, cloud.y, feet.z, 12, 3, 0.5, 3, 0.05);
            world.sendParticles(ParticleTypes.FLAME, feet.x, cloud.y - 1, feet.z, 6, 2, 0.2, 2, 0.02);
        }
        // Ground shimmer
        if (tickPhase % 3 == 0) {
            for (int i = 0; i < 4; i++) {
                double rx = feet.x + (rng.nextDouble() * 2 - 1) * ZONE_RADIUS * 0.6;
                double rz = feet.z + (rng.nextDouble() * 2 - 1) * ZONE_RADIUS * 0.6;
                world.sendParticles(ParticleTypes.FLAME, rx, feet.y + 0.1, rz, 1, 0, 0.1, 0, 0.01);
            }
        }
    }
}
