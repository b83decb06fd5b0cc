/*
 * Lets a server player bond with a Cobblemon Pokémon, break that bond, or view their team. Using
 * the item on a Pokémon saves it as NBT. It then either fills the first empty team slot and makes
 * it the active morph, or, if the team is full, stores it as a pending morph and asks the client
 * which slot to replace. Shift-use clears the active morph, stat boosts and passive movement
 * effects. Plain use sends the team with evolution info. State changes only on the server; the
 * client just reports success.
 */
package caltaro.synchro.item;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import caltaro.synchro.CobblemonSynchroMachine;
import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroConfig;
import caltaro.synchro.SynchroNetwork;
import caltaro.synchro.SynchroPassiveEffects;
import caltaro.synchro.network.SynchroChooseReplacePayload;
import caltaro.synchro.network.SynchroEvolutionChecker;
import caltaro.synchro.network.SynchroMoveParticles;
import caltaro.synchro.network.SynchroPackets;
import caltaro.synchro.network.SynchroTeamHandler;

/**
 * The Synchro Machine item.
 *
 * Right-click a Pokémon → Synchronize.
 * Shift+right-click → Detach.
 * Right-click → send the team to the client.
 */
public class SynchroMachineItem extends Item {

    public SynchroMachineItem(Item.Properties settings) {
        super(settings);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity entity, InteractionHand hand) {
        // Non-Pokémon targets return PASS, so other interaction handling still gets the click.
        if (!(entity instanceof PokemonEntity pokemonEntity))
            return InteractionResult.PASS;

        // The client side reports success only, so every change runs on the server, where the cast
        // to ServerPlayer below holds.
        if (player.level().isClientSide()) return InteractionResult.sidedSuccess(true);

        ServerPlayer sp = (ServerPlayer) player;

        if (CobblemonSynchroMachine.isStartAsPokemon(sp)) {
            sp.displayClientMessage(Component.literal("You can't synchronize with other Pokémon while playing as one."), true);
            return InteractionResult.SUCCESS;
        }

        Pokemon pokemon = pokemonEntity.getPokemon();
        // This snapshot is the source of every stored value, and each store gets its own copy, so
        // the slot, morph data and pending morph never share one mutable tag.
        CompoundTag pokemonData = pokemon.saveToNBT(player.level().registryAccess(), new CompoundTag());

        // A null or empty snapshot stops here with PASS, before anything is stored or sent.
        if (pokemonData == null || pokemonData.isEmpty())
            return InteractionResult.PASS;

        // ── Single-morph mode: block adding a second bond slot ───────────────
        CompoundTag team = SynchroTeamHandler.getOrInitTeam(sp);
        // In single-morph mode, having any morph in the team blocks a new bond even when empty
        // slots remain.
        if (SynchroConfig.get().singleMorphMode && SynchroAttachments.hasAnyMorph(team)) {
            sp.displayClientMessage(
                Component.literal("You're bonded to one Pokémon — sever the bond before synchronizing with another."),
                true);
            return InteractionResult.SUCCESS;
        }

        // A negative index means every slot is taken and selects the swap branch below.
        int emptySlot = SynchroAttachments.firstEmptySlot(team);

        if (emptySlot >= 0) {
            // ── Free slot found: bond directly, no prompt ─────────────────
            SynchroAttachments.setSlot(team, emptySlot, pokemonData.copy());
            // The active index is zero-based, while the chat message adds one, so slot 0 shows as
            // "slot 1".
            team.putInt("active", emptySlot);
            SynchroAttachments.setSavedTeam(sp, team);
            SynchroAttachments.setMorphData(sp, pokemonData.copy());
            SynchroPackets.broadcastMorphData(sp, pokemonData);
            SynchroMoveParticles.spawnMorphBurst(sp);
            sp.displayClientMessage(Component.literal("Synchronized with " + pokemon.getSpecies().getName() + " (slot " + (emptySlot + 1) + ")!"), false);
        } else {
            // ── Team full: offer swap ─────────────────────────────────────
            // Store the pending morph and send copies with aspects added
            // so the client can choose which slot to replace.
            SynchroAttachments.setPendingMorph(sp, pokemonData.copy());
            // Aspects are added to copies of the team and the snapshot, so the saved team and
            // pending morph keep their plain form.
            SynchroNetwork.send(sp, new SynchroChooseReplacePayload(
                SynchroPackets.withTeamAspects(team.copy(), sp),
                SynchroPackets.withAspects(pokemonData.copy(), sp)));
        }

        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level world, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        if (player.isShiftKeyDown()) {
            // Detach: clear the active slot and morph state.
            if (!world.isClientSide() && player instanceof ServerPlayer sp) {
                CompoundTag team = SynchroTeamHandler.getOrInitTeam(sp);
                // Setting the active index to -1 ends the bond but leaves the slots filled, so a
                // bonded Pokémon stays in the team.
                team.putInt("active", -1);
                SynchroAttachments.setSavedTeam(sp, team);
                SynchroAttachments.clearMorphData(sp);
                // An empty tag resets stat boosts along with the cleared morph data.
                SynchroAttachments.setStatBoosts(sp, new CompoundTag());
                // Release flight + speed modifiers before broadcasting the cleared morph.
                SynchroPassiveEffects.releaseFlight(sp);
                SynchroPassiveEffects.clearSpeedModifiers(sp);
                sp.displayClientMessage(Component.literal("Synchro connection severed."), false);
                // An empty morph tag is broadcast, matching the cleared morph data stored above.
                SynchroPackets.broadcastMorphData(sp, new CompoundTag());
                SynchroMoveParticles.spawnDemorphBurst(sp);
            }
        } else {
            // Normal right-click: send the team, with evolution info, to the client.
            if (!world.isClientSide() && player instanceof ServerPlayer sp) {
                CompoundTag team = SynchroTeamHandler.getOrInitTeam(sp);
                SynchroEvolutionChecker.sendTeamWithEvolutions(sp, team);
            }
        }

        // Success is returned for both branches and on both sides, whether or not the server did
        // any work.
        return InteractionResultHolder.success(stack);
    }
}
