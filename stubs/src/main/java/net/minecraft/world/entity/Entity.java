// Stand-in for Minecraft's Entity (not Mojang's code): position, rotation, box from dimensions, motion with block collisions, fire, tags, saving.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private final SynchedEntityData entityData = new SynchedEntityData();
    private double x, y, z;
    public double xo, yo, zo, xOld, yOld, zOld;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    public boolean hurtMarked, noPhysics, horizontalCollision, verticalCollision;
    public int tickCount;
    public float fallDistance;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private AABB bb;
    private Pose pose = Pose.STANDING;
    private boolean sprinting, shiftKeyDown, swimming, noGravity, silent, invulnerable;
    private int remainingFireTicks;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private Component customName;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.eyeHeight = dimensions.eyeHeight();
        this.bb = dimensions.makeBoundingBox(0, 0, 0);
    }

    // ── Identity ─────────────────────────────────────────────────────────────
    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public DamageSources damageSources() { return level.damageSources(); }
    public SynchedEntityData getEntityData() { return entityData; }

    public Component getName() { return customName != null ? customName : type.getDescription(); }
    /**
     * The game's display name also carries team formatting and a hover event; this only copies the
     * name.
     */
    public Component getDisplayName() { return getName().copy(); }
    public boolean hasCustomName() { return customName != null; }
    /** A message to this entity as a command source (only players show it). */
    public void sendSystemMessage(Component message) {}

    // ── Position and rotation ───────────────────────────────────────────────
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public void setPosRaw(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setPos(double x, double y, double z) { setPosRaw(x, y, z); bb = makeBoundingBox(); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = xOld = x; yo = yOld = y; zo = zOld = z;
        setYRot(yRot); setXRot(xRot); yRotO = yRot; xRotO = xRot;
    }
    /** Moves straight there (same level); the old position follows, as after a teleport in the game. */
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z, getYRot(), getXRot()); }

    public float getYRot() { return yRot; }
    public void setYRot(float v) { if (Float.isFinite(v)) yRot = v; }
    public float getXRot() { return xRot; }
    public void setXRot(float v) { if (Float.isFinite(v)) xRot = v; }
    public float getViewYRot(float partial) { return partial == 1.0f ? yRot : yRotO + (yRot - yRotO) * partial; }
    public float getViewXRot(float partial) { return partial == 1.0f ? xRot : xRotO + (xRot - xRotO) * partial; }
    public Vec3 getViewVector(float partial) { return Vec3.directionFromRotation(getViewXRot(partial), getViewYRot(partial)); }
    public Vec3 getLookAngle() { return getViewVector(1.0f); }

    public double distanceToSqr(double px, double py, double pz) { double a = x - px, b = y - py, c = z - pz; return a * a + b * b + c * c; }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.x, e.y, e.z); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    // ── Dimensions, box and eyes ────────────────────────────────────────────
    /** The size for a pose (LivingEntity and its mixins refine this). */
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }

    /** Re-reads {@code getDimensions(getPose())}: box and eye height follow. */
    public void refreshDimensions() {
        dimensions = getDimensions(getPose());
        eyeHeight = dimensions.eyeHeight();
        bb = makeBoundingBox();
    }

    protected AABB makeBoundingBox() { return dimensions.makeBoundingBox(x, y, z); }
    public AABB getBoundingBox() { return bb; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    /** Eye height of the current dimensions. */
    public float getEyeHeight() { return eyeHeight; }
    public float getEyeHeight(Pose pose) { return getDimensions(pose).eyeHeight(); }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    public Pose getPose() { return pose; }
    public void setPose(Pose p) { if (p != pose) { pose = p; refreshDimensions(); } }

    // ── Motion ──────────────────────────────────────────────────────────────
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { setDeltaMovement(new Vec3(dx, dy, dz)); }
    public void push(double dx, double dy, double dz) { setDeltaMovement(getDeltaMovement().add(dx, dy, dz)); hurtMarked = true; }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean v) { onGround = v; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean v) { noGravity = v; }
    /** Downward acceleration per tick. */
    protected double getGravity() { return isNoGravity() ? 0.0 : 0.04; }

    /** Moves by {@code d}, stopped by solid blocks one axis at a time (Y, X, Z); sets onGround and collision flags. */
    public void move(Vec3 d) {
        // Unlike the game, X is always resolved before Z here (the game takes Z first when the Z
        // motion is the larger), and there is no stepping up onto blocks, so an entity walking
        // into a ledge stops instead of climbing it.
        if (noPhysics || level == null) { setPos(x + d.x, y + d.y, z + d.z); return; }
        AABB box = getBoundingBox();
        Iterable<AABB> blocks = level.getBlockCollisions(this, box.expandTowards(d));
        double dy = d.y, dx = d.x, dz = d.z;
        for (AABB b : blocks) if (overlaps(box.minX, box.maxX, b.minX, b.maxX) && overlaps(box.minZ, box.maxZ, b.minZ, b.maxZ)) dy = clip(dy, box.minY, box.maxY, b.minY, b.maxY);
        box = box.move(0, dy, 0);
        for (AABB b : blocks) if (overlaps(box.minY, box.maxY, b.minY, b.maxY) && overlaps(box.minZ, box.maxZ, b.minZ, b.maxZ)) dx = clip(dx, box.minX, box.maxX, b.minX, b.maxX);
        box = box.move(dx, 0, 0);
        for (AABB b : blocks) if (overlaps(box.minY, box.maxY, b.minY, b.maxY) && overlaps(box.minX, box.maxX, b.minX, b.maxX)) dz = clip(dz, box.minZ, box.maxZ, b.minZ, b.maxZ);
        horizontalCollision = dx != d.x || dz != d.z;
        verticalCollision = dy != d.y;
        onGround = verticalCollision && d.y < 0;
        setPos(x + dx, y + dy, z + dz);
        if (onGround) { checkFallDamage(); fallDistance = 0; } else if (dy < 0) fallDistance -= (float) dy;
        if (verticalCollision || horizontalCollision) setDeltaMovement(dx != d.x ? 0 : getDeltaMovement().x, dy != d.y ? 0 : getDeltaMovement().y, dz != d.z ? 0 : getDeltaMovement().z);
    }

    private static boolean overlaps(double a0, double a1, double b0, double b1) { return a0 < b1 - 1e-7 && a1 > b0 + 1e-7; }

    private static double clip(double d, double min, double max, double bMin, double bMax) {
        if (d > 0 && max <= bMin + 1e-7) return Math.min(d, bMin - max);
        if (d < 0 && min >= bMax - 1e-7) return Math.max(d, bMax - min);
        return d;
    }

    /** Landing after a fall (LivingEntity hurts). */
    protected void checkFallDamage() {}

    // ── Flags ───────────────────────────────────────────────────────────────
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean v) { sprinting = v; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean v) { shiftKeyDown = v; }
    public boolean isSwimming() { return swimming; }
    public void setSilent(boolean v) { silent = v; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean v) { invulnerable = v; }
    /**
     * Only GENERIC_KILL gets past invulnerability here; the game lets any damage type in its
     * bypasses-invulnerability tag through, and also damage from creative players.
     */
    public boolean isInvulnerableTo(DamageSource source) { return isRemoved() || invulnerable && !source.is(DamageTypes.GENERIC_KILL); }
    public boolean isSpectator() { return false; }
    public boolean fireImmune() { return type.fireImmune(); }

    private boolean inBlock(net.minecraft.world.level.block.Block block) {
        return level != null && (level.getBlockState(blockPosition()).is(block) || level.getBlockState(BlockPos.containing(x, getEyeY(), z)).is(block));
    }
    public boolean isInWater() { return inBlock(Blocks.WATER); }
    public boolean isInLava() { return inBlock(Blocks.LAVA); }

    /** Client-side entities move only when something local drives them; on the server the entity itself does. */
    public boolean isControlledByLocalInstance() { return isEffectiveAi(); }
    public boolean isEffectiveAi() { return level != null && !level.isClientSide(); }

    // ── Fire ────────────────────────────────────────────────────────────────
    public void igniteForSeconds(float seconds) { setRemainingFireTicks(Math.max(remainingFireTicks, (int) (seconds * 20))); }
    public void setRemainingFireTicks(int t) { remainingFireTicks = t; }
    public void clearFire() { setRemainingFireTicks(Math.min(0, remainingFireTicks)); }
    public boolean isOnFire() { return remainingFireTicks > 0 && !fireImmune(); }

    // ── Tags ────────────────────────────────────────────────────────────────
    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    // ── Life ────────────────────────────────────────────────────────────────
    public boolean isRemoved() { return removalReason != null; }
    public void remove(RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    public boolean isAlive() { return !isRemoved(); }

    /** Non-living entities are only hurt if not invulnerable; they have no health. */
    public boolean hurt(DamageSource source, float amount) { return !isInvulnerableTo(source); }

    /** Another player starts tracking this entity (the host calls it when a player joins or this entity appears). */
    public void startSeenByPlayer(ServerPlayer player) {}

    // ── Ticking ─────────────────────────────────────────────────────────────
    public void tick() { baseTick(); }

    /** Old position and rotation, fire, then motion. */
    public void baseTick() {
        xo = xOld = x; yo = yOld = y; zo = zOld = z;
        yRotO = yRot; xRotO = xRot;
        tickCount++;
        if (isInWater() && remainingFireTicks > 0) clearFire();
        if (isInLava()) { hurt(damageSources().lava(), 4.0f); igniteForSeconds(15.0f); }
        if (remainingFireTicks > 0) {
            if (fireImmune()) remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            else {
                // The game skips this fire damage while the entity is in lava, since lava already
                // hurts it; here a burning entity in lava takes both.
                if (remainingFireTicks % 20 == 0 && !level.isClientSide()) hurt(damageSources().onFire(), 1.0f);
                remainingFireTicks--;
            }
        }
        // The game's Entity.baseTick never moves the entity, and each subclass moves itself in its
        // own tick; here every non-living entity gets gravity, movement and drag from this step.
        if (!(this instanceof LivingEntity)) applyMotion();
    }

    /** Gravity, the move itself and drag. */
    protected void applyMotion() {
        Vec3 d = getDeltaMovement().add(0, -getGravity(), 0);
        setDeltaMovement(d);
        move(d);
        double drag = onGround() ? 0.546 : 0.91;
        setDeltaMovement(getDeltaMovement().multiply(drag, 0.98, drag));
    }

    // ── Saving ──────────────────────────────────────────────────────────────
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // The keys differ from the game, which saves motion as a "Motion" list and yaw and pitch
        // as a "Rotation" list, along with air and portal cooldown, so these saves do not match
        // the game's NBT.
        ListTag pos = new ListTag();
        for (double v : new double[]{x, y, z}) pos.add(new NumericTag(Tag.TAG_DOUBLE, v));
        tag.put("Pos", pos);
        tag.putDouble("MotionX", deltaMovement.x); tag.putDouble("MotionY", deltaMovement.y); tag.putDouble("MotionZ", deltaMovement.z);
        tag.putFloat("Yaw", yRot); tag.putFloat("Pitch", xRot);
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        // The game stores a custom name as serialized text-component JSON; here only the plain
        // string is kept, so any styling is lost on save and load.
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (silent) tag.putBoolean("Silent", true);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.valueOf(t));
            tag.put("Tags", list);
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        if (pos.size() == 3) moveTo(num(pos, 0), num(pos, 1), num(pos, 2), tag.getFloat("Yaw"), tag.getFloat("Pitch"));
        setDeltaMovement(tag.getDouble("MotionX"), tag.getDouble("MotionY"), tag.getDouble("MotionZ"));
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        customName = tag.contains("CustomName") ? Component.literal(tag.getString("CustomName")) : null;
        silent = tag.getBoolean("Silent");
        noGravity = tag.getBoolean("NoGravity");
        tags.clear();
        ListTag list = tag.getList("Tags", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) tags.add(list.getString(i));
        readAdditionalSaveData(tag);
    }

    private static double num(ListTag l, int i) { return ((NumericTag) l.get(i)).value().doubleValue(); }

    public void addAdditionalSaveData(CompoundTag tag) {}
    public void readAdditionalSaveData(CompoundTag tag) {}

    @Override public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + String.format(java.util.Locale.ROOT, ", x=%.2f, y=%.2f, z=%.2f]", x, y, z);
    }
}
