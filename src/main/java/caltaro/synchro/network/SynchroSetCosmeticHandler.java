/*
 * Handles, on the server, a request to change the cosmetic of the Pokémon the player is morphed
 * into. register binds the payload to handle, which rebuilds a Pokemon from the player's morph
 * data and removes the cosmetic if the main hand is empty or equips the held item otherwise. Both
 * successful paths end in saveAndBroadcast, which writes the Pokemon back into the morph data and
 * the active saved-team slot, then sends it to clients. Each rejection exits before anything is
 * changed.
 */
package caltaro.synchro.network;

import com.cobblemon.mod.common.CobblemonCosmeticItems;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.cosmetic.CosmeticItemDefinition;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroNetwork;

public class SynchroSetCosmeticHandler {

    public static void register() {
        // The payload carries no data, so the lambda ignores it and acts only on the sending
        // player.
        SynchroNetwork.registerC2SReceiver(
                SynchroSetCosmeticPayload.ID,
                SynchroSetCosmeticPayload.CODEC,
                (payload, player) -> handle(player)
        );
    }

    private static void handle(ServerPlayer player) {
        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        if (morphData == null || morphData.isEmpty()) {
            player.displayClientMessage(Component.literal("You must be morphed to change cosmetics."), true);
            return;
        }

        // Morph data is decoded into a fresh Pokemon each time; if loading yields null the request
        // is dropped with no message.
        Pokemon pokemon = Pokemon.Companion.loadFromNBT(player.level().registryAccess(), morphData);
        if (pokemon == null) return;

        ItemStack heldItem = player.getMainHandItem();

        if (heldItem.isEmpty()) {
            // Empty hand = remove current cosmetic
            removeCosmetic(player, pokemon, morphData);
        } else {
            // Hold an item = try to equip as cosmetic
            equipCosmetic(player, pokemon, morphData, heldItem);
        }
    }

    private static void removeCosmetic(ServerPlayer player, Pokemon pokemon, CompoundTag morphData) {
        // An empty cosmetic stack counts as nothing equipped, and the player gets an action-bar
        // notice instead.
        ItemStack current = pokemon.getCosmeticItem();
        if (current.isEmpty()) {
            player.displayClientMessage(
                    Component.literal(pokemon.getSpecies().getName() + " has no cosmetic equipped."),
                    true);
            return;
        }

        // Name is read first: handing the stack back empties it
        String currentName = current.getHoverName().getString();

        // Remove and give back to player
        pokemon.setCosmeticItem(ItemStack.EMPTY);
        // Clearing the Pokemon's slot first, then returning the stack, keeps the item from
        // existing in both places.
        player.getInventory().placeItemBackInInventory(current);

        player.displayClientMessage(
                Component.literal("Removed " + currentName
                        + " from " + pokemon.getSpecies().getName() + "."),
                true);

        saveAndBroadcast(player, pokemon, morphData);
    }

    private static void equipCosmetic(ServerPlayer player, Pokemon pokemon, CompoundTag morphData, ItemStack heldItem) {
        // Check if item is a valid cosmetic for this Pokemon
        CosmeticItemDefinition definition = CobblemonCosmeticItems.findValidCosmeticForPokemonAndItem(
                player.level().registryAccess(), pokemon, heldItem);

        if (definition == null) {
            player.displayClientMessage(
                    Component.literal(heldItem.getHoverName().getString()
                            + " is not a valid cosmetic for " + pokemon.getSpecies().getName() + "."),
                    true);
            return;
        }

        // Give old cosmetic back to player if one is equipped
        ItemStack old = pokemon.getCosmeticItem();
        if (!old.isEmpty()) {
            // The previous cosmetic goes back to the inventory before being replaced, so swapping
            // never destroys an item.
            player.getInventory().placeItemBackInInventory(old);
        }

        // Equip a single copy of the held item
        ItemStack equipped = heldItem.copyWithCount(1);
        pokemon.setCosmeticItem(equipped);

        // Consume the item from the player's hand
        heldItem.shrink(1);

        player.displayClientMessage(
                Component.literal("Equipped " + equipped.getHoverName().getString()
                        + " on " + pokemon.getSpecies().getName() + "!"),
                true);

        saveAndBroadcast(player, pokemon, morphData);
    }

    private static void saveAndBroadcast(ServerPlayer player, Pokemon pokemon, CompoundTag originalMorphData) {
        // Serializing into a new tag drops any keys the Pokemon itself does not write, which is
        // why the tracking keys are copied over below.
        CompoundTag updated = pokemon.saveToNBT(player.level().registryAccess(), new CompoundTag());

        // Preserve transform/morph tracking keys from original
        for (String key : new String[]{"synchro_transform_target", "synchro_pre_transform_morph"}) {
            // Keys absent from the original are skipped rather than written as empty.
            if (originalMorphData.contains(key)) {
                updated.put(key, originalMorphData.get(key));
            }
        }

        // Update morph data
        SynchroAttachments.setMorphData(player, updated);

        // Write back into saved team slot
        CompoundTag team = SynchroAttachments.getSavedTeam(player);
        if (team != null) {
            // A missing "active" key gives -1, so no slot is overwritten, though the team is still
            // saved back.
            int activeSlot = team.contains("active") ? team.getInt("active") : -1;
            if (activeSlot >= 0) {
                // A copy is stored so the team slot and the morph data do not share one tag
                // instance.
                SynchroAttachments.setSlot(team, activeSlot, updated.copy());
            }
            SynchroAttachments.setSavedTeam(player, team);
        }

        // Broadcast the updated morph data to clients
        SynchroPackets.broadcastMorphData(player, updated);
    }
}
