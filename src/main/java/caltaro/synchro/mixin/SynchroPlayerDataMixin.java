/*
 * Stores four per-player NBT compounds on Player through the ISynchroPlayer interface: morph data,
 * a saved team, a pending morph and stat boosts. Each field starts as an empty tag, and each
 * setter turns null into a fresh empty tag, so no getter ever returns null. Getters hand back the
 * stored tag itself, so a caller that edits it changes the player's state directly.
 */
package caltaro.synchro.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import caltaro.synchro.ISynchroPlayer;

/**
 * Mixin to add synchro morph data storage to Player entities.
 */
@Mixin(Player.class)
public abstract class SynchroPlayerDataMixin implements ISynchroPlayer {

    /**
     * Other code treats an empty morph tag as meaning the player is not morphed.
     */
    @Unique
    private CompoundTag synchro$morphData = new CompoundTag();
    @Unique
    private CompoundTag synchro$savedTeam = new CompoundTag();
    @Unique
    private CompoundTag synchro$pendingMorph = new CompoundTag();
    @Unique
    private CompoundTag synchro$statBoosts = new CompoundTag();

    @Override
    public CompoundTag synchro$getMorphData() {
        return synchro$morphData;
    }

    @Override
    public void synchro$setMorphData(CompoundTag data) {
        this.synchro$morphData = data == null ? new CompoundTag() : data;
    }

    @Override
    public void synchro$clearMorphData() {
        // Clearing installs a new tag rather than emptying the old one, so any reference a caller
        // still holds to the previous tag keeps its contents.
        this.synchro$morphData = new CompoundTag();
    }

    @Override
    public CompoundTag synchro$getSavedTeam() {
        return synchro$savedTeam;
    }

    @Override
    public void synchro$setSavedTeam(CompoundTag data) {
        this.synchro$savedTeam = data == null ? new CompoundTag() : data;
    }

    @Override
    public CompoundTag synchro$getPendingMorph() {
        return synchro$pendingMorph;
    }

    @Override
    public void synchro$setPendingMorph(CompoundTag data) {
        this.synchro$pendingMorph = data == null ? new CompoundTag() : data;
    }

    @Override
    public CompoundTag synchro$getStatBoosts() {
        return synchro$statBoosts;
    }

    @Override
    public void synchro$setStatBoosts(CompoundTag data) {
        this.synchro$statBoosts = data == null ? new CompoundTag() : data;
    }
}
