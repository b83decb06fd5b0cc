// Stand-in for Minecraft's HolderSet (not Mojang's code): an ordered set of holders (a plain list here, no tags).
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> holders();

    default int size() { return holders().size(); }
    default Stream<Holder<T>> stream() { return holders().stream(); }
    @Override default Iterator<Holder<T>> iterator() { return holders().iterator(); }

    /** True if a holder of this set holds {@code holder}'s value. */
    default boolean contains(Holder<T> holder) {
        // This compares held values, while Minecraft's direct set compares the holders themselves.
        for (Holder<T> h : holders()) if (h.value() == holder.value()) return true;
        return false;
    }

    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) { return new Direct<>(List.copyOf(holders)); }

    record Direct<T>(List<Holder<T>> holders) implements HolderSet<T> {}
}
