package caltaro.synchro.network;

import com.cobblemon.mod.common.api.item.PokemonAndMoveSelectingItem;
import com.cobblemon.mod.common.api.item.PokemonSelectingItem;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.pokemon.evolution.Evolution;
import com.cobblemon.mod.common.api.pokemon.experience.SidemodExperienceSource;
import com.cobblemon.mod.common.item.interactive.CandyItem;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.evolution.variants.ItemInteractionEvolution;

import dev.architectury.event.CompoundEventResult;
import dev.architectury.event.events.common.InteractionEvent;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroHeldItemEffects;
import caltaro.synchro.SynchroNetwork;
import caltaro.synchro.SynchroPartySync;

/**
 * Intercepts right-clicks with Cobblemon items while in Synchro Form and applies
 * them to the morphed Pokémon.
 *
 * Supports:
 *  - Evolution items:        sends an evolution confirmation to the client
 *  - PP items (Ether etc.):  restores the most-depleted move
 *  - Candies:                adds experience and friendship on level-up
 *  - Other selecting items:  applied through Cobblemon's own logic
 */
public class SynchroItemUseHandler {
    /** Experience source identifier for candy items while in Synchro Form. */
    private static final SidemodExperienceSource CANDY_EXP_SOURCE =
            new SidemodExperienceSource("cobblemon_synchro_machine");

    public static void register() {
        InteractionEvent.RIGHT_CLICK_ITEM.register(SynchroItemUseHandler::onUseItem);
    }

    private static CompoundEventResult<ItemStack> onUseItem(Player rawPlayer, InteractionHand hand) {
        if (rawPlayer.level().isClientSide() || !(rawPlayer instanceof ServerPlayer player))
            return CompoundEventResult.pass();

        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        if (morphData == null || morphData.isEmpty()) return CompoundEventResult.pass();

        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty()) return CompoundEventResult.pass();

        Pokemon pokemon = Pokemon.Companion.loadFromNBT(player.level().registryAccess(), morphData);
        if (pokemon == null) return CompoundEventResult.pass();

        InteractionResultHolder<ItemStack> result = applyItem(player, hand, stack, pokemon);
        return result.getResult() == InteractionResult.PASS ? CompoundEventResult.pass()
                : CompoundEventResult.interruptTrue(result.getObject());
    }

    /** Applies the held item to the morphed Pokémon; a PASS result leaves the event untouched. */
    private static InteractionResultHolder<ItemStack> applyItem(ServerPlayer player, InteractionHand hand,
                                                                ItemStack stack, Pokemon pokemon) {
        // Check if this item can be used as an inline evolution trigger on the active Pokémon.
        // If conditions pass, send a confirmation packet so the client can show the reveal screen.
        for (Evolution evo : pokemon.getEvolutions()) {
            if (evo instanceof ItemInteractionEvolution itemEvo) {
                if (itemEvo.getRequiredContext().test(stack)) {
                    if (!SynchroEvolutionChecker.testWithPlayer(itemEvo, pokemon, player)) {
                        player.displayClientMessage(
                                Component.literal(pokemon.getSpecies().getName() + " cannot evolve with this item yet.")
                                        .withStyle(ChatFormatting.RED), true);
                        return InteractionResultHolder.pass(stack);
                    }
                    String preName = pokemon.getSpecies().getName();
                    String resultSpecies = itemEvo.getResult().getSpecies();
                    if (resultSpecies == null || resultSpecies.isBlank())
                        resultSpecies = "Unknown";
                    String resultName = resultSpecies.isEmpty() ? "Unknown" :
                            Character.toUpperCase(resultSpecies.charAt(0))
                                    + resultSpecies.substring(1).toLowerCase(Locale.ROOT);
                    SynchroNetwork.send(player, new SynchroEvoItemConfirmPayload(
                            preName, resultName, itemEvo.getId()));
                    // The item is not consumed here.
                    return InteractionResultHolder.success(stack);
                }
            }
        }

        if (stack.getItem() instanceof PokemonAndMoveSelectingItem moveItem) {
            // Apply a PokemonAndMoveSelectingItem (Ether / Leppa Berry).
            // Pick the most-depleted move so Ether always restores the one that needs it most.
            if (!moveItem.canUseOnPokemon(stack, pokemon))
                return InteractionResultHolder.pass(stack);

            Move targetMove = findMostDepletedMove(pokemon, stack, moveItem);
            if (targetMove == null) {
                player.displayClientMessage(
                        Component.literal("All moves are already at full PP.")
                                .withStyle(ChatFormatting.GRAY), true);
                return InteractionResultHolder.pass(stack);
            }

            moveItem.applyToPokemon(player, stack, pokemon, targetMove);
            stack.shrink(1);
            persistAndBroadcast(player, pokemon, stack, hand);

            player.displayClientMessage(
                    Component.literal("Restored PP for " + targetMove.getTemplate().getDisplayName().getString() + ".")
                            .withStyle(ChatFormatting.AQUA), true);
            return InteractionResultHolder.success(stack);

        } else if (stack.getItem() instanceof CandyItem candyItem) {
            // Apply a candy manually: add experience, mirror to the party, and on
            // level-up grant friendship and announce available evolutions.
            if (pokemon.getLevel() >= 100) {
                player.displayClientMessage(
                        Component.literal(pokemon.getSpecies().getName() + " is already at level 100!")
                                .withStyle(ChatFormatting.GRAY), true);
                return InteractionResultHolder.pass(stack);
            }
            int expAmount = candyItem.getCalculator().calculate(player, pokemon);
            if (expAmount <= 0) return InteractionResultHolder.pass(stack);

            int levelBefore = pokemon.getLevel();
            pokemon.addExperience(CANDY_EXP_SOURCE, expAmount);
            int levelAfter = pokemon.getLevel();

            // Mirror to primary party server-side
            SynchroPartySync.mirror(player, pokemon);

            // Friendship boost on level-up: +5 per level gained.
            // Soothe Bell doubles this boost.
            if (levelAfter > levelBefore) {
                int friendshipGain = 5 * (levelAfter - levelBefore);
                String heldItem = SynchroHeldItemEffects.getHeldItemId(player);
                if ("cobblemon:soothe_bell".equals(heldItem)) friendshipGain *= 2;
                pokemon.incrementFriendship(friendshipGain, false);

                // Level-up notification in chat
                player.displayClientMessage(
                        Component.literal("✦ " + pokemon.getSpecies().getName()
                                        + " grew to level " + levelAfter + "!")
                                .withStyle(ChatFormatting.GREEN), false);

                // Evolution prompt via action bar
                List<SynchroEvolutionChecker.EvolutionOption> evos =
                        SynchroEvolutionChecker.getAvailableEvolutions(player, pokemon);
                if (!evos.isEmpty()) {
                    String names = evos.stream()
                            .map(SynchroEvolutionChecker.EvolutionOption::resultName)
                            .reduce((a, b) -> a + " / " + b).orElse("?");
                    player.displayClientMessage(
                            Component.literal("✦ " + pokemon.getSpecies().getName()
                                            + " can evolve into " + names + "! Open your Synchro Menu.")
                                    .withStyle(ChatFormatting.GOLD), true);
                }
            }

            stack.shrink(1);
            persistAndBroadcast(player, pokemon, stack, hand);
            return InteractionResultHolder.success(stack);

        } else if (stack.getItem() instanceof PokemonSelectingItem selectingItem) {
            // Apply a pure PokemonSelectingItem (EV items, Vitamins, Mints, etc.)
            if (!selectingItem.canUseOnPokemon(stack, pokemon))
                return InteractionResultHolder.pass(stack);

            InteractionResultHolder<ItemStack> result = selectingItem.applyToPokemon(player, stack, pokemon);
            if (result.getResult() == InteractionResult.FAIL || result.getResult() == InteractionResult.PASS) {
                return InteractionResultHolder.pass(stack);
            }

            persistAndBroadcast(player, pokemon, result.getObject(), hand);
            return result;
        }

        return InteractionResultHolder.pass(stack);
    }

    /**
     * Finds the move with the lowest remaining-PP fraction that can still be
     * restored by the given item. Returns null if all moves are at full PP.
     */
    private static Move findMostDepletedMove(
            Pokemon pokemon, ItemStack stack,
            PokemonAndMoveSelectingItem moveItem) {
        var moves = pokemon.getMoveSet().getMoves();
        Move best = null;
        float bestRatio = 1.0f;
        for (Move m : moves) {
            int maxPp = m.getMaxPp();
            if (maxPp <= 0) continue;
            if (!moveItem.canUseOnMove(stack, m)) continue;
            float ratio = (float) m.getCurrentPp() / maxPp;
            if (ratio < bestRatio) { bestRatio = ratio; best = m; }
        }
        return best;
    }

    /** Saves the mutated pokemon to morphData + saved team, swaps the held stack, and broadcasts. */
    private static void persistAndBroadcast(ServerPlayer player, Pokemon pokemon,
                                            ItemStack newStack, InteractionHand hand) {
        CompoundTag updated = pokemon.saveToNBT(player.level().registryAccess(), new CompoundTag());
        SynchroAttachments.setMorphData(player, updated);

        CompoundTag team = SynchroAttachments.getSavedTeam(player);
        if (team != null) {
            int activeSlot = team.contains("active") ? team.getInt("active") : -1;
            if (activeSlot >= 0) SynchroAttachments.setSlot(team, activeSlot, updated.copy());
            SynchroAttachments.setSavedTeam(player, team);
        }

        player.setItemInHand(hand, newStack);
        SynchroPackets.broadcastMorphData(player, updated);
    }
}
