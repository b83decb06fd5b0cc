package caltaro.synchro;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import dev.architectury.event.events.common.TickEvent;
import dev.architectury.platform.Platform;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.phys.AABB;

/**
 * Fight or Flight integration.
 *
 * While a player is morphed, wild Pokemon near them forget the player as
 * their attack target — the morph is recognized as friendly, not prey.
 *
 * Mechanism: we scan for wild Pokemon near morphed players and, if the
 * entity's brain has the player set as ATTACK_TARGET but the player is not
 * its HURT_BY_ENTITY memory, we clear the target.
 *
 * This avoids any compile-time dep on the FoF JAR. Gated by:
 *   - Platform.isModLoaded(FOF_MOD_ID) — no-op without FoF
 *   - SynchroConfig.fofMorphRecognition — config toggle
 *   - SynchroAttachments.getMorphData(player) non-empty — only affects morphed players
 */
public final class SynchroFightOrFlightCompat {

    public static final String FOF_MOD_ID = "fightorflight";

    /** Radius around the player searched for wild Pokemon. */
    private static final double SCAN_RADIUS = 40.0;

    private SynchroFightOrFlightCompat() {}

    /** Whether FoF is loaded. Set once during register(). */
    private static boolean loaded = false;

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * Detects Fight or Flight and, if present, registers the tick listener.
     */
    public static void register() {
        loaded = Platform.isModLoaded(FOF_MOD_ID);
        if (!loaded) {
            CobblemonSynchroMachine.LOGGER.info("[SynchroMachine] Fight or Flight not detected — integration disabled.");
            return;
        }

        CobblemonSynchroMachine.LOGGER.info("[SynchroMachine] Fight or Flight detected — morph recognition active.");

        // Every server tick, clear wild Pokemon hostility toward morphed players.
        TickEvent.SERVER_POST.register(server -> {
            if (!SynchroConfig.get().fofMorphRecognition) return;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                clearUnprovokedAggro(player);
            }
        });
    }

    /** Scan for wild Pokemon near the player and clear hostility if warranted. */
    private static void clearUnprovokedAggro(ServerPlayer player) {
        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        if (morphData == null || morphData.isEmpty()) return;

        ServerLevel world = player.serverLevel();
        AABB box = player.getBoundingBox().inflate(SCAN_RADIUS);

        // We can't reference FoF's own types without the dep, so we clear
        // the aggro of any wild Pokemon whose brain targets this morphed player.
        List<PokemonEntity> nearby = world.getEntitiesOfClass(
                PokemonEntity.class, box, e -> e.getPokemon().isWild());
        for (PokemonEntity pe : nearby) {
            var brain = pe.getBrain();
            var target = brain.getMemoryInternal(MemoryModuleType.ATTACK_TARGET)
                    .orElse(null);
            if (target != player) continue;
            // Only clear if the player never hurt them — protect against
            // real combat. (If the player attacked them, let it ride.)
            var hurtBy = brain.getMemoryInternal(MemoryModuleType.HURT_BY_ENTITY)
                    .orElse(null);
            if (hurtBy == player) continue;
            brain.eraseMemory(MemoryModuleType.ATTACK_TARGET);
        }
    }
}
