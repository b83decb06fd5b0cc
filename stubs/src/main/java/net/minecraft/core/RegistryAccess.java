// Stand-in for Minecraft's RegistryAccess (not Mojang's code): access to the registries, here the built-in ones.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    /** The host's one registry access: it sees the built-in registries. */
    RegistryAccess EMPTY = new RegistryAccess() {};

    default <T> Optional<Registry<T>> registry(ResourceKey<? extends Registry<T>> key) {
        return Optional.ofNullable(BuiltInRegistries.byKey(key));
    }

    default <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<T>> key) {
        return registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.location()));
    }
}
