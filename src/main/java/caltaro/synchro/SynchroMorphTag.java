package caltaro.synchro;

import java.util.ArrayList;

import net.minecraft.server.level.ServerPlayer;

/**
 * Keeps a single {@code synchro_morph.<speciesPath>} tag on a player mirroring their
 * active morph, so other systems can query the morph species through
 * {@code Entity.getTags()} instead of reading the morph NBT off {@link SynchroAttachments}.
 *
 * <p>Format: {@code synchro_morph.<species>}, e.g. {@code synchro_morph.charizard}.
 */
public final class SynchroMorphTag {
    public static final String PREFIX = "synchro_morph.";

    private SynchroMorphTag() {}

    /**
     * Replaces any existing {@code synchro_morph.*} tag with {@code synchro_morph.<speciesPath>}.
     * Caller passes the species path component only (no namespace).
     */
    public static void set(ServerPlayer player, String speciesPath) {
        String want = PREFIX + speciesPath;

        // Strip any existing morph tag (different species or not) so we end with exactly 0 or 1.
        // Iterate over a snapshot to avoid ConcurrentModificationException with removeTag().
        boolean alreadyHas = false;
        for (String tag : new ArrayList<>(player.getTags())) {
            if (tag.equals(want)) {
                alreadyHas = true;
            } else if (tag.startsWith(PREFIX)) {
                player.removeTag(tag);
            }
        }
        if (!alreadyHas) player.addTag(want);
    }

    /** Removes every {@code synchro_morph.*} tag. */
    public static void clear(ServerPlayer player) {
        for (String tag : new ArrayList<>(player.getTags())) {
            if (tag.startsWith(PREFIX)) player.removeTag(tag);
        }
    }
}
