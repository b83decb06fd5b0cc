// Stand-in for Architectury's DeferredRegister (not Architectury's code): entries created and put in their game registry on register().
package dev.architectury.registry.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredRegister<T> {
    private final String modId;
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final List<RegistrySupplier<T>> entries = new ArrayList<>();

    private DeferredRegister(String modId, ResourceKey<? extends Registry<T>> registryKey) {
        this.modId = modId;
        this.registryKey = registryKey;
    }

    public static <T> DeferredRegister<T> create(String modId, ResourceKey<? extends Registry<T>> key) {
        return new DeferredRegister<>(modId, key);
    }

    public <R extends T> RegistrySupplier<R> register(String name, Supplier<? extends R> factory) {
        RegistrySupplier<R> entry = new RegistrySupplier<>(ResourceLocation.fromNamespaceAndPath(modId, name), factory);
        @SuppressWarnings("unchecked") RegistrySupplier<T> asT = (RegistrySupplier<T>) entry;
        entries.add(asT);
        return entry;
    }

    /** Commits the entries: each is created and added to the game registry the key names. */
    public void register() {
        Registry<T> registry = BuiltInRegistries.byKey(registryKey);
        for (RegistrySupplier<T> e : entries) registry.register(e.getId(), e.create());
    }
}
