package caltaro.synchro.network;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroNetwork;

/**
 * Helpers that stamp aspects onto morph/team NBT and send morph packets.
 */
public class SynchroPackets {

    /** Key used in morph NBT to pass pre-computed aspect strings. */
    public static final String SYNCHRO_ASPECTS_KEY = "SynchroAspects";

    /**
     * Returns a copy of the team NBT with each populated slot stamped with its
     * {@code SynchroAspects} via {@link #withAspects}.
     */
    public static CompoundTag withTeamAspects(CompoundTag teamNbt, ServerPlayer player) {
        // The copy keeps the caller's team tag unchanged. Slots are replaced only when withAspects
        // returned a new tag.
        CompoundTag enriched = teamNbt.copy();
        for (int i = 0; i < SynchroAttachments.MAX_SLOTS; i++) {
            CompoundTag slot = SynchroAttachments.getSlot(enriched, i);
            if (slot != null && !slot.isEmpty()) {
                CompoundTag enrichedSlot = withAspects(slot, player);
                // This is an identity check; withAspects returns the same instance when it added
                // nothing.
                if (enrichedSlot != slot) SynchroAttachments.setSlot(enriched, i, enrichedSlot);
            }
        }
        return enriched;
    }

    /** Stamp aspects onto a single-slot NBT. Idempotent: returns {@code nbt} itself (not a copy)
     *  if it is empty, already has {@code SynchroAspects}, can't be loaded, or has no aspects. */
    public static CompoundTag withAspects(CompoundTag nbt, ServerPlayer morphedPlayer) {
        // An existing SynchroAspects key short-circuits, so repeated calls don't reload the
        // Pokemon.
        if (nbt.isEmpty() || nbt.contains(SYNCHRO_ASPECTS_KEY)) return nbt;
        Pokemon pokemon = Pokemon.Companion.loadFromNBT(morphedPlayer.level().registryAccess(), nbt);
        if (pokemon == null) return nbt;
        pokemon.updateAspects();
        // Union of the Pokemon's own aspects and its form's aspects; the HashSet drops duplicates,
        // so the list order is unspecified.
        Set<String> aspects = new HashSet<>(pokemon.getAspects());
        aspects.addAll(pokemon.getForm().getAspects());
        if (aspects.isEmpty()) return nbt;
        // The key is put on a copy so the incoming tag is never modified.
        CompoundTag enriched = nbt.copy();
        var list = new net.minecraft.nbt.ListTag();
        for (String aspect : aspects) list.add(net.minecraft.nbt.StringTag.valueOf(aspect));
        enriched.put(SYNCHRO_ASPECTS_KEY, list);
        return enriched;
    }

    public static void broadcastMorphData(ServerPlayer morphedPlayer, CompoundTag nbt) {
        CompoundTag enriched = withAspects(nbt, morphedPlayer);
        SynchroMorphPayload payload = new SynchroMorphPayload(morphedPlayer.getId(), enriched);
        // Only players in the morphed player's own server level receive the update.
        for (ServerPlayer recipient : morphedPlayer.serverLevel().players()) {
            SynchroNetwork.send(recipient, payload);
        }
    }

    public static void sendMorphDataTo(ServerPlayer recipient, ServerPlayer morphedPlayer, CompoundTag nbt) {
        CompoundTag enriched = withAspects(nbt, morphedPlayer);
        SynchroNetwork.send(recipient, new SynchroMorphPayload(morphedPlayer.getId(), enriched));
    }
}
