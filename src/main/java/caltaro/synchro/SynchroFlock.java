package caltaro.synchro;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.architectury.event.events.common.TickEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Flock behavior for morphed players.
 *
 * Nearby wild Pokemon of the morph's species act as its flock. When the
 * morphed player is in combat (hurt by a mob, or marked via markCombat
 * within the last 100 ticks), every nearby same-species wild Pokemon is
 * steered AWAY from the player. If not in combat, they are nudged TOWARD
 * the player so the flock stays local.
 *
 * This is a steering-only implementation — we only set navigation targets.
 *
 * Gated by SynchroConfig.enableFlock.
 */
public final class SynchroFlock {

    private SynchroFlock() {}

    private static final int INTERVAL = 10;
    private static final double FOLLOW_RADIUS = 24.0;

    /** How close each flockmate tries to stay to the morph when calm. */
    private static final double FOLLOW_DISTANCE = 4.0;
    /** Base navigation speed for flockmates; scattering uses 1.4x this. */
    private static final double FOLLOW_SPEED = 1.0;

    /** Maximum number of flock members to steer per player per scan, to bound CPU. */
    private static final int MAX_FOLLOWERS = 8;

    /**
     * Game time of the last combat mark per player. A mark counts for
     * 100 ticks, after which the flock drifts back to herding behavior.
     */
    private static final Map<UUID, Long> lastCombat = new HashMap<>();
    private static final long COMBAT_WINDOW = 100L;

    private static int ticker = 0;

    public static void markCombat(ServerPlayer player) {
        lastCombat.put(player.getUUID(), player.serverLevel().getGameTime());
    }

    public static void register() {
        TickEvent.SERVER_POST.register(server -> {
            if (++ticker < INTERVAL) return;
            ticker = 0;
            if (!SynchroConfig.get().enableFlock) return;

            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                tickPlayer(player);
            }
        });
    }

    private static void tickPlayer(ServerPlayer player) {
        CompoundTag morph = SynchroAttachments.getMorphData(player);
        if (morph == null || morph.isEmpty()) return;
        Pokemon morphMon = Pokemon.Companion.loadFromNBT(player.level().registryAccess(), morph);
        if (morphMon == null) return;

        String species = morphMon.getSpecies().getResourceIdentifier().toString();
        ServerLevel world = player.serverLevel();
        boolean inCombat = isInCombat(player);

        AABB box = player.getBoundingBox().inflate(FOLLOW_RADIUS);
        List<PokemonEntity> flock = world.getEntitiesOfClass(
                PokemonEntity.class, box,
                e -> e.getPokemon().isWild()
                        && !e.isBattling()
                        && e.getPokemon().getSpecies().getResourceIdentifier().toString().equals(species));

        int steered = 0;
        for (PokemonEntity pe : flock) {
            if (steered >= MAX_FOLLOWERS) break;
            steered++;

            if (inCombat) {
                // Steer away: pick a point 8 blocks further along the line
                // from the player to the Pokemon. If they overlap, use +X.
                Vec3 away = pe.position().subtract(player.position());
                if (away.lengthSqr() < 0.0001) {
                    away = new Vec3(1, 0, 0);
                }
                Vec3 to = pe.position().add(away.normalize().scale(8.0));
                pe.getNavigation().moveTo(to.x, to.y, to.z, FOLLOW_SPEED * 1.4);
            } else {
                // Herding: if they've drifted outside follow distance, walk
                // them toward the player. If already close, leave them alone
                // so they don't jitter on top of each other.
                if (pe.distanceTo(player) > FOLLOW_DISTANCE) {
                    pe.getNavigation().moveTo(player.getX(), player.getY(), player.getZ(), FOLLOW_SPEED);
                    pe.getLookControl().setLookAt(player, 30.0f, 30.0f);
                }
            }
        }
    }

    private static boolean isInCombat(ServerPlayer player) {
        // In combat if a mob recently hurt the player, or a combat mark
        // is still within its window.
        if (player.getLastHurtByMob() != null) return true;
        Long last = lastCombat.get(player.getUUID());
        return last != null && player.serverLevel().getGameTime() - last < COMBAT_WINDOW;
    }
}
