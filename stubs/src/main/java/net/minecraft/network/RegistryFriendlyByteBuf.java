// Stand-in for Minecraft's RegistryFriendlyByteBuf (not Mojang's code): a FriendlyByteBuf that also carries the registries.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf() {}

    public RegistryFriendlyByteBuf(byte[] bytes) { super(bytes); }
}
