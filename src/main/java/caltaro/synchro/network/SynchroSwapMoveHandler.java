/*
 * Handles a client request to put a named move into one of the four move slots of the player's
 * current morph Pokemon. The Pokemon is rebuilt from the stored morph tag, and the move must
 * exist, be teachable or benched, and not already be in the move set. Once the move is swapped in,
 * the result is saved as the new morph data, copied into the active saved-team slot and broadcast.
 */
package caltaro.synchro.network;

import com.cobblemon.mod.common.api.moves.BenchedMove;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroLearnset;
import caltaro.synchro.SynchroNetwork;

/**
 * C2S: applies a learnset move swap to the morphed Pokemon, loaded from the player's
 * morph data, and writes the result back to the morph and the active team slot.
 */
public class SynchroSwapMoveHandler {

    public static void register() {
        SynchroNetwork.registerC2SReceiver(SynchroSwapMovePayload.ID, SynchroSwapMovePayload.CODEC,
                (payload, player) -> handle(payload, player));
    }

    private static void handle(SynchroSwapMovePayload payload, ServerPlayer player) {
        int slot = payload.slot();
        // Only move-set indexes 0 to 3 are accepted; any other value is dropped silently, with no
        // message to the player.
        if (slot < 0 || slot > 3) return;

        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        // With no morph there is no Pokemon to edit, so the request is ignored.
        if (morphData == null || morphData.isEmpty()) return;

        Pokemon pokemon = Pokemon.Companion.loadFromNBT(player.level().registryAccess(), morphData);
        if (pokemon == null) return;
        pokemon.updateAspects();

        MoveTemplate newTemplate = Moves.getByName(payload.moveName());
        if (newTemplate == null) {
            player.displayClientMessage(Component.literal("Unknown move: " + payload.moveName()), true);
            return;
        }

        // Must be teachable, or among the Pokemon's benched moves.
        boolean learnable = SynchroLearnset.isTeachable(pokemon, newTemplate.getName());
        // The benched list is scanned only when the learnset check fails, and matching is by
        // template name.
        if (!learnable) {
            for (BenchedMove benched : pokemon.getBenchedMoves()) {
                if (benched.getMoveTemplate().getName().equals(newTemplate.getName())) {
                    learnable = true;
                    break;
                }
            }
        }
        if (!learnable) {
            player.displayClientMessage(Component.literal(newTemplate.getName() + " is not learnable."), true);
            return;
        }

        // Already active in a slot? Reject.
        for (Move active : pokemon.getMoveSet().getMoves()) {
            // Matching by name also rejects re-choosing the move already in the target slot.
            if (active != null && active.getTemplate().getName().equals(newTemplate.getName())) {
                player.displayClientMessage(Component.literal(newTemplate.getName() + " is already active."), true);
                return;
            }
        }

        // PP tracking, keyed by move name. The outgoing move's PP is stored, and the incoming
        // move restores whatever was last left on that move name.
        CompoundTag persistent = pokemon.getPersistentData();
        // PP is remembered per move name across swaps. For example, if the slot holds Tackle with
        // 12 PP left and Ember is chosen, the map records Tackle=12. Swapping Tackle back later
        // restores 12 instead of full PP.
        CompoundTag ppMap = persistent.contains("synchroMovePp")
                ? persistent.getCompound("synchroMovePp") : new CompoundTag();
        Move oldActive = pokemon.getMoveSet().get(slot);
        if (oldActive != null) {
            ppMap.putInt(oldActive.getName(), oldActive.getCurrentPp());
        }
        Move replacement = newTemplate.create();
        if (ppMap.contains(newTemplate.getName())) {
            // The stored PP is capped at the fresh move's max PP, so a value above max PP is never
            // set. Names not yet in the map keep the new move's starting PP.
            replacement.setCurrentPp(Math.min(ppMap.getInt(newTemplate.getName()), replacement.getMaxPp()));
        }
        pokemon.getMoveSet().setMove(slot, replacement);
        // This put is needed when the map was newly created above, because otherwise it would
        // never be attached to the persistent data.
        persistent.put("synchroMovePp", ppMap);

        // The Pokemon is saved into a copy of the previous morph tag, so the tag read earlier is
        // not modified.
        CompoundTag updated = pokemon.saveToNBT(player.level().registryAccess(), morphData.copy());
        SynchroAttachments.setMorphData(player, updated);

        // Write back to the saved-team slot.
        CompoundTag team = SynchroAttachments.getSavedTeam(player);
        if (team != null) {
            // Without an "active" key the index is -1. The team is then saved and resent
            // unchanged, with no slot overwritten.
            int activeSlot = team.contains("active") ? team.getInt("active") : -1;
            if (activeSlot >= 0) SynchroAttachments.setSlot(team, activeSlot, updated.copy());
            SynchroAttachments.setSavedTeam(player, team);
            SynchroEvolutionChecker.sendTeamWithEvolutions(player, team);
        }

        // The broadcast comes last so clients receive the already-updated morph data.
        SynchroPackets.broadcastMorphData(player, updated);
    }
}
