// Stand-in for Minecraft's Level (not Mojang's code): a world: flat ground with a sparse map of changed blocks, entities, time, weather, biome.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import standin.Recorder;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    /** The flat ground: grass (netherrack in the Nether) at y 63, dirt 60..62, stone down to -63, bedrock at -64, void below. */
    public static final int GROUND_Y = 63, MIN_Y = -64;

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> changed = new HashMap<>();
    private int topChangedY = GROUND_Y;
    private final List<Entity> entities = new ArrayList<>();
    private final RandomSource random = RandomSource.create();
    private final GameRules gameRules = new GameRules();
    private Holder<Biome> biome;
    private DamageSources damageSources;
    protected long gameTime, dayTime;
    protected boolean raining, thundering;
    protected int clearWeatherTime, rainTime, thunderTime;

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.isClientSide = clientSide;
        String defaultBiome = dimension.equals(NETHER) ? "nether_wastes" : dimension.equals(END) ? "the_end" : "plains";
        this.biome = BuiltInRegistries.BIOME.getHolder(ResourceLocation.withDefaultNamespace(defaultBiome)).orElseThrow();
    }

    /** A client-side overworld (what ClientLevel is). */
    protected Level() { this(OVERWORLD, true); }

    public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public MinecraftServer getServer() { return null; }
    /**
     * Always the empty registry access here, while the game gives the level's own registries, so a
     * registry lookup through it finds nothing in this stub.
     */
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    public GameRules getGameRules() { return gameRules; }
    public RandomSource getRandom() { return random; }
    /**
     * 63 in every dimension here; the game takes the sea level from the dimension's generator
     * settings, which give 32 in the Nether.
     */
    public int getSeaLevel() { return GROUND_Y; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }

    // ── Ticking, time and weather ───────────────────────────────────────────

    /** One game tick: time, weather (overworld), then every entity still in the world. */
    public void tick() {
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        if (hasWeather() && getGameRules().getBoolean(GameRules.RULE_WEATHER_CYCLE)) tickWeather();
        for (Entity e : new ArrayList<>(entities)) if (!e.isRemoved()) e.tick();
        entities.removeIf(Entity::isRemoved);
    }

    private boolean hasWeather() { return dimension.equals(OVERWORLD); }

    private void tickWeather() {
        if (clearWeatherTime > 0) {
            clearWeatherTime--;
            raining = thundering = false;
            rainTime = thunderTime = 1;
            return;
        }
        if (thunderTime > 0) { if (--thunderTime == 0) thundering = !thundering; }
        else thunderTime = thundering ? random.nextIntBetweenInclusive(3600, 15600) : random.nextIntBetweenInclusive(12000, 180000);
        if (rainTime > 0) { if (--rainTime == 0) raining = !raining; }
        else rainTime = raining ? random.nextIntBetweenInclusive(12000, 24000) : random.nextIntBetweenInclusive(12000, 180000);
    }

    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }

    /** Daylight: the overworld between sunrise (23000) and nightfall (13000). */
    public boolean isDay() {
        long t = Math.floorMod(dayTime, 24000L);
        return dimension.equals(OVERWORLD) && (t < 13000 || t >= 23000);
    }

    /**
     * Rain starts and stops within one tick here; the game fades a rain level in and out over many
     * ticks and counts it as raining only once that level passes 0.2.
     */
    public boolean isRaining() { return hasWeather() && raining; }
    public boolean isThundering() { return isRaining() && thundering; }

    /** Rain falls on this block: it is raining, the sky is open above it and its biome rains there (not dry, not snowing). */
    public boolean isRainingAt(BlockPos pos) {
        // Uses the biome's base temperature at every height; the game lowers a biome's temperature
        // at greater heights, so high blocks can get snow there instead of rain.
        return isRaining() && canSeeSky(pos) && biome.value().hasPrecipitation() && biome.value().getBaseTemperature() >= 0.15f;
    }

    // ── Biome ───────────────────────────────────────────────────────────────

    public Holder<Biome> getBiome(BlockPos pos) { return biome; }

    /** Host setting: the whole level becomes a known biome ("desert" or "minecraft:desert"); false if unknown. */
    public boolean standin$setBiome(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        var holder = rl == null ? null : BuiltInRegistries.BIOME.getHolder(rl).orElse(null);
        if (holder == null) return false;
        biome = holder;
        return true;
    }

    // ── Blocks ──────────────────────────────────────────────────────────────

    protected BlockState groundAt(int y) {
        boolean nether = dimension.equals(NETHER);
        if (y > GROUND_Y || y < MIN_Y) return Blocks.AIR.defaultBlockState();
        if (y == MIN_Y) return Blocks.BEDROCK.defaultBlockState();
        if (nether) return Blocks.NETHERRACK.defaultBlockState();
        if (y == GROUND_Y) return Blocks.GRASS_BLOCK.defaultBlockState();
        return (y >= GROUND_Y - 3 ? Blocks.DIRT : Blocks.STONE).defaultBlockState();
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState s = changed.get(pos);
        return s != null ? s : groundAt(pos.getY());
    }

    /** Places a block; false if it was already there. Flags are accepted and ignored (no neighbour updates here). */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (getBlockState(pos) == state) return false;
        if (groundAt(pos.getY()) == state) changed.remove(pos);
        else changed.put(pos.immutable(), state);
        if (!state.isAir()) topChangedY = Math.max(topChangedY, pos.getY());
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    /** Breaks a block (not air or fluid): the break is recorded (nothing is drawn), its item drops as an item entity. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir() || state.liquid()) return false;
        Recorder.record("block_break " + state + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
        Item drop = state.getBlock().getDropItem();
        boolean changed = setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        if (dropBlock && drop != Items.AIR && !isClientSide)
            addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(drop)));
        return changed;
    }

    /** No light-blocking block (solid or fluid) at or above the position. */
    public boolean canSeeSky(BlockPos pos) {
        for (int y = pos.getY(); y <= topChangedY; y++) {
            BlockState s = getBlockState(new BlockPos(pos.getX(), y, pos.getZ()));
            if (s.blocksMotion() || s.liquid()) return false;
        }
        return true;
    }

    /** Boxes of the solid blocks that overlap {@code box} (every solid block is a full cube). */
    public Iterable<AABB> getBlockCollisions(Entity entity, AABB box) {
        List<AABB> out = new ArrayList<>();
        int x0 = floor(box.minX), x1 = (int) Math.ceil(box.maxX) - 1;
        int y0 = floor(box.minY), y1 = (int) Math.ceil(box.maxY) - 1;
        int z0 = floor(box.minZ), z1 = (int) Math.ceil(box.maxZ) - 1;
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            BlockPos p = new BlockPos(x, y, z);
            if (getBlockState(p).blocksMotion() && new AABB(p).intersects(box)) out.add(new AABB(p));
        }
        return out;
    }

    /** Walks the ray block by block and stops at the first block (or fluid) the context says stops it. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = floor(from.x), y = floor(from.y), z = floor(from.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tMaxX = next(from.x, x, dx), tMaxY = next(from.y, y, dy), tMaxZ = next(from.z, z, dz);
        double tDx = sx == 0 ? Double.MAX_VALUE : 1 / Math.abs(dx), tDy = sy == 0 ? Double.MAX_VALUE : 1 / Math.abs(dy),
               tDz = sz == 0 ? Double.MAX_VALUE : 1 / Math.abs(dz);
        double t = 0;
        Direction face = null;
        for (int steps = 0; steps < 4096; steps++) {
            BlockPos p = new BlockPos(x, y, z);
            if (stopsRay(ctx, getBlockState(p))) {
                if (face == null) return new BlockHitResult(from, Direction.getNearest(-dx, -dy, -dz), p, true);
                return new BlockHitResult(from.add(dx * t, dy * t, dz * t), face, p, false);
            }
            if (tMaxX < tMaxY && tMaxX < tMaxZ) { t = tMaxX; tMaxX += tDx; x += sx; face = sx > 0 ? Direction.WEST : Direction.EAST; }
            else if (tMaxY < tMaxZ) { t = tMaxY; tMaxY += tDy; y += sy; face = sy > 0 ? Direction.DOWN : Direction.UP; }
            else { t = tMaxZ; tMaxZ += tDz; z += sz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH; }
            if (t > 1) break;
        }
        return BlockHitResult.miss(to, Direction.getNearest(dx, dy, dz), BlockPos.containing(to));
    }

    /** Ray fraction at which the ray first leaves cell {@code cell} along one axis. */
    private static double next(double start, int cell, double d) {
        if (d > 0) return (cell + 1 - start) / d;
        if (d < 0) return (cell - start) / d;
        return Double.MAX_VALUE;
    }

    private static boolean stopsRay(ClipContext ctx, BlockState s) {
        boolean block = ctx.block() == ClipContext.Block.COLLIDER || ctx.block() == ClipContext.Block.FALL_DAMAGE_RESETTING
                ? s.blocksMotion() : !s.isAir() && !s.liquid();
        boolean fluid = switch (ctx.fluid()) {
            case NONE -> false;
            case WATER -> s.is(Blocks.WATER);
            // SOURCE_ONLY stops at any liquid, since a state here carries no fluid level; in the
            // game it stops only at source blocks, not at flowing fluid.
            case SOURCE_ONLY, ANY -> s.liquid();
        };
        return block || fluid;
    }

    private static int floor(double v) { return (int) Math.floor(v); }

    // ── Entities ────────────────────────────────────────────────────────────

    /** Puts an entity into this level's entity list (once); the host ticks and queries it from here. */
    public boolean addFreshEntity(Entity entity) {
        if (entities.contains(entity)) return false;
        if (entity.level() != this) entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Host: takes an entity out of this level without marking it removed (a player leaving or changing level). */
    public void standin$detach(Entity entity) { entities.remove(entity); }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id && !e.isRemoved()) return e;
        return null;
    }

    public Iterable<Entity> getAllEntities() { return getEntities((Entity) null, null, e -> true); }

    /** Entities (not removed, not {@code except}) whose box overlaps {@code box} (null box: anywhere) and that pass the filter. */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities)
            if (e != except && !e.isRemoved() && (box == null || e.getBoundingBox().intersects(box)) && filter.test(e)) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities(null, box, type::isInstance)) if (filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public List<? extends Player> players() { return getEntitiesOfClass(Player.class, null); }

    // ── Explosions ──────────────────────────────────────────────────────────

    public void explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        explode(source, null, null, x, y, z, radius, fire, interaction);
    }

    /**
     * Hurts and pushes away every entity within twice the radius (more the closer it is), breaks blocks in the radius when the
     * interaction allows (MOB: only with mobGriefing), and sets fires if asked. Sound and particles are recorded.
     */
    public void explode(Entity source, DamageSource damageSource, ExplosionDamageCalculator calculator,
                        double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        DamageSource ds = damageSource != null ? damageSource : damageSources().explosion(source, source);
        double reach = radius * 2.0;
        AABB area = new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach);
        for (Entity e : getEntities((Entity) null, area, any -> true)) {
            if (calculator != null && !calculator.shouldDamageEntity(e)) continue;
            double dist = Math.sqrt(e.distanceToSqr(x, y, z)) / reach;
            if (dist > 1.0) continue;
            // No exposure factor here, so a wall between the blast and an entity does not shield
            // it; the game scales impact by the share of rays from the blast that reach the
            // entity.
            double impact = 1.0 - dist;
            e.hurt(ds, (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            Vec3 away = e.position().subtract(x, y, z).normalize().scale(impact);
            e.push(away.x, away.y, away.z);
        }
        boolean breaks = switch (interaction) {
            case NONE, TRIGGER -> false;
            case MOB -> getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
            case BLOCK, TNT -> true;
        };
        BlockPos centre = BlockPos.containing(x, y, z);
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
            if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
            BlockPos p = centre.offset(dx, dy, dz);
            BlockState s = getBlockState(p);
            float hardness = s.getDestroySpeed(this, p);
            // Blocks break by hardness below 50 anywhere in the sphere and drop nothing; the game
            // traces rays from the centre that lose strength to each block's blast resistance, and
            // exploded blocks can drop items.
            if (breaks && !s.isAir() && !s.liquid() && hardness >= 0 && hardness < 50f) setBlockAndUpdate(p, Blocks.AIR.defaultBlockState());
            if (fire && getBlockState(p).isAir() && getBlockState(p.below()).blocksMotion() && random.nextInt(3) == 0)
                setBlockAndUpdate(p, Blocks.FIRE.defaultBlockState());
        }
        playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 4f, 1f);
        addParticle(radius >= 2 ? ParticleTypes.EXPLOSION_EMITTER : ParticleTypes.EXPLOSION, x, y, z, 1, 0, 0);
    }

    // ── Sounds and particles: recorded, never played or drawn ───────────────

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        Recorder.record(String.format(Locale.ROOT, "sound %s %s %.2f %.2f %.2f volume=%.2f pitch=%.2f",
                sound.getLocation(), source.getName(), x, y, z, volume, pitch));
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double vx, double vy, double vz) {
        Recorder.record(String.format(Locale.ROOT, "particle %s %.2f %.2f %.2f", particle.describe(), x, y, z));
    }
}
