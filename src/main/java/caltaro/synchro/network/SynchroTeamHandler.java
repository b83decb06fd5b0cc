package caltaro.synchro.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroConfig;
import caltaro.synchro.SynchroNetwork;

/**
 * C2S handler for team slot actions (SELECT / BOND / RELEASE).
 *
 * <h2>SELECT</h2>
 * Reads slot NBT from the saved team, sets it as the morph data, and broadcasts
 * the morph to all clients via {@link SynchroPackets#broadcastMorphData}.
 *
 * <h2>BOND</h2>
 * Copies the pending morph into the target slot, marks that slot active,
 * and sets the morph.
 *
 * <h2>RELEASE</h2>
 * Empties the slot. If it was the active slot, clears the morph.
 */
public class SynchroTeamHandler {

    public static void register() {
        SynchroNetwork.registerC2SReceiver(SynchroSlotActionPayload.ID, SynchroSlotActionPayload.CODEC,
                (payload, player) -> handle(payload, player));
    }

    private static void handle(SynchroSlotActionPayload payload, ServerPlayer player) {
        int slot   = payload.slot();
        int action = payload.action();
        // Slots outside 0 to MAX_SLOTS-1 are ignored.
        if (slot < 0 || slot >= SynchroAttachments.MAX_SLOTS) return;

        // The team always has "active" here, with -1 meaning none. Actions not matched by the
        // switch change nothing and save nothing.
        CompoundTag team = getOrInitTeam(player);

        switch (action) {

            // SELECT
            case SynchroSlotActionPayload.SWITCH -> {
                CompoundTag slotData = SynchroAttachments.getSlot(team, slot);
                // An empty slot cannot be selected.
                if (slotData == null) return;

                // Single-morph gate: while bonded, you can't switch to a different slot.
                if (SynchroConfig.get().singleMorphMode
                        && team.getInt("active") != slot
                        && SynchroAttachments.hasAnyMorph(team)) {
                    player.displayClientMessage(
                            Component.literal("You're bonded to one Pokémon and can't switch forms."), true);
                    return;
                }

                team.putInt("active", slot);
                SynchroAttachments.setSavedTeam(player, team);
                // The morph gets its own copy. The broadcast uses the slot tag itself.
                SynchroAttachments.setMorphData(player, slotData.copy());
                SynchroPackets.broadcastMorphData(player, slotData);
                SynchroMoveParticles.spawnMorphBurst(player);
                SynchroEvolutionChecker.sendTeamWithEvolutions(player, team);
            }

            // BOND
            case SynchroSlotActionPayload.REPLACE -> {
                // Single-morph gate: can't bond a new Pokémon while already bonded.
                if (SynchroConfig.get().singleMorphMode && SynchroAttachments.hasAnyMorph(team)) {
                    player.displayClientMessage(
                            Component.literal("You're bonded to one Pokémon and can't bond with another."), true);
                    return;
                }

                CompoundTag pending = SynchroAttachments.getPendingMorph(player);
                if (pending == null || pending.isEmpty()) return;
                // Pending is copied once for the slot and once for the morph, then cleared, so the
                // two never share a tag.
                SynchroAttachments.setSlot(team, slot, pending.copy());
                team.putInt("active", slot);
                SynchroAttachments.clearPendingMorph(player);
                SynchroAttachments.setSavedTeam(player, team);
                SynchroAttachments.setMorphData(player, pending.copy());
                SynchroPackets.broadcastMorphData(player, pending);
                SynchroMoveParticles.spawnMorphBurst(player);
                SynchroEvolutionChecker.sendTeamWithEvolutions(player, team);
            }

            // RELEASE
            case SynchroSlotActionPayload.REMOVE -> {
                SynchroAttachments.clearSlot(team, slot);
                SynchroAttachments.setSavedTeam(player, team);
                int active = team.getInt("active");
                // With no active slot (-1), releasing any slot also clears the morph.
                if (active == slot || active == -1) {
                    SynchroAttachments.clearMorphData(player);
                    SynchroPackets.broadcastMorphData(player, new CompoundTag());
                    SynchroMoveParticles.spawnDemorphBurst(player);
                }
                SynchroEvolutionChecker.sendTeamWithEvolutions(player, team);
            }
        }
    }

    /**
     * A newly made team is not stored here. Callers must call setSavedTeam to keep it.
     */
    public static CompoundTag getOrInitTeam(ServerPlayer player) {
        CompoundTag team = SynchroAttachments.getSavedTeam(player);
        if (team == null) team = new CompoundTag();
        if (!team.contains("active")) team.putInt("active", -1);
        return team;
    }
}
