package caltaro.synchro;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * Synchro Machine data attachments: per-player morph payload, saved team,
 * pending morph and stat boosts, plus helpers for the 6-slot team tag.
 *
 * Storage goes through the {@link ISynchroPlayer} interface on the player.
 */
public final class SynchroAttachments {

	public static final String KEY_IN_BATTLE = "synchro_in_battle";
	public static final String KEY_TRANSFORM_TARGET = "synchro_transform_target";
	public static final String KEY_PRE_TRANSFORM = "synchro_pre_transform_morph";

	private SynchroAttachments() {}

	/**
	 * Nothing to register here.
	 */
	public static void register() {}

	// ── Player morph state ────────────────────────────────────────────────────

	public static CompoundTag getMorphData(Player player) {
		return ((ISynchroPlayer) player).synchro$getMorphData();
	}

	public static void setMorphData(Player player, CompoundTag payload) {
		((ISynchroPlayer) player).synchro$setMorphData(payload);
		// Refresh the player's hitbox so the new morph's dimensions apply.
		synchro$refreshHitbox(player);
	}

	public static void clearMorphData(Player player) {
		((ISynchroPlayer) player).synchro$clearMorphData();
		synchro$refreshHitbox(player);
	}

	/** True iff the morph payload carries the in-battle flag. */
	public static boolean isInSynchroBattle(Player player) {
		CompoundTag m = getMorphData(player);
		return m != null && !m.isEmpty() && m.getBoolean(KEY_IN_BATTLE);
	}

	/**
	 * Calls {@code refreshDimensions()} only when the dimensions for the
	 * current pose differ from the player's current bounding box.
	 *
	 * No-op if the player has no level.
	 */
	private static void synchro$refreshHitbox(Player player) {
		if (player.level() == null) return;
		net.minecraft.world.entity.EntityDimensions want =
				player.getDimensions(player.getPose());
		if (Math.abs(want.width() - player.getBbWidth()) > 1.0E-4f
				|| Math.abs(want.height() - player.getBbHeight()) > 1.0E-4f) {
			player.refreshDimensions();
		}
	}

	/** The player's saved team tag (may be null). */
	public static CompoundTag getSavedTeam(Player player) {
		return ((ISynchroPlayer) player).synchro$getSavedTeam();
	}

	public static void setSavedTeam(Player player, CompoundTag team) {
		((ISynchroPlayer) player).synchro$setSavedTeam(team);
	}

	/** The pending transform payload. */
	public static CompoundTag getPendingMorph(Player player) {
		return ((ISynchroPlayer) player).synchro$getPendingMorph();
	}

	public static void setPendingMorph(Player player, CompoundTag payload) {
		((ISynchroPlayer) player).synchro$setPendingMorph(payload);
	}

	/** Replaces the pending transform with an empty tag. */
	public static void clearPendingMorph(Player player) {
		((ISynchroPlayer) player).synchro$setPendingMorph(new CompoundTag());
	}

	/** The player's stat boosts, kept separate from morphData. */
	public static CompoundTag getStatBoosts(Player player) {
		return ((ISynchroPlayer) player).synchro$getStatBoosts();
	}

	public static void setStatBoosts(Player player, CompoundTag boosts) {
		((ISynchroPlayer) player).synchro$setStatBoosts(boosts);
	}

	/**
	 * True once the player has chosen a starter; the flag lives in the saved team tag.
	 */
	private static final String KEY_STARTER_CHOSEN = "synchro_starter_chosen";

	public static boolean hasChosenStarter(Player player) {
		CompoundTag team = getSavedTeam(player);
		return team != null && team.getBoolean(KEY_STARTER_CHOSEN);
	}

	public static void setStarterChosen(Player player) {
		CompoundTag team = getSavedTeam(player);
		if (team == null) team = new CompoundTag();
		team.putBoolean(KEY_STARTER_CHOSEN, true);
		setSavedTeam(player, team);
	}

	// ── Personal companion speed ──────────────────────────────────────────────
	// Multiplier stored in the saved team tag, clamped to
	// [MIN_PERSONAL_SPEED, MAX_PERSONAL_SPEED]. 1.0 = normal.

	private static final String KEY_PERSONAL_SPEED = "synchro_personal_speed";
	public static final float MIN_PERSONAL_SPEED = 0.25f;
	public static final float MAX_PERSONAL_SPEED = 4.0f;

	public static float getPersonalSpeed(Player player) {
		CompoundTag team = getSavedTeam(player);
		if (team == null || !team.contains(KEY_PERSONAL_SPEED)) return 1.0f;
		float v = team.getFloat(KEY_PERSONAL_SPEED);
		return v > 0 ? Math.max(MIN_PERSONAL_SPEED, Math.min(MAX_PERSONAL_SPEED, v)) : 1.0f;
	}

	public static void setPersonalSpeed(Player player, float multiplier) {
		float m = Math.max(MIN_PERSONAL_SPEED, Math.min(MAX_PERSONAL_SPEED, multiplier));
		CompoundTag team = getSavedTeam(player);
		if (team == null) team = new CompoundTag();
		team.putFloat(KEY_PERSONAL_SPEED, m);
		setSavedTeam(player, team);
	}

	// ── 6-slot team accessors ─────────────────────────────────────────────────
	// Pure CompoundTag manipulation. Slots are stored under "slot_0".."slot_5";
	// an empty slot has no tag at all.

	public static final int MAX_SLOTS = 6;

	/** Count of occupied slots (0..MAX_SLOTS). */
	public static int teamCount(CompoundTag team) {
		int n = 0;
		for (int i = 0; i < MAX_SLOTS; i++) {
			if (team.contains("slot_" + i)) n++;
		}
		return n;
	}

	/** First empty slot index, or -1 if full. */
	public static int firstEmptySlot(CompoundTag team) {
		for (int i = 0; i < MAX_SLOTS; i++) {
			if (!team.contains("slot_" + i)) return i;
		}
		return -1;
	}

	/** True if any slot 0..MAX_SLOTS-1 is occupied. */
	public static boolean hasAnyMorph(CompoundTag team) {
		if (team == null) return false;
		for (int i = 0; i < MAX_SLOTS; i++) {
			if (team.contains("slot_" + i)) return true;
		}
		return false;
	}

	/**
	 * Stores a pokémon in a slot. When the NBT carries a transform target
	 * ({@code synchro_transform_target}), the saved pre-transform NBT is stored
	 * instead; if there is none, nothing is stored and the team is returned
	 * unchanged.
	 */
	public static CompoundTag setSlot(CompoundTag team, int slot, CompoundTag pokemonNbt) {
		if (pokemonNbt != null && pokemonNbt.contains(KEY_TRANSFORM_TARGET)) {
			CompoundTag original = pokemonNbt.contains(KEY_PRE_TRANSFORM)
					? pokemonNbt.getCompound(KEY_PRE_TRANSFORM) : null;
			if (original == null || original.isEmpty()) {
				// No pre-transform identity saved; don't store a transformed form
				return team;
			}
			pokemonNbt = original.copy();
		}
		team.put("slot_" + slot, pokemonNbt);
		return team;
	}

	/** Clears a slot. If the cleared slot was active, sets active to -1. */
	public static CompoundTag clearSlot(CompoundTag team, int slot) {
		team.remove("slot_" + slot);
		if (team.getInt("active") == slot) {
			team.putInt("active", -1);
		}
		return team;
	}

	public static CompoundTag getSlot(CompoundTag team, int slot) {
		String key = "slot_" + slot;
		return team.contains(key) ? team.getCompound(key) : null;
	}
}
