package caltaro.synchro;

import com.cobblemon.mod.common.pokemon.Pokemon;

import dev.architectury.event.events.common.TickEvent;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import caltaro.synchro.network.SynchroPackets;

/**
 * Fully heals the player's saved team whenever they sleep through the night.
 *
 * <p>Runs whether or not the player is currently transformed. While morphed,
 * the active slot's healed NBT is also written to the morph data and the
 * player's health is restored.
 *
 * <p>Trigger: every server tick, for each player with
 * {@code isSleeping() && sleepTimer >= SLEEP_DONE}, we run the heal exactly
 * once. The set of "already healed this sleep" UUIDs is cleared as soon as
 * the player is no longer sleeping so the next night works the same way.
 */
public final class SynchroSleepHeal {

    /** Sleep timer value at which the player counts as fully slept. */
    private static final int SLEEP_DONE = 100;

    /**
     * UUIDs already healed during the current sleep. Only the server tick callback below reads or
     * writes it.
     */
    private static final Set<UUID> healedThisSleep = new HashSet<>();

    private SynchroSleepHeal() {}

    public static void register() {
        TickEvent.SERVER_POST.register(server -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                // Resetting here also clears players who get up before SLEEP_DONE, so a short nap
                // never heals and the next full sleep does.
                if (!player.isSleeping() || player.getSleepTimer() < SLEEP_DONE) {
                    healedThisSleep.remove(player.getUUID());
                    continue;
                }
                // add returns false while the UUID is present, so the heal runs once even though
                // the timer stays at or above SLEEP_DONE for many ticks.
                if (!healedThisSleep.add(player.getUUID())) continue;
                healTeam(player);
            }
        });
    }

    private static void healTeam(ServerPlayer player) {
        CompoundTag team = SynchroAttachments.getSavedTeam(player);
        if (team == null) return;

        RegistryAccess registry = player.level().registryAccess();
        // -1 matches no slot, so without an "active" key the morph data is never replaced.
        int activeIndex = team.contains("active") ? team.getInt("active") : -1;
        CompoundTag updatedActive = null;
        boolean anyHealed = false;

        for (int i = 0; i < SynchroAttachments.MAX_SLOTS; i++) {
            CompoundTag slotTag = SynchroAttachments.getSlot(team, i);
            if (slotTag == null) continue;

            Pokemon p = Pokemon.Companion.loadFromNBT(registry, slotTag);
            if (p == null) continue;

            p.heal();

            CompoundTag healed = p.saveToNBT(registry, new CompoundTag());
            // The slot gets its own copy, so the tag kept as updatedActive for the morph data is
            // not shared with the team.
            SynchroAttachments.setSlot(team, i, healed.copy());
            if (i == activeIndex) updatedActive = healed;
            anyHealed = true;
        }

        // If no slot loaded, nothing is saved and no message is shown.
        if (!anyHealed) return;

        SynchroAttachments.setSavedTeam(player, team);

        CompoundTag morph = SynchroAttachments.getMorphData(player);
        // Only a morphed player whose active slot was healed gets new morph data and full health.
        if (morph != null && !morph.isEmpty() && updatedActive != null) {
            SynchroAttachments.setMorphData(player, updatedActive);
            SynchroPackets.broadcastMorphData(player, updatedActive);
            player.setHealth(player.getMaxHealth());
        }

        player.displayClientMessage(
                Component.literal("Your team is fully rested.")
                        .withStyle(ChatFormatting.GREEN), true);
    }
}
