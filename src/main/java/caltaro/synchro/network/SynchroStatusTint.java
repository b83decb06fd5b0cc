/*
 * Shows a particle aura around living entities for a limited time. It keeps a static map from each
 * entity to a two-int record holding the remaining ticks and the status kind. mark fills the map,
 * and the handler installed by register drains it after each server tick. That handler counts each
 * entry down and drops it once the count reaches zero or the entity is dead or removed; between
 * those points it emits a burst every fourth tick. Entries only count down once register has run,
 * and each extra call to register adds another handler that decrements the same counters.
 */
package caltaro.synchro.network;

import dev.architectury.event.events.common.TickEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Vector3f;

/**
 * Server-side particle aura showing a living entity's major status for a limited
 * number of ticks.
 */
public final class SynchroStatusTint {

    /** The major statuses that get an aura. */
    public enum Kind { BURN, POISON, PARALYSIS, FREEZE, SLEEP }

    /** entity -> { ticksRemaining, kind.ordinal } */
    private static final Map<LivingEntity, int[]> ACTIVE = new HashMap<>();

    private SynchroStatusTint() {}

    /**
     * Putting into the map replaces any existing entry, so marking an entity again restarts its
     * timer and may switch its kind rather than stacking two auras.
     */
    public static void mark(LivingEntity entity, Kind kind, int ticks) {
        if (entity == null) return;
        ACTIVE.put(entity, new int[] { ticks, kind.ordinal() });
    }

    public static void register() {
        TickEvent.SERVER_POST.register(server -> {
            // Returning early skips creating an iterator on ticks when nothing is marked.
            if (ACTIVE.isEmpty()) return;
            Iterator<Map.Entry<LivingEntity, int[]>> it = ACTIVE.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<LivingEntity, int[]> e = it.next();
                LivingEntity ent = e.getKey();
                int[] data = e.getValue();
                // The counter is decremented before the test, so a mark of 20 ticks lives 19
                // handler runs, and a mark of 1 or less is removed on the first run without any
                // particles; removing through the iterator keeps the loop valid while the map
                // shrinks.
                if (ent == null || !ent.isAlive() || ent.isRemoved() || --data[0] <= 0) {
                    it.remove();
                    continue;
                }
                // Bursts fire only when the remaining count is a multiple of 4. With a mark of 20
                // this happens at 16, 12, 8 and 4, giving four bursts. Entities whose level is not
                // a ServerLevel keep counting down but show nothing.
                if (ent.level() instanceof ServerLevel world && data[0] % 4 == 0) {
                    // The stored ordinal indexes back into Kind.values(), so reordering the enum
                    // changes how entries stored earlier are read.
                    spawnAura(world, ent, Kind.values()[data[1]]);
                }
            }
        });
    }

    /**
     * Centres the cloud at 60% of the box height and spreads it by 0.6 of the width horizontally
     * and 0.4 of the height vertically. For a 0.6-wide, 1.8-tall entity that gives y + 1.08 with
     * spreads of 0.36 and 0.72. Each kind sets its own count and speed, and sleep sits 0.4 higher.
     */
    private static void spawnAura(ServerLevel world, LivingEntity e, Kind kind) {
        double x = e.getX();
        double y = e.getY() + e.getBbHeight() * 0.6;
        double z = e.getZ();
        double sx = e.getBbWidth() * 0.6;
        double sy = e.getBbHeight() * 0.4;
        switch (kind) {
            case BURN -> world.sendParticles(ParticleTypes.FLAME,
                    x, y, z, 3, sx, sy, sx, 0.01);
            case POISON -> world.sendParticles(dust(0.40f, 0.90f, 0.25f),
                    x, y, z, 4, sx, sy, sx, 0.0);
            case PARALYSIS -> world.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    x, y, z, 4, sx, sy, sx, 0.04);
            case FREEZE -> world.sendParticles(ParticleTypes.SNOWFLAKE,
                    x, y, z, 4, sx, sy, sx, 0.01);
            case SLEEP -> world.sendParticles(dust(0.85f, 0.85f, 1.00f),
                    x, y + 0.4, z, 2, sx, sy, sx, 0.0);
        }
    }

    /**
     * The RGB components are in the 0 to 1 range, and the size is fixed at 1.0.
     */
    private static DustParticleOptions dust(float r, float g, float b) {
        return new DustParticleOptions(new Vector3f(r, g, b), 1.0f);
    }
}
