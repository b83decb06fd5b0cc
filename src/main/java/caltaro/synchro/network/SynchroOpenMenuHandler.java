package caltaro.synchro.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import caltaro.synchro.CobblemonSynchroMachine;
import caltaro.synchro.SynchroConfig;
import caltaro.synchro.SynchroNetwork;

/**
 * Server-side handler for SynchroOpenMenuPayload: checks the item requirement, then sends
 * the team to the client.
 */
public class SynchroOpenMenuHandler {

    public static void register() {
        SynchroNetwork.registerC2SReceiver(SynchroOpenMenuPayload.ID, SynchroOpenMenuPayload.CODEC,
                (payload, player) -> handle(player));
    }

    private static void handle(ServerPlayer player) {
        boolean startAsPokemon = player.serverLevel().getGameRules().getRule(
                CobblemonSynchroMachine.START_AS_POKEMON).get();
        // Skip the item check (and the message) when starting as a Pokémon.
        if (SynchroConfig.get().requireItem && !startAsPokemon && !hasItemInInventory(player)) {
            player.displayClientMessage(Component.literal(
                    "§c[SynchroMachine]§r You need a Synchro Machine to open the menu."), true);
            return;
        }

        CompoundTag team = SynchroTeamHandler.getOrInitTeam(player);
        // Flag each slot for ready-to-evolve and send to the client.
        SynchroEvolutionChecker.sendTeamWithEvolutions(player, team);
    }

    private static boolean hasItemInInventory(ServerPlayer player) {
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.isEmpty() && stack.getItem() == CobblemonSynchroMachine.SYNCHRO_MACHINE.get()) {
                return true;
            }
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (!stack.isEmpty() && stack.getItem() == CobblemonSynchroMachine.SYNCHRO_MACHINE.get()) {
                return true;
            }
        }
        return false;
    }
}
