package caltaro.synchro.network;

import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.requirement.EntityQueryRequirement;
import com.cobblemon.mod.common.api.pokemon.requirement.OwnerQueryRequirement;
import com.cobblemon.mod.common.api.pokemon.requirement.Requirement;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.evolution.variants.ItemInteractionEvolution;
import com.cobblemon.mod.common.pokemon.evolution.variants.TradeEvolution;
import com.cobblemon.mod.common.pokemon.requirements.HeldItemRequirement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroNetwork;

/**
 * Server-side evolution availability checker.
 * Tests all evolutions for the active Pokemon in a team NBT and marks
 * which ones the player can currently trigger.
 */
public class SynchroEvolutionChecker {
    public static final String PENDING_EVOS_KEY = "pendingEvolutions";

    /**
     * @param needsItem  true if an item is required to evolve (ItemInteractionEvolution
     *                   or HeldItemRequirement on TradeEvolution)
     * @param itemName   display name of the required item, or "" if none needed
     */
    public record EvolutionOption(String id, String resultName, boolean needsItem, String itemName) {}

    /**
     * Returns the list of evolutions the player can currently trigger for the
     * given Pokemon, checked via {@link #testWithPlayer} and, for item
     * evolutions, the player's inventory.
     */
    public static List<EvolutionOption> getAvailableEvolutions(ServerPlayer player, Pokemon pokemon) {
        List<EvolutionOption> options = new ArrayList<>();
        for (Evolution evo : pokemon.getEvolutions()) {
            if (!testWithPlayer(evo, pokemon, player)) continue;

            boolean needsItem = false;
            String itemName = "";
            if (evo instanceof ItemInteractionEvolution itemEvo) {
                ItemPredicate required = itemEvo.getRequiredContext();
                // Item evolutions also need the required item in the inventory; without it the
                // option is dropped rather than listed with needsItem.
                if (!playerHasMatchingItem(player, required)) continue;
                needsItem = true;
                itemName = getPredicateDisplayName(required);
            } else if (evo instanceof TradeEvolution) {
                // The held item's presence was already checked in testWithPlayer, so this loop
                // only labels the option.
                for (Requirement req : evo.getRequirements()) {
                    // Only the first HeldItemRequirement supplies the item name; once needsItem is
                    // set, later held-item requirements leave itemName unchanged.
                    if (req instanceof HeldItemRequirement heldReq && !needsItem) {
                        needsItem = true;
                        itemName = getPredicateDisplayName(heldReq.getItemCondition());
                    }
                }
            }
            String resultSpecies = evo.getResult().getSpecies();
            // A null or blank species still produces an option, shown as "Unknown".
            if (resultSpecies == null || resultSpecies.isBlank()) {
                resultSpecies = "Unknown";
            }
            options.add(new EvolutionOption(evo.getId(), capitalize(resultSpecies), needsItem, itemName));
        }
        return options;
    }

    /**
     * Injects available evolutions into team NBT at the "pendingEvolutions" key.
     * Replaces any existing data. Does nothing if there is no active slot or Pokemon.
     */
    public static void injectEvolutions(ServerPlayer player, CompoundTag teamNbt) {
        // A missing "active" key becomes -1, and any negative stored index also means no active
        // slot.
        int activeSlot = teamNbt.contains("active") ? teamNbt.getInt("active") : -1;
        if (activeSlot < 0) return;

        CompoundTag slotNbt = SynchroAttachments.getSlot(teamNbt, activeSlot);
        if (slotNbt == null) return;

        Pokemon pokemon = Pokemon.Companion.loadFromNBT(player.level().registryAccess(), slotNbt);
        if (pokemon == null) return;

        injectEvolutions(player, pokemon, teamNbt);
    }

    /**
     * Overload that accepts an already-deserialized Pokemon instance.
     */
    public static void injectEvolutions(ServerPlayer player, Pokemon pokemon, CompoundTag teamNbt) {
        List<EvolutionOption> evos = getAvailableEvolutions(player, pokemon);
        ListTag evoList = new ListTag();
        for (EvolutionOption e : evos) {
            CompoundTag evoTag = new CompoundTag();
            evoTag.putString("id", e.id());
            evoTag.putString("resultName", e.resultName());
            evoTag.putBoolean("needsItem", e.needsItem());
            evoTag.putString("itemName", e.itemName());
            evoList.add(evoTag);
        }
        // put replaces any earlier list, and an empty list is still written, so evolutions from an
        // earlier check never stay in the tag.
        teamNbt.put(PENDING_EVOS_KEY, evoList);
    }

    /**
     * Sends a team sync packet to the player with available evolutions
     * embedded. Does NOT persist anything -- the evolutions are added to
     * a copy of the team.
     */
    public static void sendTeamWithEvolutions(ServerPlayer player, CompoundTag team) {
        // The copy keeps pendingEvolutions out of the caller's team tag, so only the sent packet
        // carries it.
        CompoundTag copy = team.copy();
        injectEvolutions(player, copy);
        CompoundTag enriched = SynchroPackets.withTeamAspects(copy, player);
        SynchroNetwork.send(player, new SynchroTeamPayload(enriched));
    }

    /**
     * Tests evolution requirements against a player context.
     * Uses entity-aware, player-aware and inventory-based checks where
     * applicable, and the plain requirement check for the rest.
     */
    public static boolean testWithPlayer(Evolution evo, Pokemon pokemon, ServerPlayer player) {
        // Every requirement must pass, and the first failure stops the check; an evolution with no
        // requirements always passes.
        for (Requirement req : evo.getRequirements()) {
            if (req instanceof EntityQueryRequirement entityReq) {
                if (!entityReq.check(pokemon, player)) return false;
            } else if (req instanceof OwnerQueryRequirement ownerReq) {
                if (!ownerReq.checkPlayer(pokemon, player)) return false;
            } else if (req instanceof HeldItemRequirement heldReq) {
                // HeldItemRequirement is satisfied when the player has the required
                // item in their inventory.
                if (!playerHasMatchingItem(player, heldReq.getItemCondition())) return false;
            } else {
                if (!req.check(pokemon)) return false;
            }
        }
        return true;
    }

    /**
     * Returns true if the player's main inventory or offhand contains an item
     * matching the given ItemPredicate.
     */
    private static boolean playerHasMatchingItem(ServerPlayer player,
                                                  ItemPredicate required) {
        // Only the main inventory and the offhand are searched; armor slots are not.
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.isEmpty() && required.test(stack)) return true;
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (!stack.isEmpty() && required.test(stack)) return true;
        }
        return false;
    }

    /**
     * Extracts a human-readable display name from an ItemPredicate, using the
     * first item of its item set, or "item" if there is none.
     */
    private static String getPredicateDisplayName(ItemPredicate predicate) {
        Optional<HolderSet<Item>> items = predicate.items();
        if (items.isPresent()) {
            HolderSet<Item> entryList = items.get();
            Iterator<Holder<Item>> iter = entryList.iterator();
            if (iter.hasNext()) {
                // For a set with several items, only the first one the set yields is named.
                return iter.next().value().getDescription().getString();
            }
        }
        return "item";
    }

    private static String capitalize(String s) {
        if (s.isEmpty()) return s;
        // Locale.ROOT keeps lowercasing the same on every server locale; "bULBASAUR" becomes
        // "Bulbasaur".
        return Character.toUpperCase(s.charAt(0)) + s.substring(1).toLowerCase(Locale.ROOT);
    }
}
