// Stand-in for Minecraft's ResourceKey (not Mojang's code): a registry name plus an entry id.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
    public static <T> ResourceKey<T> create(ResourceKey<?> registry, ResourceLocation id) {
        return new ResourceKey<>(registry.location(), id);
    }
}
