// Stand-in for Minecraft's LivingEntity (not Mojang's code): health from MAX_HEALTH, attributes, effects, hurting and dying, eating, swinging, hands.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import standin.Recorder;

public class LivingEntity extends Entity {
    public static final EntityDimensions SLEEPING_DIMENSIONS = EntityDimensions.fixed(0.2f, 0.2f).withEyeHeight(0.2f);

    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    protected boolean dead;
    public int hurtTime, hurtDuration, deathTime, invulnerableTime, swingTime;
    protected float lastHurt;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO, attackAnim;
    public boolean swinging;
    public InteractionHand swingingArm;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private boolean fallFlying;
    private BlockPos sleepingPos;
    protected ItemStack mainHand = ItemStack.EMPTY, offHand = ItemStack.EMPTY;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        for (Holder<Attribute> a : java.util.List.of(Attributes.MAX_HEALTH, Attributes.MOVEMENT_SPEED, Attributes.ARMOR,
                Attributes.ARMOR_TOUGHNESS, Attributes.WATER_MOVEMENT_EFFICIENCY)) registerAttribute(a, a.value().getDefaultValue());
        type.getBaseAttributes().forEach(this::registerAttribute);
        this.health = getMaxHealth();
    }

    // ── Attributes ──────────────────────────────────────────────────────────
    /** Gives this entity the attribute (or changes its base value). */
    protected void registerAttribute(Holder<Attribute> attribute, double base) {
        attributes.computeIfAbsent(attribute, AttributeInstance::new).setBaseValue(base);
    }

    /** The entity's instance of the attribute, or null if it doesn't have it. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute); }
    /**
     * A missing attribute reads as 0 here; in the game the lookup falls back to the type's
     * attribute supplier, which throws when the attribute is absent.
     */
    public double getAttributeValue(Holder<Attribute> attribute) { AttributeInstance i = getAttribute(attribute); return i == null ? 0 : i.getValue(); }
    public Collection<AttributeInstance> getAttributes() { return attributes.values(); }
    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }
    public float getSpeed() { return (float) getAttributeValue(Attributes.MOVEMENT_SPEED); }

    // ── Health ──────────────────────────────────────────────────────────────
    public float getHealth() { return health; }
    public void setHealth(float v) { health = Math.max(0f, Math.min(v, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) { if (getHealth() > 0f) setHealth(getHealth() + amount); }
    public boolean isDeadOrDying() { return getHealth() <= 0f; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0f; }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public void setLastHurtByMob(LivingEntity e) { lastHurtByMob = e; lastHurtByMobTimestamp = tickCount; }

    // ── Effects ─────────────────────────────────────────────────────────────
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }
    /**
     * Always true in this stub; the game refuses some effects for some entity types.
     */
    public boolean canBeAffected(MobEffectInstance inst) { return true; }

    public boolean addEffect(MobEffectInstance inst) { return addEffect(inst, null); }

    /** Adds the effect, or merges it into the one already active (see MobEffectInstance.update). */
    public boolean addEffect(MobEffectInstance inst, Entity source) {
        if (!canBeAffected(inst)) return false;
        MobEffect effect = inst.getEffect().value();
        MobEffectInstance old = activeEffects.get(effect);
        if (old == null) {
            activeEffects.put(effect, new MobEffectInstance(inst));
            effect.addAttributeModifiers(this, inst.getAmplifier());
            return true;
        }
        if (!old.update(inst)) return false;
        effect.addAttributeModifiers(this, old.getAmplifier());
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect.value());
        if (removed != null) effect.value().removeAttributeModifiers(this);
        return removed != null;
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        for (MobEffect e : new ArrayList<>(activeEffects.keySet())) e.removeAttributeModifiers(this);
        activeEffects.clear();
        return true;
    }

    /** Each effect acts when due and counts down; run-out ones are removed. */
    protected void tickEffects() {
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) {
            if (!activeEffects.containsValue(inst)) continue;
            if (!inst.tick(this)) {
                activeEffects.remove(inst.getEffect().value());
                inst.getEffect().value().removeAttributeModifiers(this);
            }
        }
    }

    // ── Damage ──────────────────────────────────────────────────────────────
    /**
     * Takes damage as the game does: false if invulnerable, already dead, fire-immune to fire, or within the
     * invulnerability ticks of a bigger hit; else armor and Resistance reduce it, health drops, the attacker is
     * remembered, knockback is applied, and at 0 health the entity dies.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide() || isDeadOrDying()) return false;
        if (source.isFire() && (hasEffect(MobEffects.FIRE_RESISTANCE) || fireImmune())) return false;
        if (isSleeping()) stopSleeping();
        boolean fullHit = true;
        // Only GENERIC_KILL skips the invulnerability window here; the game checks its
        // bypasses-cooldown damage tag.
        if (invulnerableTime > 10 && !source.is(DamageTypes.GENERIC_KILL)) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fullHit = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtTime = hurtDuration = 10;
        }
        if (source.getEntity() instanceof LivingEntity attacker && attacker != this) onHurtBy(attacker);
        Entity direct = source.getDirectEntity();
        if (fullHit && direct != null && direct != this) {
            double dx = getX() - direct.getX(), dz = getZ() - direct.getZ(), len = Math.sqrt(dx * dx + dz * dz);
            if (len > 1.0e-4) knockback(0.4, -dx / len, -dz / len);
        }
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Remembers who hurt this entity (Mob also tells its brain). */
    protected void onHurtBy(LivingEntity attacker) { setLastHurtByMob(attacker); }

    /**
     * Unlike the game, knockback resistance does not scale the strength here.
     */
    public void knockback(double strength, double x, double z) {
        double len = Math.sqrt(x * x + z * z);
        if (strength <= 0 || len < 1.0e-5) return;
        hurtMarked = true;
        Vec3 d = getDeltaMovement(), k = new Vec3(x / len * strength, 0, z / len * strength);
        setDeltaMovement(d.x / 2 - k.x, onGround() ? Math.min(0.4, d.y / 2 + strength) : d.y, d.z / 2 - k.z);
    }

    /** Armor (unless the type bypasses it) and Resistance reduce the damage, then health drops. */
    protected void actuallyHurt(DamageSource source, float amount) {
        // Absorption hearts and enchantment protection, which the game also subtracts, are not
        // modelled; armor and then Resistance are all that reduce the damage.
        if (!source.bypassesArmor()) {
            float armor = getArmorValue(), toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
            float f = 2.0f + toughness / 4.0f;
            float reduction = Math.max(0f, Math.min(20f, Math.max(armor / 5f, armor - amount / f))) / 25f;
            amount *= 1.0f - reduction;
        }
        MobEffectInstance res = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (res != null && !source.is(DamageTypes.GENERIC_KILL)) amount *= Math.max(0f, 1.0f - 0.2f * (res.getAmplifier() + 1));
        if (amount <= 0f) return;
        setHealth(getHealth() - amount);
    }

    @Override protected void checkFallDamage() {
        int dmg = (int) Math.ceil(fallDistance - 3.0f);
        if (dmg > 0 && !level().isClientSide()) hurt(damageSources().fall(), dmg);
    }

    /** Health reached 0: the entity dies (removed 20 ticks later). */
    public void die(DamageSource source) {
        // The game's death also drops loot and experience and credits the killer; this stub only
        // sets the dying pose and records the death message.
        if (isRemoved() || dead) return;
        dead = true;
        setPose(Pose.DYING);
        Recorder.record("death " + getName().getString() + ": " + source.getLocalizedDeathMessage(this).getString());
    }

    public boolean isDeadFlag() { return dead; }

    /** Killed as by /kill: damage that nothing resists. */
    @Override public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    protected void tickDeath() {
        if (++deathTime >= 20 && !level().isClientSide() && !isRemoved()) remove(RemovalReason.KILLED);
    }

    // ── Sizes ───────────────────────────────────────────────────────────────
    /** Sleeping entities are small; otherwise the size for the pose. */
    @Override public EntityDimensions getDimensions(Pose pose) {
        return pose == Pose.SLEEPING ? SLEEPING_DIMENSIONS : getDefaultDimensions(pose);
    }
    protected EntityDimensions getDefaultDimensions(Pose pose) { return getType().getDimensions(); }

    // ── Hands, swinging, eating ─────────────────────────────────────────────
    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { if (hand == InteractionHand.MAIN_HAND) mainHand = stack; else offHand = stack; }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    public void swing(InteractionHand hand) { swing(hand, false); }

    /** Starts the arm swing (drawn as an animation: recorded). */
    public void swing(InteractionHand hand, boolean updateSelf) {
        if (swinging && swingTime >= 0 && swingTime < 3) return;
        swingTime = -1;
        swinging = true;
        swingingArm = hand;
        Recorder.record("swing " + getName().getString() + " " + hand.name().toLowerCase(java.util.Locale.ROOT));
    }

    /** Eats one of the stack: a player's food bar takes the food; returns what is left of the stack. */
    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        if (this instanceof Player player) player.getFoodData().eat(food);
        // The game varies this pitch slightly at random; here it is fixed at 1.
        level.playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_EAT, SoundSource.NEUTRAL, 1.0f, 1.0f);
        if (!(this instanceof Player p && p.getAbilities().instabuild)) stack.shrink(1);
        return stack;
    }

    // ── Flight and sleep ────────────────────────────────────────────────────
    public boolean isFallFlying() { return fallFlying; }
    protected void setFallFlying(boolean v) { fallFlying = v; }

    public boolean isSleeping() { return sleepingPos != null; }

    /** Lies down on the bed at {@code pos}. */
    public void startSleeping(BlockPos pos) {
        sleepingPos = pos;
        setPos(pos.getX() + 0.5, pos.getY() + 0.6875, pos.getZ() + 0.5);
        setPose(Pose.SLEEPING);
        setDeltaMovement(Vec3.ZERO);
    }

    public void stopSleeping() {
        // The game searches for a free stand-up spot beside the bed; this stub always puts the
        // entity one block above the bed's position.
        if (sleepingPos != null) setPos(sleepingPos.getX() + 0.5, sleepingPos.getY() + 1.0, sleepingPos.getZ() + 0.5);
        sleepingPos = null;
        setPose(Pose.STANDING);
    }

    @Override protected double getGravity() {
        double g = isNoGravity() ? 0.0 : 0.08;
        return getDeltaMovement().y <= 0 && hasEffect(MobEffects.SLOW_FALLING) ? Math.min(g, 0.01) : g;
    }

    // ── Ticking ─────────────────────────────────────────────────────────────
    @Override public void tick() {
        super.tick();
        aiStep();
    }

    @Override public void baseTick() {
        super.baseTick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (swinging && ++swingTime >= 6) { swingTime = 0; swinging = false; }
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
        if (isDeadOrDying()) tickDeath();
        if (!level().isClientSide()) tickEffects();
    }

    /** Movement: only when this side drives the entity. */
    public void aiStep() {
        if (isControlledByLocalInstance() && !isSleeping() && !isDeadOrDying()) applyMotion();
    }

    // ── Saving ──────────────────────────────────────────────────────────────
    @Override public void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        ListTag attrs = new ListTag();
        for (AttributeInstance inst : attributes.values()) {
            CompoundTag a = new CompoundTag();
            // Attributes are keyed by description id here, where the game saves the registry id,
            // so these entries do not match the game's save format.
            a.putString("id", inst.getAttribute().value().getDescriptionId());
            a.putDouble("base", inst.getBaseValue());
            ListTag mods = new ListTag();
            for (AttributeModifier m : inst.getModifiers()) {
                if (!inst.getPermanentIds().contains(m.id())) continue;
                CompoundTag mt = new CompoundTag();
                mt.putString("id", m.id().toString());
                mt.putDouble("amount", m.amount());
                mt.putString("operation", m.operation().name());
                mods.add(mt);
            }
            if (!mods.isEmpty()) a.put("modifiers", mods);
            attrs.add(a);
        }
        tag.put("attributes", attrs);
        ListTag effects = new ListTag();
        for (MobEffectInstance e : activeEffects.values()) {
            CompoundTag et = new CompoundTag();
            et.putString("id", String.valueOf(BuiltInRegistries.MOB_EFFECT.getKey(e.getEffect().value())));
            et.putInt("duration", e.getDuration());
            et.putByte("amplifier", (byte) e.getAmplifier());
            et.putBoolean("ambient", e.isAmbient());
            et.putBoolean("show_particles", e.isVisible());
            et.putBoolean("show_icon", e.showIcon());
            effects.add(et);
        }
        if (!effects.isEmpty()) tag.put("active_effects", effects);
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        ListTag attrs = tag.getList("attributes", Tag.TAG_COMPOUND);
        for (int i = 0; i < attrs.size(); i++) {
            CompoundTag a = attrs.getCompound(i);
            for (AttributeInstance inst : attributes.values()) {
                if (!inst.getAttribute().value().getDescriptionId().equals(a.getString("id"))) continue;
                inst.setBaseValue(a.getDouble("base"));
                for (ResourceLocation id : new ArrayList<>(inst.getPermanentIds())) inst.removeModifier(id);
                ListTag mods = a.getList("modifiers", Tag.TAG_COMPOUND);
                for (int j = 0; j < mods.size(); j++) {
                    CompoundTag mt = mods.getCompound(j);
                    ResourceLocation id = ResourceLocation.parse(mt.getString("id"));
                    inst.removeModifier(id);
                    inst.addPermanentModifier(new AttributeModifier(id, mt.getDouble("amount"), AttributeModifier.Operation.valueOf(mt.getString("operation"))));
                }
            }
        }
        ListTag effects = tag.getList("active_effects", Tag.TAG_COMPOUND);
        for (int i = 0; i < effects.size(); i++) {
            CompoundTag et = effects.getCompound(i);
            BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(et.getString("id"))).ifPresent(h -> addEffect(new MobEffectInstance(h,
                    et.getInt("duration"), et.getByte("amplifier"), et.getBoolean("ambient"), et.getBoolean("show_particles"), et.getBoolean("show_icon"))));
        }
        if (tag.contains("Health", 99)) setHealth(tag.getFloat("Health"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
    }
}
