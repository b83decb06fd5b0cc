package caltaro.synchro.network;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.MoveTarget;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import caltaro.synchro.SynchroConfig;

/**
 * Spawns type-themed particles around the player when a synced mon uses a move.
 *
 * SELF-targeting moves (swords dance, recover, Protect-style) get a status
 * effect drawn on the player's body, picked by move family.
 *
 * AREA moves get a sphere around the player; all OTHER moves (flamethrower,
 * etc.) get particles along the look direction.
 */
public class SynchroMoveParticles {

    /** Targets that hit everything around the user -> sphere */
    private static final Set<MoveTarget> AREA_TARGETS = Set.of(
            MoveTarget.all,
            MoveTarget.allAdjacent,
            MoveTarget.allAdjacentFoes
    );

    /** Moves that affect the user's own side -> status effect */
    private static final Set<MoveTarget> SELF_TARGETS = Set.of(
            MoveTarget.self,
            MoveTarget.allySide,
            MoveTarget.allyTeam
    );

    public static void spawn(ServerPlayer player, String moveName, ElementalType type, MoveTarget target, double reach, Vec3 look) {
        if (!SynchroConfig.get().enableMoveParticles) return;
        ServerLevel world = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 body = player.position().add(0, player.getBbHeight() * 0.5, 0);

        // The type's signature color, in a large and a small dust size.
        ParticleOptions typeDust = dustForType(type, 1.2f);
        ParticleOptions typeDustAlt = dustForType(type, 0.7f);

        if (SELF_TARGETS.contains(target)) {
            spawnStatusEffect(world, body, moveName, type);
        } else if (AREA_TARGETS.contains(target)) {
            spawnAreaSphere(world, body, typeDust, typeDustAlt);
        } else {
            spawnDirectionalBeam(world, eye, look, typeDust, typeDustAlt, reach);
        }
    }

    /** A dense beam of same-type particles along the look ray. */
    private static void spawnDirectionalBeam(ServerLevel world, Vec3 origin, Vec3 look, ParticleOptions primary, ParticleOptions secondary, double reach) {
        int steps = (int) (reach * 1.5);
        double stepSize = reach / steps;
        for (int i = 0; i < steps; i++) {
            double t = i * stepSize;
            Vec3 pos = origin.add(look.scale(t));
            // Slight widening as we move outward (cone effect)
            double jitter = 0.2 + (t / reach) * 0.15;
            world.sendParticles(primary, pos.x, pos.y, pos.z, 2, jitter * 0.5, jitter * 0.5, jitter * 0.5, 0.02);
            world.sendParticles(secondary, pos.x, pos.y, pos.z, 1, jitter, jitter, jitter, 0.04);
        }
        // Big core at the tip
        Vec3 tip = origin.add(look.scale(reach));
        world.sendParticles(primary, tip.x, tip.y, tip.z, 20, 0.5, 0.5, 0.5, 0.12);
    }

    /** For AoE moves — sphere of particles centered on the player plus a ground ring. */
    private static void spawnAreaSphere(ServerLevel world, Vec3 center, ParticleOptions primary, ParticleOptions secondary) {
        double radius = 6.0;
        int count = 150;
        double goldenAngle = Math.PI * (3 - Math.sqrt(5));
        for (int i = 0; i < count; i++) {
            double y = 1 - (i / (double) (count - 1)) * 2;
            double r = Math.sqrt(1 - y * y);
            double theta = goldenAngle * i;
            double x = Math.cos(theta) * r * radius;
            double z = Math.sin(theta) * r * radius;
            ParticleOptions p = (i % 3 == 0) ? primary : secondary;
            world.sendParticles(p, center.x + x, center.y + y * radius, center.z + z, 1, 0.1, 0.1, 0.1, 0.03);
        }
        // Bright ground ring
        int ring = 64;
        for (int i = 0; i < ring; i++) {
            double angle = (2 * Math.PI / ring) * i;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            world.sendParticles(primary, center.x + x, center.y + 0.1, center.z + z, 1, 0.0, 0.2, 0.0, 0.05);
        }
    }

    private static final Set<String> ATK_BUFF = Set.of(
        "swordsdance", "bulkup", "howl", "meditate", "sharpen", "honeclaws",
        "workup", "coil", "victorydance", "dragondance", "shellsmash", "bellydrum",
        "poweruppunch", "ragefist", "filletaway", "noretreat"
    );

    private static final Set<String> SPATK_BUFF = Set.of(
        "nastyplot", "calmmind", "tailglow", "quiverdance", "geomancy", "takeheart"
    );

    private static final Set<String> SPEED_BUFF = Set.of(
        "agility", "rockpolish", "autotomize", "tailwind", "trailblaze"
    );

    private static final Set<String> HEAL_MOVES = Set.of(
        "recover", "roost", "synthesis", "moonlight", "morningsun", "softboiled",
        "slackoff", "milkdrink", "healorder", "lifedew", "junglehealing", "wish",
        "shoreup", "strengthsap", "rest", "healpulse", "floralhealing"
    );

    private static final Set<String> BARRIER_MOVES = Set.of(
        "protect", "detect", "irondefense", "cottonguard", "acidarmor", "barrier",
        "kingsshield", "spikyshield", "banefulbunker", "harden", "withdraw",
        "defensecurl", "obstruct", "silktrap", "burningbulwark", "stockpile", "amnesia"
    );

    /**
     * Status/self-buff/heal FX. Moves in the buff, heal and barrier sets get
     * tailored particle patterns; everything else falls back to a generic
     * type-colored self-pulse.
     */
    private static void spawnStatusEffect(ServerLevel world, Vec3 body, String moveName, ElementalType type) {
        if (ATK_BUFF.contains(moveName)) {
            spawnRisingAura(world, body, new Vector3f(1.0f, 0.25f, 0.15f), ParticleTypes.CRIT);
        } else if (SPATK_BUFF.contains(moveName)) {
            spawnRisingAura(world, body, new Vector3f(0.75f, 0.3f, 0.95f), ParticleTypes.WITCH);
        } else if (SPEED_BUFF.contains(moveName)) {
            spawnSpeedStreaks(world, body);
        } else if (HEAL_MOVES.contains(moveName)) {
            spawnHealSparkle(world, body);
        } else if (BARRIER_MOVES.contains(moveName)) {
            spawnBarrierRing(world, body);
        } else {
            // Fallback so every self-targeted move still has some visual identity:
            // the move's type color as primary, a smaller dust of it as secondary.
            spawnSelfPulse(world, body, dustForType(type, 1.2f), dustForType(type, 0.7f));
        }
    }

    // ---- status FX renderers ----

    /**
     * Buff (Atk or SpA): red/purple aura motes around the body that rise slowly,
     * so it reads as "power flowing into me" rather than particles exploding out.
     */
    private static void spawnRisingAura(ServerLevel world, Vec3 body, Vector3f color, ParticleOptions opt) {
        DustParticleOptions dust = new DustParticleOptions(color, 1.3f);
        // 28 motes hugging the middle of the body, slow upward drift.
        for (int i = 0; i < 28; i++) {
            double a = Math.random() * Math.PI * 2;
            double r = 0.4 + Math.random() * 0.6; // 0.4..1.0 blocks from centerline
            double x = body.x + Math.cos(a) * r;
            double z = body.z + Math.sin(a) * r;
            double y = body.y - 0.8 + Math.random() * 0.4; // -0.8..-0.4 relative to body
            world.sendParticles(dust, x, y, z, 0, 0.0, 0.25, 0.0, 1.0);
        }
        // Center sparkle core of the given accent particle.
        world.sendParticles(opt, body.x, body.y, body.z, 12, 0.4, 0.6, 0.4, 0.1);
    }

    /** Heal: green sparkles around the body + slowly rising green motes. */
    private static void spawnHealSparkle(ServerLevel world, Vec3 body) {
        DustParticleOptions green = new DustParticleOptions(new Vector3f(0.3f, 1.0f, 0.4f), 1.2f);
        // Happy-villager sparkles (green shimmer)
        world.sendParticles(ParticleTypes.HAPPY_VILLAGER, body.x, body.y, body.z, 25, 0.5, 0.8, 0.5, 0.0);
        // Slow up-drifting green motes
        for (int i = 0; i < 20; i++) {
            double a = Math.random() * Math.PI * 2;
            double r = 0.3 + Math.random() * 0.6;
            double x = body.x + Math.cos(a) * r;
            double z = body.z + Math.sin(a) * r;
            double y = body.y - 0.6 + Math.random() * 0.5;
            world.sendParticles(green, x, y, z, 0, 0.0, 0.2, 0.0, 1.0);
        }
    }

    /** Speed buff: streaks of white particles + horizontal motion blur. */
    private static void spawnSpeedStreaks(ServerLevel world, Vec3 body) {
        DustParticleOptions white = new DustParticleOptions(new Vector3f(0.9f, 0.95f, 1.0f), 1.0f);
        for (int i = 0; i < 30; i++) {
            double a = Math.random() * Math.PI * 2;
            double r = 0.3 + Math.random() * 0.8;
            double x = body.x + Math.cos(a) * r;
            double z = body.z + Math.sin(a) * r;
            double y = body.y - 0.5 + Math.random() * 1.0;
            // Slight horizontal velocity to suggest motion
            world.sendParticles(white, x, y, z, 0, -Math.sin(a) * 0.4, 0.0, Math.cos(a) * 0.4, 1.0);
        }
    }

    /** Barrier/defend: two horizontal END_ROD rings around the body, one low and one high. */
    private static void spawnBarrierRing(ServerLevel world, Vec3 body) {
        int ring = 40;
        double radius = 1.0;
        for (int i = 0; i < ring; i++) {
            double angle = (2 * Math.PI / ring) * i;
            double x = body.x + Math.cos(angle) * radius;
            double z = body.z + Math.sin(angle) * radius;
            world.sendParticles(ParticleTypes.END_ROD, x, body.y - 0.3, z, 1, 0.0, 0.0, 0.0, 0.0);
            world.sendParticles(ParticleTypes.END_ROD, x, body.y + 0.6, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /** Fallback for other self moves: two dense rings around the player, a spiral and a core burst. */
    private static void spawnSelfPulse(ServerLevel world, Vec3 body, ParticleOptions primary, ParticleOptions alt) {
        int count = 48;
        double radius = 1.6;
        for (int i = 0; i < count; i++) {
            double angle = (2 * Math.PI / count) * i;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            world.sendParticles(primary, body.x + x, body.y + 0.1, body.z + z, 1, 0.0, 0.0, 0.0, 0.03);
            world.sendParticles(alt, body.x + x, body.y + 1.6, body.z + z, 1, 0.0, 0.0, 0.0, 0.03);
        }
        // Rising spiral that narrows with height
        for (int i = 0; i < 24; i++) {
            double angle = (Math.PI / 12) * i * 2;
            double height = (i / 24.0) * 2.5;
            double r = radius * (1.0 - height / 3.0);
            world.sendParticles(primary, body.x + Math.cos(angle) * r, body.y + height, body.z + Math.sin(angle) * r, 1, 0.05, 0.05, 0.05, 0.04);
        }
        // Bright core sparkle
        world.sendParticles(primary, body.x, body.y + 1.0, body.z, 30, 0.6, 0.8, 0.6, 0.08);
    }

    /**
     * Play a full-on evolution burst at the player's position. Mixes portal
     * + enchant (magical sparkle) + end-rod (evolved shimmer) + the new
     * type's signature color so the palette telegraphs the evolved form instantly.
     */
    public static void spawnEvolutionBurst(ServerPlayer player, ElementalType newType) {
        ServerLevel world = player.serverLevel();
        Vec3 feet = player.position();
        double h = player.getBbHeight();
        Vec3 mid = feet.add(0, h * 0.5, 0);
        Vec3 top = feet.add(0, h * 1.2, 0);

        // 1. Ascending spiral of PORTAL particles.
        int spiralSteps = 48;
        for (int i = 0; i < spiralSteps; i++) {
            double t = i / (double) spiralSteps;
            double angle = t * Math.PI * 6;
            double height = t * h * 1.4;
            double r = 1.0 * (1.0 - t * 0.6);
            world.sendParticles(ParticleTypes.PORTAL,
                feet.x + Math.cos(angle) * r, feet.y + height, feet.z + Math.sin(angle) * r,
                2, 0.05, 0.0, 0.05, 0.04);
            world.sendParticles(ParticleTypes.ENCHANT,
                feet.x + Math.cos(angle) * r, feet.y + height, feet.z + Math.sin(angle) * r,
                1, 0.1, 0.05, 0.1, 0.2);
        }

        // 2. Bright flash at the center so the moment registers (END_ROD reads as light).
        world.sendParticles(ParticleTypes.END_ROD, mid.x, mid.y, mid.z, 80, 0.5, h * 0.5, 0.5, 0.2);

        // 3. Type-color shell sphere — Fibonacci distribution at 1.8 blocks radius.
        var typeDust = dustForType(newType, 1.8f);
        double radius = 1.8;
        int sphereCount = 100;
        double goldenAngle = Math.PI * (3 - Math.sqrt(5));
        for (int i = 0; i < sphereCount; i++) {
            double y = 1 - (i / (double) (sphereCount - 1)) * 2;
            double r = Math.sqrt(Math.max(0, 1 - y * y));
            double theta = goldenAngle * i;
            world.sendParticles(typeDust,
                mid.x + Math.cos(theta) * r * radius,
                mid.y + y * radius,
                mid.z + Math.sin(theta) * r * radius,
                1, 0.05, 0.05, 0.05, 0.1);
        }

        // 4. Ground ring of REVERSE_PORTAL pushing outward.
        int ring = 64;
        for (int i = 0; i < ring; i++) {
            double angle = (2 * Math.PI / ring) * i;
            double r = 2.0;
            world.sendParticles(ParticleTypes.REVERSE_PORTAL,
                feet.x + Math.cos(angle) * r, feet.y + 0.05, feet.z + Math.sin(angle) * r,
                1, Math.cos(angle) * 0.1, 0.05, Math.sin(angle) * 0.1, 0.08);
        }

        // 5. Crown flourish above the head — a few extra sparkles to land the finale.
        world.sendParticles(ParticleTypes.END_ROD, top.x, top.y, top.z, 20, 0.3, 0.2, 0.3, 0.15);
    }

    /** Shape swap — gentler than a full evolve: enchant + portal double helix and a ground ring. */
    public static void spawnMorphBurst(ServerPlayer player) {
        ServerLevel world = player.serverLevel();
        Vec3 feet = player.position();
        double h = Math.max(1.0, player.getBbHeight());
        Vec3 mid = feet.add(0, h * 0.5, 0);
        // Double helix: two phase-offset spirals so it reads as "transformation" not portal-in.
        int steps = 36;
        for (int i = 0; i < steps; i++) {
            double t = i / (double) steps;
            double angle = t * Math.PI * 4;
            double height = t * h * 1.3;
            double r = 0.7 + t * 0.5;
            world.sendParticles(ParticleTypes.PORTAL,
                feet.x + Math.cos(angle) * r, feet.y + height, feet.z + Math.sin(angle) * r,
                2, 0.04, 0.0, 0.04, 0.06);
            world.sendParticles(ParticleTypes.ENCHANT,
                feet.x + Math.cos(angle + Math.PI) * r, feet.y + height, feet.z + Math.sin(angle + Math.PI) * r,
                1, 0.08, 0.04, 0.08, 0.18);
        }
        world.sendParticles(ParticleTypes.END_ROD, mid.x, mid.y, mid.z, 45, 0.4, h * 0.4, 0.4, 0.16);
        int ring = 32;
        for (int i = 0; i < ring; i++) {
            double a = 2 * Math.PI / ring * i;
            double r = 1.5;
            world.sendParticles(ParticleTypes.REVERSE_PORTAL,
                feet.x + Math.cos(a) * r, feet.y + 0.1, feet.z + Math.sin(a) * r,
                1, Math.cos(a) * 0.08, 0.05, Math.sin(a) * 0.08, 0.07);
        }
    }

    /** Returning from a morph — calmer than evolve, still a beat. */
    public static void spawnDemorphBurst(ServerPlayer player) {
        ServerLevel world = player.serverLevel();
        Vec3 feet = player.position();
        double h = Math.max(1.0, player.getBbHeight());
        Vec3 mid = feet.add(0, h * 0.5, 0);
        world.sendParticles(ParticleTypes.PORTAL, mid.x, mid.y, mid.z, 55, 0.55, h * 0.4, 0.55, 0.22);
        world.sendParticles(ParticleTypes.POOF, mid.x, mid.y, mid.z, 18, 0.45, h * 0.3, 0.45, 0.14);
        world.sendParticles(ParticleTypes.ENCHANT, mid.x, mid.y + h * 0.25, mid.z, 20, 0.4, h * 0.2, 0.4, 0.22);
    }

    /** Transform into another mon — magical "become their shape" read (WITCH + instant effect + portal ring). */
    public static void spawnTransformBurst(ServerPlayer player) {
        ServerLevel world = player.serverLevel();
        Vec3 feet = player.position();
        double h = Math.max(1.0, player.getBbHeight());
        Vec3 mid = feet.add(0, h * 0.5, 0);
        world.sendParticles(ParticleTypes.WITCH, mid.x, mid.y, mid.z, 35, 0.5, h * 0.4, 0.5, 0.15);
        world.sendParticles(ParticleTypes.INSTANT_EFFECT, mid.x, mid.y, mid.z, 20, 0.4, h * 0.3, 0.4, 0.12);
        int ring = 24;
        for (int i = 0; i < ring; i++) {
            double a = 2 * Math.PI / ring * i;
            double r = 0.9;
            world.sendParticles(ParticleTypes.PORTAL,
                feet.x + Math.cos(a) * r, feet.y + 0.1, feet.z + Math.sin(a) * r,
                1, 0.0, 0.0, 0.0, 0.05);
        }
    }

    /** Leaving transform — snap back feel (CRIT + END_ROD burst, outward ENCHANT ring). */
    public static void spawnDetransformBurst(ServerPlayer player) {
        ServerLevel world = player.serverLevel();
        Vec3 feet = player.position();
        double h = Math.max(1.0, player.getBbHeight());
        Vec3 mid = feet.add(0, h * 0.5, 0);
        world.sendParticles(ParticleTypes.CRIT, mid.x, mid.y, mid.z, 30, 0.5, h * 0.4, 0.5, 0.18);
        world.sendParticles(ParticleTypes.END_ROD, mid.x, mid.y, mid.z, 25, 0.4, h * 0.3, 0.4, 0.15);
        int ring = 20;
        for (int i = 0; i < ring; i++) {
            double a = 2 * Math.PI / ring * i;
            double r = 0.8;
            world.sendParticles(ParticleTypes.ENCHANT,
                feet.x + Math.cos(a) * r, feet.y + 0.1, feet.z + Math.sin(a) * r,
                1, Math.cos(a) * 0.06, 0.09, Math.sin(a) * 0.06, 0.16);
        }
    }

    /**
     * Per-move signature palette. Particles along a projectile path are colored
     * by move identity so Aura Sphere looks BLUE, Dragon Pulse looks TEAL, Focus
     * Blast looks ORANGE — not just the damaging type's generic color. Moves not in
     * this table fall back to the damaging type's palette.
     */
    private static final java.util.Map<String, Vector3f> MOVE_COLORS = java.util.Map.ofEntries(
        // Special signature colors
        java.util.Map.entry("aurasphere",       new Vector3f(0.35f, 0.72f, 1.00f)),
        java.util.Map.entry("focusblast",       new Vector3f(1.00f, 0.62f, 0.18f)),
        java.util.Map.entry("secretsword",      new Vector3f(0.60f, 0.92f, 1.00f)),
        java.util.Map.entry("blueflare",        new Vector3f(0.25f, 0.55f, 1.00f)),
        java.util.Map.entry("mysticalfire",     new Vector3f(1.00f, 0.45f, 0.80f)),
        java.util.Map.entry("solarbeam",        new Vector3f(0.85f, 1.00f, 0.55f)),
        java.util.Map.entry("magicalleaf",      new Vector3f(0.55f, 1.00f, 0.65f)),
        java.util.Map.entry("acidspray",        new Vector3f(0.65f, 0.90f, 0.20f)),
        java.util.Map.entry("scorchingsands",   new Vector3f(0.95f, 0.70f, 0.35f)),
        java.util.Map.entry("powergem",         new Vector3f(0.98f, 0.92f, 0.70f)),
        java.util.Map.entry("ancientpower",     new Vector3f(0.90f, 0.88f, 0.80f)),
        java.util.Map.entry("meteorbeam",       new Vector3f(0.55f, 0.45f, 0.95f)),
        java.util.Map.entry("moongeistbeam",    new Vector3f(0.45f, 0.95f, 0.95f)),
        java.util.Map.entry("dragonpulse",      new Vector3f(0.22f, 0.85f, 0.80f)),
        java.util.Map.entry("dragonbreath",     new Vector3f(0.60f, 0.95f, 0.92f)),
        java.util.Map.entry("dracometeor",      new Vector3f(1.00f, 0.50f, 0.20f)),
        java.util.Map.entry("eternabeam",       new Vector3f(0.85f, 0.25f, 0.55f)),
        java.util.Map.entry("nightdaze",        new Vector3f(0.70f, 0.10f, 0.25f)),
        java.util.Map.entry("doomdesire",       new Vector3f(1.00f, 0.85f, 0.35f)),
        java.util.Map.entry("steelbeam",        new Vector3f(0.85f, 0.90f, 1.00f)),
        java.util.Map.entry("silverwind",       new Vector3f(0.90f, 0.92f, 0.98f)),
        java.util.Map.entry("bugbuzz",          new Vector3f(0.60f, 1.00f, 0.55f)),
        java.util.Map.entry("lightofruin",      new Vector3f(1.00f, 0.45f, 0.65f)),
        java.util.Map.entry("technoblast",      new Vector3f(0.90f, 0.93f, 1.00f)),
        java.util.Map.entry("judgment",         new Vector3f(1.00f, 0.90f, 0.50f)),
        java.util.Map.entry("aeroblast",        new Vector3f(0.92f, 0.97f, 1.00f)),
        java.util.Map.entry("oblivionwing",     new Vector3f(0.85f, 0.15f, 0.30f)),
        java.util.Map.entry("blizzard",         new Vector3f(0.85f, 0.95f, 1.00f)),
        java.util.Map.entry("iceburn",          new Vector3f(0.80f, 0.92f, 1.00f)),
        java.util.Map.entry("photongeyser",     new Vector3f(1.00f, 0.50f, 0.25f)),
        java.util.Map.entry("luminacrash",      new Vector3f(0.75f, 0.35f, 0.95f)),
        java.util.Map.entry("mistball",         new Vector3f(0.80f, 0.86f, 1.00f)),
        java.util.Map.entry("clearsmog",        new Vector3f(0.70f, 0.82f, 0.55f)),
        java.util.Map.entry("roaroftime",       new Vector3f(0.72f, 0.82f, 1.00f)),
        java.util.Map.entry("frenzyplant",      new Vector3f(0.35f, 0.65f, 0.25f)),
        java.util.Map.entry("round",            new Vector3f(0.70f, 0.85f, 1.00f)),
        java.util.Map.entry("echoedvoice",      new Vector3f(0.72f, 0.86f, 1.00f))
    );

    /** Moves that shift through a sequence of colors (Aurora Beam, Psybeam, Stored Power). */
    private static final Set<String> RAINBOW_MOVES = Set.of(
        "aurorabeam", "psybeam", "storedpower", "strangesteam", "triattack", "prismaticlaser"
    );

    /** Moves that project as thin, tight streaks. */
    private static final Set<String> BEAM_MOVES = Set.of(
        "hyperbeam", "flamethrower", "icebeam", "psybeam", "aurorabeam",
        "signalbeam", "chargebeam", "solarbeam", "bubblebeam", "flashcannon",
        "steelbeam", "doomdesire", "moongeistbeam", "eternabeam", "prismaticlaser",
        "technoblast", "aeroblast", "lusterpurge", "photongeyser",
        "hydrocannon", "hydropump", "dragonbreath", "frostbreath", "powergem",
        "lightofruin", "roaroftime"
    );

    /** Moves that project as dense spheres. */
    private static final Set<String> BALL_MOVES = Set.of(
        "shadowball", "energyball", "focusblast", "aurasphere", "sludgebomb",
        "mudbomb", "electroball", "dragonpulse", "mistball", "fleurcannon",
        "zapcannon", "seedbomb", "pollenpuff", "weatherball", "dracometeor",
        "gunkshot", "shadowpunch"
    );

    /** Rainbow color sequence, cycled by counter. */
    private static final Vector3f[] RAINBOW = {
        new Vector3f(1.0f, 0.20f, 0.20f),
        new Vector3f(1.0f, 0.60f, 0.10f),
        new Vector3f(1.0f, 0.95f, 0.10f),
        new Vector3f(0.20f, 0.85f, 0.20f),
        new Vector3f(0.20f, 0.50f, 1.0f),
        new Vector3f(0.60f, 0.20f, 0.90f)
    };
    private static final AtomicInteger RAINBOW_IDX = new AtomicInteger();

    private static Vector3f colorForMove(String moveName, ElementalType type) {
        if (RAINBOW_MOVES.contains(moveName)) {
            int i = Math.floorMod(RAINBOW_IDX.getAndIncrement(), RAINBOW.length);
            return RAINBOW[i];
        }
        Vector3f override = MOVE_COLORS.get(moveName);
        if (override != null) return override;
        return colorForType(type.getName().toLowerCase(java.util.Locale.ROOT));
    }

    /**
     * Decorative vanilla particle overlay per move — a small visual "tell" that
     * separates move families even when their colors overlap. Returns null for
     * moves that rely on the type-color alone.
     */
    private static ParticleOptions accentForMove(String moveName, ElementalType type) {
        // Move-specific accents. These render as a handful of vanilla shapes on
        // top of the dust cloud.
        return switch (moveName) {
            case "aurasphere", "focusblast", "powergem", "flashcannon" -> ParticleTypes.END_ROD;
            case "moonblast", "dazzlinggleam", "mirrorshot" -> ParticleTypes.END_ROD;
            case "solarbeam", "ancientpower", "meteorbeam", "doomdesire" -> ParticleTypes.END_ROD;
            case "steelbeam", "judgment", "aeroblast" -> ParticleTypes.END_ROD;
            case "lightofruin", "technoblast", "photongeyser" -> ParticleTypes.END_ROD;
            case "luminacrash", "mistball", "roaroftime" -> ParticleTypes.END_ROD;
            case "fleurcannon", "prismaticlaser" -> ParticleTypes.END_ROD;
            // Fallback on type if no special accent
            default -> switch (type.getName().toLowerCase(java.util.Locale.ROOT)) {
                case "fire"     -> ParticleTypes.FLAME;
                case "ice"      -> ParticleTypes.SNOWFLAKE;
                case "electric" -> ParticleTypes.ELECTRIC_SPARK;
                case "dragon"   -> ParticleTypes.DRAGON_BREATH;
                case "ghost"    -> ParticleTypes.SOUL;
                case "dark"     -> ParticleTypes.SMOKE;
                default         -> null;
            };
        };
    }

    /**
     * Spawn a single frame of projectile particles along a traveling projectile.
     * Shape varies by move family:
     *   - BEAM_MOVES: thin, tight streak
     *   - BALL_MOVES: dense sphere
     *   - everything else: default low-velocity spray
     */
    public static void spawnProjectileTrail(ServerLevel world, String moveName, ElementalType type, Vec3 pos) {
        Vector3f c = colorForMove(moveName, type);
        ParticleOptions accent = accentForMove(moveName, type);

        if (BALL_MOVES.contains(moveName)) {
            // Solid sphere — dense, tight, like charged
            world.sendParticles(new DustParticleOptions(c, 1.7f), pos.x, pos.y, pos.z, 10, 0.18, 0.18, 0.18, 0.0);
            world.sendParticles(new DustParticleOptions(c, 1.0f), pos.x, pos.y, pos.z, 5, 0.3, 0.3, 0.3, 0.0);
            if (accent != null) {
                world.sendParticles(accent, pos.x, pos.y, pos.z, 2, 0.12, 0.12, 0.12, 0.0);
            }
        } else if (BEAM_MOVES.contains(moveName)) {
            // Beam streak — small and tight
            world.sendParticles(new DustParticleOptions(c, 1.0f), pos.x, pos.y, pos.z, 4, 0.04, 0.04, 0.04, 0.0);
            world.sendParticles(new DustParticleOptions(c, 0.6f), pos.x, pos.y, pos.z, 2, 0.08, 0.08, 0.08, 0.0);
            if (accent != null) {
                world.sendParticles(accent, pos.x, pos.y, pos.z, 1, 0.03, 0.03, 0.03, 0.0);
            }
        } else {
            // Default low-velocity spray (moves in neither shape set)
            world.sendParticles(new DustParticleOptions(c, 1.1f), pos.x, pos.y, pos.z, 2, 0.06, 0.06, 0.06, 0.01);
            world.sendParticles(new DustParticleOptions(c, 0.6f), pos.x, pos.y, pos.z, 3, 0.12, 0.12, 0.12, 0.02);
            if (accent != null) {
                world.sendParticles(accent, pos.x, pos.y, pos.z, 1, 0.05, 0.05, 0.05, 0.01);
            }
        }
    }

    /** Small hit burst at the given position: move-colored dust + crit sparks. */
    public static void spawnAreaHit(ServerLevel world, String moveName, ElementalType type, Vec3 pos) {
        Vector3f c = colorForMove(moveName, type);
        world.sendParticles(new DustParticleOptions(c, 1.2f), pos.x, pos.y, pos.z, 8, 0.3, 0.3, 0.3, 0.05);
        world.sendParticles(ParticleTypes.CRIT, pos.x, pos.y, pos.z, 4, 0.2, 0.2, 0.2, 0.05);
    }

    /**
     * Build-up / charge-tell FX: a dense move-colored blob at the given point,
     * flickering with enchant sparkles, to telegraph "something big is coming".
     */
    public static void spawnChargeTell(ServerLevel world, Vec3 front, ElementalType type, String moveName) {
        Vector3f c = colorForMove(moveName, type);
        world.sendParticles(new DustParticleOptions(c, 1.5f), front.x, front.y, front.z, 24, 0.5, 0.5, 0.5, 0.02);
        world.sendParticles(ParticleTypes.ENCHANT, front.x, front.y, front.z, 25, 0.7, 0.7, 0.7, 0.8);
    }

    /**
     * Tether visual for drain moves: a line of green dust dots from drainer
     * to recipient, with hearts at the recipient.
     */
    public static void spawnDrainTether(ServerLevel world, Vec3 from, Vec3 to) {
        int steps = 12;
        DustParticleOptions green = new DustParticleOptions(new Vector3f(0.35f, 1.0f, 0.45f), 1.0f);
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            world.sendParticles(green,
                from.x + (to.x - from.x) * t,
                from.y + (to.y - from.y) * t,
                from.z + (to.z - from.z) * t,
                1, 0.05, 0.05, 0.05, 0.0);
        }
        // End sparkle at the recipient
        world.sendParticles(ParticleTypes.HEART, to.x, to.y, to.z, 3, 0.3, 0.3, 0.3, 0.0);
    }

    /** Layered impact on projectile landing: dense sphere + accent + crit sparks. */
    public static void spawnProjectileImpact(ServerLevel world, String moveName, ElementalType type, Vec3 pos) {
        Vector3f c = colorForMove(moveName, type);
        world.sendParticles(new DustParticleOptions(c, 1.4f), pos.x, pos.y, pos.z, 24, 0.4, 0.4, 0.4, 0.12);
        world.sendParticles(ParticleTypes.CRIT, pos.x, pos.y, pos.z, 10, 0.3, 0.3, 0.3, 0.1);
        ParticleOptions accent = accentForMove(moveName, type);
        if (accent != null) {
            world.sendParticles(accent, pos.x, pos.y, pos.z, 8, 0.3, 0.3, 0.3, 0.08);
        }
    }

    private static DustParticleOptions dustForType(ElementalType type, float size) {
        Vector3f color = colorForType(type.getName().toLowerCase());
        return new DustParticleOptions(color, size);
    }

    private static Vector3f colorForType(String name) {
        return switch (name) {
            case "fire"     -> new Vector3f(1.0f, 0.35f, 0.05f);
            case "water"    -> new Vector3f(0.15f, 0.50f, 1.0f);
            case "grass"    -> new Vector3f(0.20f, 0.85f, 0.20f);
            case "electric" -> new Vector3f(1.0f, 0.95f, 0.10f);
            case "ice"      -> new Vector3f(0.60f, 0.90f, 1.0f);
            case "fighting" -> new Vector3f(0.75f, 0.10f, 0.10f);
            case "poison"   -> new Vector3f(0.65f, 0.10f, 0.80f);
            case "ground"   -> new Vector3f(0.80f, 0.65f, 0.25f);
            case "flying"   -> new Vector3f(0.65f, 0.80f, 1.0f);
            case "psychic"  -> new Vector3f(1.0f, 0.25f, 0.60f);
            case "bug"      -> new Vector3f(0.60f, 0.80f, 0.10f);
            case "rock"     -> new Vector3f(0.65f, 0.55f, 0.35f);
            case "ghost"    -> new Vector3f(0.35f, 0.20f, 0.55f);
            case "dragon"   -> new Vector3f(0.25f, 0.10f, 0.90f);
            case "dark"     -> new Vector3f(0.20f, 0.15f, 0.25f);
            case "steel"    -> new Vector3f(0.70f, 0.75f, 0.85f);
            case "fairy"    -> new Vector3f(1.0f, 0.60f, 0.80f);
            default         -> new Vector3f(0.75f, 0.75f, 0.75f);
        };
    }
}
