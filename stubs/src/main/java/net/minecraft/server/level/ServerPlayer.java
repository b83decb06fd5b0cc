// Stand-in for Minecraft's ServerPlayer (not Mojang's code): the server's player: chat to the Recorder, permissions, bed rules, death and respawn copy.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.AABB;
import standin.Recorder;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override public MinecraftServer getServer() { return server; }

    public int getPermissionLevel() { return permissionLevel; }
    public void setPermissionLevel(int level) { permissionLevel = level; }

    // ── Messages: every line the player receives goes to the Recorder ───────
    @Override public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }
    public void sendSystemMessage(Component message, boolean overlay) { Recorder.chat(getGameProfile().getName(), message.getString(), overlay); }
    @Override public void displayClientMessage(Component message, boolean overlay) { sendSystemMessage(message, overlay); }

    @Override public void giveExperiencePoints(int xp) { super.giveExperiencePoints(xp); }

    /** A bed at {@code pos}: only at night and with no monster within 8 blocks (else the reason goes to the action bar). */
    public boolean startSleepInBed(BlockPos pos) {
        if (isSleeping() || !isAlive()) return false;
        if (level().isDay()) { displayClientMessage(Component.literal("You can sleep only at night"), true); return false; }
        AABB near = new AABB(pos.getX() - 8, pos.getY() - 5, pos.getZ() - 8, pos.getX() + 9, pos.getY() + 6, pos.getZ() + 9);
        if (!level().getEntitiesOfClass(Monster.class, near, m -> m.isAlive()).isEmpty()) {
            displayClientMessage(Component.literal("You may not rest now; there are monsters nearby"), true);
            return false;
        }
        startSleeping(pos);
        return true;
    }

    /** Dies, and the death message goes to every player. */
    @Override public void die(DamageSource source) {
        boolean wasDead = isDeadFlag();
        super.die(source);
        if (wasDead) return;
        Component msg = source.getLocalizedDeathMessage(this);
        if (server != null) for (ServerPlayer p : server.getPlayerList().getPlayers()) p.sendSystemMessage(msg);
        else sendSystemMessage(msg);
    }

    @Override public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); }
    @Override public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); }

    /**
     * Copies an old player object into this new one (respawn: alive = false; returning from the End: true).
     * Game mode and permissions always; with alive, everything; after death, inventory and experience only with keepInventory.
     */
    public void restoreFrom(ServerPlayer that, boolean alive) {
        getAbilities().instabuild = that.getAbilities().instabuild;
        getAbilities().mayfly = getAbilities().invulnerable = that.getAbilities().instabuild;
        getAbilities().flying = false;
        permissionLevel = that.permissionLevel;
        boolean keepInv = level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY);
        if (alive || keepInv) {
            getInventory().replaceWith(that.getInventory());
            experienceLevel = that.experienceLevel;
            totalExperience = that.totalExperience;
            experienceProgress = that.experienceProgress;
        }
        if (alive) {
            setHealth(that.getHealth());
            foodData = that.getFoodData();
            for (MobEffectInstance e : that.getActiveEffects()) addEffect(new MobEffectInstance(e));
            getAbilities().copyFrom(that.getAbilities());
        }
        onUpdateAbilities();
    }
}
