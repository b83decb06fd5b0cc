package caltaro.synchro;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Keeps the party copy of the morphed Pokémon in sync with its live snapshot.
 *
 * <p>Looks up the same UUID in the player's party store and writes the
 * morphed snapshot's {@link Pokemon#getExperience()} onto it, updating the
 * level to match. Skipped when the config switch is off or the player is
 * transformed into another target.
 */
public final class SynchroPartySync {

    private SynchroPartySync() {}

    public static void mirror(ServerPlayer player, Pokemon morph) {
        if (!SynchroConfig.get().syncXpToParty) return;
        if (player == null || morph == null) return;

        CompoundTag morphData = SynchroAttachments.getMorphData(player);
        if (morphData != null && morphData.contains("synchro_transform_target")) return;

        UUID uuid = morph.getUuid();
        if (uuid == null) return;

        try {
            PlayerPartyStore store = Cobblemon.INSTANCE.getStorage().getParty(player);
            if (store == null) return;
            Pokemon live = store.get(uuid);
            if (live == null) return;
            if (live == morph) return;
            int mirrored = morph.getExperience();
            if (live.getExperience() == mirrored) return;
            live.setExperienceAndUpdateLevel(mirrored);
        } catch (Throwable t) {
            CobblemonSynchroMachine.LOGGER.debug(
                    "[SynchroMachine] Party XP mirror failed for {}",
                    player.getName().getString(), t);
        }
    }
}
