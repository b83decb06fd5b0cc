package caltaro.synchro;

import net.minecraft.nbt.CompoundTag;

/**
 * Synchro data accessors on {@link net.minecraft.world.entity.player.Player};
 * {@link SynchroAttachments} reads and writes through this interface via a cast.
 */
public interface ISynchroPlayer {

	/** Returns the stored synchro morph payload. */
	CompoundTag synchro$getMorphData();

	/** Stores (or replaces) the synchro morph payload. */
	void synchro$setMorphData(CompoundTag payload);

	/** Clears the synchro morph payload. */
	void synchro$clearMorphData();

	// ── Saved team ────────────────────────────────────────────────────────────

	/** Returns the saved team NBT. */
	CompoundTag synchro$getSavedTeam();

	/** Saves (or replaces) the team NBT. */
	void synchro$setSavedTeam(CompoundTag teamNbt);

	/** Returns the pending transform payload. */
	CompoundTag synchro$getPendingMorph();

	/** Sets the pending transform payload. */
	void synchro$setPendingMorph(CompoundTag payload);

	// ── Stat boosts ──────────────────────────────────────────────────────────

	/** Returns the stat boosts. */
	CompoundTag synchro$getStatBoosts();

	/** Overwrites the stat boosts. */
	void synchro$setStatBoosts(CompoundTag boosts);
}
