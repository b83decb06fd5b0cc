// Stand-in for Minecraft's Registry (not Mojang's code): a map from ids to values, both ways, with one Holder.Reference per entry.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    private Runnable bootstrap;
    private boolean booted;

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    /** Code that registers the game's own entries, run before the first lookup (class loading order stays free). */
    public Registry<T> withBootstrap(Runnable bootstrap) { this.bootstrap = bootstrap; return this; }

    private void boot() {
        if (booted || bootstrap == null) return;
        booted = true;
        bootstrap.run();
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.registerForHolder(id, value);
        return value;
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return registry.registerForHolder(id, value);
    }

    public <V extends T> V register(ResourceLocation id, V value) {
        registerForHolder(id, value);
        return value;
    }

    public synchronized Holder.Reference<T> registerForHolder(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration of " + id + " in " + key.location());
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    /** The value under {@code id}, or null. */
    public T get(ResourceLocation id) {
        boot();
        Holder.Reference<T> ref = byId.get(id);
        return ref == null ? null : ref.value();
    }

    /** The id of {@code value}, or null if it is not registered. */
    public ResourceLocation getKey(T value) {
        boot();
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    public boolean containsKey(ResourceLocation id) { boot(); return byId.containsKey(id); }

    public Set<ResourceLocation> keySet() { boot(); return Collections.unmodifiableSet(byId.keySet()); }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) { return getHolder(key.location()); }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { boot(); return Optional.ofNullable(byId.get(id)); }

    /** The registry's reference for a registered value, else a direct holder. */
    public Holder<T> wrapAsHolder(T value) {
        boot();
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    public Stream<T> stream() { boot(); return byId.values().stream().map(Holder.Reference::value); }

    public int size() { boot(); return byId.size(); }

    @Override public Iterator<T> iterator() { return stream().iterator(); }
}
