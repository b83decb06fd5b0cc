/*
 * Runs the delayed strike of two-turn moves. When a charge starts, the player becomes
 * invulnerable, the previous flag is remembered, and a Charge is queued. A server post-tick hook
 * ticks every queued charge and removes those that report completion. A quit hook gives the player
 * back their earlier invulnerability. When a charge runs out, the flag is restored, a target
 * within reach is hit with typed damage, and the secondary effect runs.
 */
package caltaro.synchro.network;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;

import caltaro.synchro.SynchroHeldItemEffects;

/**
 * Two-turn moves (Fly / Dig / Dive / Bounce): the player becomes invulnerable while
 * charging, then after {@link #CHARGE_TICKS} strikes a target within reach via
 * {@link SynchroMoveHandler#dealTypedDamage} and applies the move's secondary effect.
 */
public final class SynchroTwoTurn {

    private static final int CHARGE_TICKS = 25; // ~1.25s
    /**
     * Reach in blocks passed to findTarget when the charge completes.
     */
    private static final double STRIKE_REACH = 6.0;

    /** The two-turn families. */
    public enum Kind { FLY, DIG, DIVE, BOUNCE }

    private SynchroTwoTurn() {}

    /** Begin the charge phase. The attack fires later from the queue. */
    public static void start(ServerPlayer player, Move move, Pokemon pokemon, Kind kind) {
        // The earlier flag is kept so that the restore step puts back invulnerability the player
        // already had, instead of always clearing it.
        boolean wasInvul = player.isInvulnerable();
        player.setInvulnerable(true); // can't be hit while aloft / underground
        QUEUE.add(new Charge(player, move, pokemon, kind, wasInvul));
        String where = switch (kind) {
            case FLY -> "Sprang up high!";
            case DIG -> "Burrowed underground!";
            case DIVE -> "Dove underwater!";
            case BOUNCE -> "Sprang up high!";
        };
        player.displayClientMessage(Component.literal(where), true);
    }

    /**
     * Shared static queue of pending charges, filled by start and drained by the tick hook.
     */
    private static final List<Charge> QUEUE = new ArrayList<>();

    public static void register() {
        TickEvent.SERVER_POST.register(server -> {
            if (QUEUE.isEmpty()) return;
            // Charge.tick both advances a charge and answers whether to remove it, so each tick
            // runs exactly once per charge per server tick.
            QUEUE.removeIf(Charge::tick);
        });
        // A charge still running gives back the invulnerability before the player is saved.
        PlayerEvent.PLAYER_QUIT.register(player -> QUEUE.stream().filter(c -> c.player == player).forEach(Charge::restore));
    }

    private static final class Charge {
        final ServerPlayer player;
        final Move move;
        final Pokemon pokemon;
        final Kind kind;
        final boolean wasInvul;
        /**
         * Counts down from CHARGE_TICKS. It is decremented after the visual each tick, so the
         * strike happens on the 25th tick after start, when the value reaches 0.
         */
        int ticksLeft = CHARGE_TICKS;

        Charge(ServerPlayer player, Move move, Pokemon pokemon, Kind kind, boolean wasInvul) {
            this.player = player; this.move = move; this.pokemon = pokemon; this.kind = kind; this.wasInvul = wasInvul;
        }

        /** Returns true when finished (struck or cancelled) and should be dropped. */
        boolean tick() {
            // If the player died or was removed mid-charge, invulnerability is restored and the
            // charge is dropped without striking.
            if (!player.isAlive() || player.isRemoved()) { restore(); return true; }

            spawnChargeVisual(player.serverLevel());
            if (--ticksLeft > 0) return false;

            // Charge complete - restore vulnerability, then strike.
            restore();
            // Vulnerability is restored before the target search, so the player can be hit again
            // from the strike tick onward.
            LivingEntity tgt = SynchroMoveHandler.findTarget(player, STRIKE_REACH);
            if (tgt != null) {
                // The computed amount may differ from what dealTypedDamage reports as dealt, and
                // only the dealt amount feeds the held-item hook.
                float amt = SynchroMoveHandler.calcDamage(player, move, pokemon);
                float dealt = SynchroMoveHandler.dealTypedDamage(player, move, pokemon, tgt, amt, true);
                if (dealt > 0f) {
                    // Apply the held item's on-hit effects.
                    SynchroHeldItemEffects.onHitDealt(player, dealt);
                }
            }
            // This runs even when no target was found, in which case tgt is null.
            SynchroMoveEffects.applySecondaryEffect(player, move, pokemon, tgt);
            player.displayClientMessage(Component.literal("Struck from " + descriptor() + "!"), true);
            return true;
        }

        private void restore() {
            player.setInvulnerable(wasInvul);
        }

        /**
         * FLY and BOUNCE share the same wording here, matching their shared "Sprang up high!"
         * start message.
         */
        private String descriptor() {
            return switch (kind) {
                case FLY, BOUNCE -> "the sky";
                case DIG -> "below";
                case DIVE -> "the depths";
            };
        }

        /**
         * The particles are placed by kind: clouds about 2.2 blocks above the player's feet, dirt
         * near ground level, and bubbles around mid-body height.
         */
        private void spawnChargeVisual(ServerLevel world) {
            double x = player.getX(), y = player.getY(), z = player.getZ();
            switch (kind) {
                case FLY, BOUNCE -> world.sendParticles(ParticleTypes.CLOUD,
                        x, y + 2.2, z, 4, 0.4, 0.2, 0.4, 0.02);
                case DIG -> world.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                                Blocks.DIRT.defaultBlockState()),
                        x, y + 0.1, z, 5, 0.4, 0.1, 0.4, 0.05);
                case DIVE -> world.sendParticles(ParticleTypes.BUBBLE,
                        x, y + 0.5, z, 6, 0.4, 0.3, 0.4, 0.02);
            }
        }
    }
}
