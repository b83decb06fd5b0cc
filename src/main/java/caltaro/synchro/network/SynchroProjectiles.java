package caltaro.synchro.network;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.architectury.event.events.common.TickEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import caltaro.synchro.SynchroHeldItemEffects;

/**
 * Server-side straight-line projectiles for ranged Synchro moves.
 *
 * Each projectile travels its own look direction; per server tick it gets
 * raycast-hit against loaded entities (skipping the caster), resolves on the
 * first hit, a block, or when {@link #MAX_RANGE} is spent.
 */
public final class SynchroProjectiles {
    /**
     * Static-only holder; all live projectiles sit in ACTIVE.
     */
    private SynchroProjectiles() {}

    private static final double DEFAULT_SPEED = 1.5;   // blocks/tick
    private static final double SLOW_SPEED = 1.0;      // big moves travel slower
    private static final double MAX_RANGE = 28.0;      // fizzles past this
    private static final double HIT_RADIUS = 0.9;      // body radius for the hit test

    /**
     * Names are matched against the lowercased move name, so entries must be lowercase with no
     * spaces.
     */
    private static final Set<String> SLOW_MOVES = Set.of(
            "meteorbeam", "roaroftime", "doomdesire", "frenzyplant",
            "eternabeam", "prismaticlaser", "hydrocannon", "blastburn");

    /**
     * Shared list: spawn adds to it and the server post-tick drains it.
     */
    private static final List<Projectile> ACTIVE = new ArrayList<>();

    public static void register() {
        TickEvent.SERVER_POST.register(server -> {
            if (ACTIVE.isEmpty()) return;
            // Each projectile advances once per server tick; those whose tick returns true are
            // dropped in the same pass.
            ACTIVE.removeIf(SynchroProjectiles::tick);
        });
    }

    /** Launch one projectile of {@code move} along the caster's view. */
    public static void spawn(ServerPlayer shooter, Move move, Pokemon pokemon) {
        // Damage is snapshotted at launch so later stat changes don't mutate
        // in-flight projectiles.
        float damage = SynchroMoveHandler.calcDamage(shooter, move, pokemon);
        ACTIVE.add(new Projectile(shooter, move, pokemon, damage, shooter.getViewVector(1.0f)));
    }

    /** Launch {@code count} projectiles in a spread around the caster's view. */
    public static void spawnVolley(ServerPlayer shooter, Move move, Pokemon pokemon, int count) {
        float damage = SynchroMoveHandler.calcDamage(shooter, move, pokemon);
        Vec3 base = shooter.getViewVector(1.0f);
        // The whole volley shares the one damage value snapshotted above.
        for (int i = 0; i < count; i++) {
            // First shot dead-center; the rest fan out a few degrees.
            Vec3 look = i == 0 ? base : base.add(
                    (Math.random() * 2 - 1) * 0.12,
                    (Math.random() * 2 - 1) * 0.12,
                    (Math.random() * 2 - 1) * 0.12).normalize();
            ACTIVE.add(new Projectile(shooter, move, pokemon, damage, look));
        }
    }

    /** @return true when the projectile resolved and should be removed. */
    private static boolean tick(Projectile p) {
        // A dead or removed caster drops the projectile silently, with no impact and no secondary
        // effect.
        if (!p.shooter.isAlive() || p.shooter.isRemoved()) return true;
        ServerLevel world = p.world;
        Vec3 oldPos = p.pos;
        Vec3 newPos = oldPos.add(p.look.scale(p.speed));
        // Counts the full step even when a block cuts the segment short; that tick resolves
        // anyway.
        p.traveled += p.speed;

        // 1) Block check — the segment ends where it meets a block.
        HitResult bh = world.clip(new ClipContext(oldPos, newPos,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p.shooter));
        // The segment is clipped at the block so entities behind it cannot be struck.
        Vec3 end = bh.getType() == HitResult.Type.BLOCK ? bh.getLocation() : newPos;

        // 2) Entity check — nearest living entity the segment hits or passes
        // within hit-radius of (skipping the caster).
        AABB seg = new AABB(oldPos, end).inflate(HIT_RADIUS);
        // A hit is either the segment crossing the box grown by 0.3, or an end point within 2 ×
        // HIT_RADIUS (distSq ≤ 3.24, i.e. 1.8 blocks). The closest to the segment start wins,
        // which is the first one along the path.
        LivingEntity target = world.getEntitiesOfClass(LivingEntity.class, seg,
                        e -> e != p.shooter && e.isAlive()).stream()
                .filter(e -> e.getBoundingBox().inflate(0.3).clip(oldPos, end).isPresent()
                        || e.distanceToSqr(end) <= HIT_RADIUS * HIT_RADIUS * 4)
                .min(Comparator.comparingDouble(e -> e.distanceToSqr(oldPos)))
                .orElse(null);
        if (target != null) {
            float dealt = SynchroMoveHandler.dealTypedDamage(p.shooter, p.move, p.pokemon, target, p.damage, true);
            if (dealt > 0) {
                SynchroHeldItemEffects.onHitDealt(p.shooter, dealt);
            } else {
                // Nothing dealt — still show the impact at the target's middle.
                SynchroMoveParticles.spawnProjectileImpact(world, p.moveName, p.moveType,
                        target.position().add(0, target.getBbHeight() * 0.5, 0));
            }
            // Runs whether or not any damage landed.
            SynchroMoveEffects.applySecondaryEffect(p.shooter, p.move, p.pokemon, target);
            return true;
        }

        // No target before the block — stop on impact, then run the move's
        // secondary effect with no target.
        if (bh.getType() == HitResult.Type.BLOCK) {
            SynchroMoveParticles.spawnProjectileImpact(world, p.moveName, p.moveType, bh.getLocation());
            SynchroMoveEffects.applySecondaryEffect(p.shooter, p.move, p.pokemon, null);
            return true;
        }

        // 3) Advance + cosmetic flight particles (two samples per tick so the
        // bolts draw a dashed line rather than dots).
        p.pos = newPos;
        SynchroMoveParticles.spawnProjectileTrail(world, p.moveName, p.moveType, newPos);
        // Second trail sample at the midpoint of this tick's step.
        SynchroMoveParticles.spawnProjectileTrail(world, p.moveName, p.moveType,
                oldPos.add(p.look.scale(p.speed * 0.5)));

        // 4) Range expired → fizzle, but still let the move's secondary
        // effect apply at the end of its travel.
        if (p.traveled >= MAX_RANGE) {
            SynchroMoveEffects.applySecondaryEffect(p.shooter, p.move, p.pokemon, null);
            return true;
        }
        return false;
    }

    private static final class Projectile {
        final ServerPlayer shooter;
        final ServerLevel world;
        final Move move;
        final Pokemon pokemon;
        final String moveName;
        final ElementalType moveType;
        final Vec3 look;
        final float damage;
        final double speed;
        Vec3 pos;
        double traveled;

        Projectile(ServerPlayer shooter, Move move, Pokemon pokemon, float damage, Vec3 look) {
            this.shooter = shooter;
            this.world = shooter.serverLevel();
            this.move = move;
            this.pokemon = pokemon;
            this.moveName = move.getName().toLowerCase(Locale.ROOT);
            this.moveType = move.getTemplate().getElementalType();
            this.look = look;
            this.damage = damage;
            // moveName is already lowercased, so the SLOW_MOVES lookup ignores case.
            this.speed = SLOW_MOVES.contains(this.moveName) ? SLOW_SPEED : DEFAULT_SPEED;
            // Flight starts at the caster's eyes, matching the view vector used for aim.
            this.pos = shooter.getEyePosition();
            this.traveled = 0;
        }
    }
}
