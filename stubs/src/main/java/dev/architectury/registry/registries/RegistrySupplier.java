// Stand-in for Architectury's RegistrySupplier (not Architectury's code): the value of a deferred entry once it is registered.
package dev.architectury.registry.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public class RegistrySupplier<T> implements Supplier<T> {
    private final ResourceLocation id;
    private final Supplier<? extends T> factory;
    private T value;

    RegistrySupplier(ResourceLocation id, Supplier<? extends T> factory) { this.id = id; this.factory = factory; }

    public ResourceLocation getId() { return id; }

    public boolean isPresent() { return value != null; }

    public T get() {
        if (value == null) throw new IllegalStateException("Registry entry " + id + " not present yet");
        return value;
    }

    T create() { return value = factory.get(); }
}
