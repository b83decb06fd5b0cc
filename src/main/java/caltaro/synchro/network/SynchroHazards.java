/*
 * Keeps a shared, server-side list of area hazards that players place; each hazard periodically
 * damages or debuffs nearby non-owner creatures and shows particles until it expires. place()
 * appends to the static ACTIVE list, and the post-tick listener that register() installs advances
 * every entry once per server tick, removing those whose tick() reports expiry. No hazard ages or
 * acts until register() has been called. Each Hazard counts its own lifetime down and uses that
 * counter to time both its particle refresh and its effect pulses.
 */
package caltaro.synchro.network;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import dev.architectury.event.events.common.TickEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Server-authoritative entry-hazard tiles. A hazard is owned by the player who
 * set it (the owner is never its own target) and every 20 ticks hurts or
 * afflicts other living entities within a 7-block-wide footprint of the
 * placement point, for 2 minutes (2400 ticks).
 */
public final class SynchroHazards {

    private SynchroHazards() {}

    public enum Kind { STEALTH_ROCK, SPIKES, TOXIC_SPIKES, STICKY_WEB }

    /**
     * Lifetime in server ticks; at 20 ticks per second this gives the 2 minutes.
     */
    private static final int TTL = 2400;     // 2 minutes
    private static final double RADIUS = 3.5; // 7-block-wide footprint
    private static final int INTERVAL = 20;

    /**
     * Written by place() and pruned by the tick listener, so a hazard stays here until its own
     * tick() returns true.
     */
    private static final List<Hazard> ACTIVE = new ArrayList<>();

    public static void place(ServerPlayer owner, Kind kind, Vec3 pos) {
        ACTIVE.add(new Hazard(owner.getUUID(), owner.serverLevel(), kind, pos));
    }

    /** Ticks all live hazards and removes expired ones. */
    public static void register() {
        TickEvent.SERVER_POST.register(server -> {
            // Skips the removeIf pass on ticks when nothing is placed.
            if (ACTIVE.isEmpty()) return;
            ACTIVE.removeIf(Hazard::tick);
        });
    }

    private static final class Hazard {
        final UUID owner;
        final ServerLevel world;
        final Kind kind;
        final Vec3 pos;
        /**
         * Counts down once per server tick from TTL and drives expiry, particles and damage
         * timing.
         */
        int ttl = TTL;

        Hazard(UUID owner, ServerLevel world, Kind kind, Vec3 pos) {
            this.owner = owner; this.world = world; this.kind = kind; this.pos = pos;
        }

        /** @return true once the hazard has expired and should be removed. */
        boolean tick() {
            // Decrementing first means the hazard acts on its own tick 1, with ttl 2399, and is
            // dropped on tick 2400 before doing anything.
            if (--ttl <= 0) return true;

            // Refresh the marker particles every 6 ticks.
            if (ttl % 6 == 0) spawnMarker();

            // Pulses fire when ttl is 2380, 2360 and so on down to 20, which is 119 pulses, the
            // first one 20 ticks after placement.
            if (ttl % INTERVAL != 0) return false;

            // An axis-aligned 7x7 square around pos, not a circle, reaching from 1 block below to
            // 2 blocks above the placement height.
            AABB box = new AABB(pos.x - RADIUS, pos.y - 1.0, pos.z - RADIUS,
                    pos.x + RADIUS, pos.y + 2.0, pos.z + RADIUS);
            for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, box, this::isFoe)) {
                affect(e);
            }
            return false;
        }

        /** Living Pokémon, monsters and players, except the owner. */
        private boolean isFoe(LivingEntity e) {
            if (!e.isAlive()) return false;
            // The owner test runs before the type test, so every player except the owner counts as
            // a target.
            if (e instanceof Player p && p.getUUID().equals(owner)) return false; // never the owner
            return e instanceof PokemonEntity || e instanceof Monster || e instanceof Player;
        }

        private void affect(LivingEntity e) {
            switch (kind) {
                case STEALTH_ROCK -> {
                    e.hurt(world.damageSources().generic(), 4.0F); // low-percent chip
                    SynchroStatusTint.mark(e, SynchroStatusTint.Kind.PARALYSIS, 1);
                }
                case SPIKES -> e.hurt(world.damageSources().generic(), 3.0F);
                case TOXIC_SPIKES -> {
                    // Poison lasts 100 ticks at amplifier 0, so reapplying it every 20-tick pulse
                    // keeps it running while a target stays in the area.
                    e.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0, false, true, true));
                    SynchroStatusTint.mark(e, SynchroStatusTint.Kind.POISON, 100);
                }
                // Amplifier 2 is Slowness III, lasting 100 ticks and renewed on each pulse.
                case STICKY_WEB -> e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2, false, true, true));
                default -> { }
            }
        }

        /** Particle marker spread over the hazard's footprint. */
        private void spawnMarker() {
            double y = pos.y + 0.1;
            switch (kind) {
                // With sendParticles, the four numbers after the count are the x, y and z spreads
                // and the speed, so a spread of RADIUS * 0.7 (2.45) scatters the particles across
                // most of the footprint.
                case STEALTH_ROCK -> world.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.STONE.defaultBlockState()), pos.x, pos.y + 0.6, pos.z, 4, RADIUS * 0.7, 0.4, RADIUS * 0.7, 0.0);
                case SPIKES -> world.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.IRON_BLOCK.defaultBlockState()), pos.x, y, pos.z, 5, RADIUS * 0.7, 0.05, RADIUS * 0.7, 0.0);
                case TOXIC_SPIKES -> world.sendParticles(new DustParticleOptions(
                        new Vector3f(0.65F, 0.15F, 0.80F), 1.0F), pos.x, y, pos.z, 6, RADIUS * 0.7, 0.10, RADIUS * 0.7, 0.0);
                case STICKY_WEB -> world.sendParticles(new DustParticleOptions(
                        new Vector3f(0.90F, 0.90F, 0.90F), 1.0F), pos.x, y, pos.z, 6, RADIUS * 0.7, 0.10, RADIUS * 0.7, 0.0);
            }
        }
    }
}
