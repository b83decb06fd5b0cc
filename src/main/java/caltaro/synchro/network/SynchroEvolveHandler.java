/*
 * Applies a client-requested evolution to the player's current morph on the server. It rebuilds a
 * Pokemon from the stored morph NBT, picks the evolution whose id matches the payload, re-checks
 * it against the player, and for item-interaction evolutions or held-item trade evolutions takes
 * one matching item from the inventory. The evolved Pokemon is then saved back to the morph
 * attachment, copied into the saved team's active slot when one is set, broadcast, and announced
 * in chat.
 */
package caltaro.synchro.network;

import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.requirement.Requirement;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.evolution.variants.ItemInteractionEvolution;
import com.cobblemon.mod.common.pokemon.evolution.variants.TradeEvolution;
import com.cobblemon.mod.common.pokemon.requirements.HeldItemRequirement;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroNetwork;

/**
 * Server-side handler for synchro evolution requests.
 * The client sends the evolution ID; the server validates it, applies the
 * evolution to the morphed Pokemon, and broadcasts the updated morph data.
 */
public class SynchroEvolveHandler {

    /** Register the C2S receiver for evolve packets. */
    public static void register() {
        SynchroNetwork.registerC2SReceiver(
                SynchroEvolvePayload.ID,
                SynchroEvolvePayload.CODEC,
                (payload, player) -> handle(payload, player)
        );
    }

    /**
     * Each early return leaves the morph, the team and the inventory untouched, because nothing is
     * written until the item has been taken and the evolution applied.
     */
    private static void handle(SynchroEvolvePayload payload, ServerPlayer player) {
        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        // With no stored morph there is nothing to evolve, so the request is dropped without any
        // message to the player.
        if (morphData == null || morphData.isEmpty()) return;

        Pokemon pokemon = Pokemon.Companion.loadFromNBT(player.level().registryAccess(), morphData);
        if (pokemon == null) return;

        // Find the matching evolution by ID
        String targetId = payload.evolutionId();
        Evolution matched = null;
        for (Evolution evo : pokemon.getEvolutions()) {
            // Ids are compared ignoring case and the first match wins, so two evolutions whose ids
            // differ only in case resolve to the earlier one.
            if (evo.getId().equalsIgnoreCase(targetId)) {
                matched = evo;
                break;
            }
        }
        if (matched == null) return;

        // Re-validate requirements before applying
        if (!SynchroEvolutionChecker.testWithPlayer(matched, pokemon, player)) return;

        // Consume the required item for item-based evolutions
        if (matched instanceof ItemInteractionEvolution itemEvo) {
            ItemPredicate predicate = itemEvo.getRequiredContext();
            boolean found = false;
            // Scans the slots in index order and removes a single item from the first non-empty
            // stack the predicate accepts.
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack s = player.getInventory().getItem(i);
                if (!s.isEmpty() && predicate.test(s)) {
                    // shrink(1) changes the stack held in the inventory itself, so the item is
                    // consumed without a separate write-back.
                    s.shrink(1);
                    found = true;
                    break;
                }
            }
            // Returning here before applyTo means a vanished item never yields a free evolution;
            // passing true shows the warning on the action bar instead of in chat.
            if (!found) {
                player.displayClientMessage(Component.literal("The required item is no longer in your inventory.")
                        .withStyle(ChatFormatting.RED), true);
                return;
            }
        } else if (matched instanceof TradeEvolution) {
            // A trade evolution consumes an item only when it has a held-item requirement; without
            // one, nothing is taken from the inventory.
            for (Requirement req : matched.getRequirements()) {
                if (req instanceof HeldItemRequirement heldReq) {
                    ItemPredicate predicate = heldReq.getItemCondition();
                    boolean found = false;
                    for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                        ItemStack s = player.getInventory().getItem(i);
                        if (!s.isEmpty() && predicate.test(s)) {
                            s.shrink(1);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        player.displayClientMessage(
                                Component.literal("The required item is no longer in your inventory.")
                                        .withStyle(ChatFormatting.RED), true);
                        return;
                    }
                    // Only the first held-item requirement is paid for, and later ones are not
                    // charged.
                    break;
                }
            }
        }

        // Apply the evolution
        String preName = pokemon.getSpecies().getName();
        // The species name is read just before and just after this call, which gives the before
        // and after names used in the chat message.
        matched.applyTo(pokemon);

        // Particle burst for the Pokemon's primary type
        SynchroMoveParticles.spawnEvolutionBurst(player, pokemon.getPrimaryType());

        String newName = pokemon.getSpecies().getName();

        // Save evolved Pokemon back to morph data and team
        CompoundTag updated = pokemon.saveToNBT(player.level().registryAccess(), new CompoundTag());
        // The morph attachment is replaced by a fresh save of the evolved Pokemon, and the same
        // tag is what gets broadcast below.
        SynchroAttachments.setMorphData(player, updated);

        CompoundTag team = SynchroAttachments.getSavedTeam(player);
        if (team != null) {
            // A team without an active key yields -1, so its slots stay as they were; otherwise a
            // copy is stored, so the team and the morph attachment don't share one tag.
            int activeSlot = team.contains("active") ? team.getInt("active") : -1;
            if (activeSlot >= 0) {
                SynchroAttachments.setSlot(team, activeSlot, updated.copy());
            }
            // The team is stored back even when no slot was changed.
            SynchroAttachments.setSavedTeam(player, team);
        }

        // Broadcast updated morph data
        SynchroPackets.broadcastMorphData(player, updated);

        // Chat message to the trainer
        player.displayClientMessage(
                Component.literal("✦ " + preName + " evolved into " + newName + "! ✦")
                        .withStyle(ChatFormatting.GOLD),
                false
        );
    }
}
