// Stand-in for Minecraft's Player (not Mojang's code): profile, inventory, abilities, food, experience, sleep, pose-dependent size.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public static final EntityDimensions STANDING_DIMENSIONS = EntityDimensions.scalable(0.6f, 1.8f).withEyeHeight(1.62f);
    private static final EntityDimensions LOW = EntityDimensions.scalable(0.6f, 0.6f).withEyeHeight(0.4f);
    private static final EntityDimensions CROUCHING = EntityDimensions.scalable(0.6f, 1.5f).withEyeHeight(1.27f);
    private static final EntityDimensions DYING = EntityDimensions.fixed(0.2f, 0.2f).withEyeHeight(1.62f);

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    public int experienceLevel, totalExperience;
    public float experienceProgress;
    private int sleepCounter;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        registerAttribute(Attributes.ATTACK_DAMAGE, 1.0);
        registerAttribute(Attributes.MOVEMENT_SPEED, 0.1);
        setHealth(getMaxHealth());
    }

    public GameProfile getGameProfile() { return gameProfile; }
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }
    /**
     * In the game, Player leaves isCreative and isSpectator to subclasses that read the game mode.
     * Here isCreative reads the instabuild ability, and isSpectator is fixed to false.
     */
    public boolean isCreative() { return abilities.instabuild; }
    @Override public boolean isSpectator() { return false; }
    /** Tells the client the abilities changed (nothing to send here). */
    public void onUpdateAbilities() {}
    /** A chat line (overlay = action bar); players on this side have nowhere to show it. */
    public void displayClientMessage(Component message, boolean overlay) {}

    @Override public boolean isInvulnerableTo(DamageSource source) {
        // The game's Player also makes drowning, fall, fire and freeze damage depend on their game
        // rules; this stub leaves those checks out.
        return super.isInvulnerableTo(source) || abilities.invulnerable && !source.is(DamageTypes.GENERIC_KILL);
    }

    // ── Hands come from the inventory ───────────────────────────────────────
    @Override public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }
    @Override public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.selected, stack); else inventory.offhand.set(0, stack);
    }

    /** A melee hit: ATTACK_DAMAGE (x1.5 when falling: a critical) as a player attack; costs a little food. */
    public boolean attack(net.minecraft.world.entity.Entity target) {
        float dmg = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // The game also requires a nearly full attack charge and no climbing, water, blindness or
        // riding, and it scales damage by that charge. This stub checks only falling, ground and
        // sprinting.
        if (fallDistance > 0f && !onGround() && !isSprinting()) dmg *= 1.5f;
        boolean hit = target.hurt(damageSources().playerAttack(this), dmg);
        if (hit) foodData.addExhaustion(0.1f);
        return hit;
    }

    // ── Experience ──────────────────────────────────────────────────────────
    public int getXpNeededForNextLevel() {
        return experienceLevel >= 30 ? 112 + (experienceLevel - 30) * 9 : experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    /** Adds points: the progress bar fills and rolls over into levels (or drains for negative points). */
    public void giveExperiencePoints(int xp) {
        experienceProgress += (float) xp / getXpNeededForNextLevel();
        totalExperience = Math.max(0, Math.min(totalExperience + xp, Integer.MAX_VALUE));
        while (experienceProgress < 0f) {
            float f = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) { giveExperienceLevels(-1); experienceProgress = 1f + f / getXpNeededForNextLevel(); }
            else { giveExperienceLevels(-1); experienceProgress = 0f; }
        }
        while (experienceProgress >= 1f) {
            experienceProgress = (experienceProgress - 1f) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public void giveExperienceLevels(int levels) {
        // No level-up sound is played here; the game plays one on reaching each multiple of five
        // levels.
        experienceLevel += levels;
        if (experienceLevel < 0) { experienceLevel = 0; experienceProgress = 0f; totalExperience = 0; }
    }

    // ── Sleep ───────────────────────────────────────────────────────────────
    public int getSleepTimer() { return sleepCounter; }

    @Override public void startSleeping(BlockPos pos) { sleepCounter = 0; super.startSleeping(pos); }

    /** Gets up: the sleep timer restarts (or is left full, so a night's sleep counts). */
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        // updateLevelForSleepingPlayers is ignored; in the game it makes the server level recount
        // its sleeping players.
        super.stopSleeping();
        sleepCounter = wakeImmediately ? 0 : 100;
    }

    // ── Flight, pose and size ───────────────────────────────────────────────
    public void stopFallFlying() { setFallFlying(false); }

    @Override protected double getGravity() { return abilities.flying ? 0.0 : super.getGravity(); }

    @Override protected EntityDimensions getDefaultDimensions(Pose pose) {
        return switch (pose) {
            case FALL_FLYING, SWIMMING, SPIN_ATTACK -> LOW;
            case CROUCHING -> CROUCHING;
            case DYING -> DYING;
            case SLEEPING -> SLEEPING_DIMENSIONS;
            default -> STANDING_DIMENSIONS;
        };
    }

    protected void updatePlayerPose() {
        if (isDeadOrDying()) return;
        setPose(isFallFlying() ? Pose.FALL_FLYING : isSleeping() ? Pose.SLEEPING : isSwimming() ? Pose.SWIMMING
                : isShiftKeyDown() && !abilities.flying ? Pose.CROUCHING : Pose.STANDING);
    }

    /** Sleep timer (woken by daylight), food, landing ends gliding, head and body turn, then the pose. */
    @Override public void tick() {
        if (isSleeping()) {
            if (sleepCounter < 100) sleepCounter++;
            if (!level().isClientSide() && level().isDay()) stopSleepInBed(false, true);
        } else if (sleepCounter > 0 && ++sleepCounter >= 110) sleepCounter = 0;
        super.tick();
        if (!level().isClientSide() && isAlive()) foodData.tick(this);
        if (isFallFlying() && onGround()) stopFallFlying();
        yHeadRot = getYRot(); // the head looks where the player looks; the body lags at most 50 degrees behind
        float lag = ((yHeadRot - yBodyRot) % 360f + 540f) % 360f - 180f;
        if (Math.abs(lag) > 50f) yBodyRot = yHeadRot - Math.signum(lag) * 50f;
        updatePlayerPose();
    }

    /** Without keepInventory the inventory drops (recorded) on death. */
    @Override public void die(DamageSource source) {
        boolean wasDead = isDeadFlag();
        super.die(source);
        // Items with Curse of Vanishing drop too; the game destroys them before dropping the
        // inventory.
        if (wasDead || level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) return;
        for (int i = 0; i < inventory.getContainerSize(); i++) if (!inventory.getItem(i).isEmpty()) drop(inventory.getItem(i), true);
        inventory.clearContent();
    }

    /** Throws the stack into the level from about chest height. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // includeThrowerName is ignored and no pickup delay is set. The game's drop also adds
        // random spread to the throw.
        ItemEntity e = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        e.setDeltaMovement(getLookAngle().scale(0.3));
        level().addFreshEntity(e);
        return e;
    }

    // ── Saving ──────────────────────────────────────────────────────────────
    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putShort("SleepTimer", (short) sleepCounter);
        tag.putFloat("XpP", experienceProgress);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        foodData.addAdditionalSaveData(tag);
        abilities.addSaveData(tag);
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
        sleepCounter = tag.getShort("SleepTimer");
        experienceProgress = tag.getFloat("XpP");
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        foodData.readAdditionalSaveData(tag);
        abilities.loadSaveData(tag);
    }
}
