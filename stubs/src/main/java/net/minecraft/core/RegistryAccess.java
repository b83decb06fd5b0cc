// Stand-in for Minecraft's RegistryAccess (not Mojang's code): access to the registries, here the built-in ones.
package net.minecraft.core;

public interface RegistryAccess {
    /** The host's one registry access: it sees the built-in registries. */
    RegistryAccess EMPTY = new RegistryAccess() {};
}
