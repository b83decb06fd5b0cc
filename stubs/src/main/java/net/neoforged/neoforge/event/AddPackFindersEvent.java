// Stand-in for NeoForge's AddPackFindersEvent (not NeoForge's code): collects the pack sources mods add for one pack type.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.RepositorySource;

public class AddPackFindersEvent {
    private final PackType type;
    private final List<RepositorySource> sources = new ArrayList<>();

    public AddPackFindersEvent(PackType type) { this.type = type; }

    public PackType getPackType() { return type; }

    public void addRepositorySource(RepositorySource source) { sources.add(source); }

    /** The packs the added sources supply. */
    public List<Pack> standin$packs() {
        List<Pack> out = new ArrayList<>();
        for (RepositorySource s : sources) s.loadPacks(out::add);
        return out;
    }
}
