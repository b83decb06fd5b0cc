// Stand-in for Minecraft's EntityDataAccessor (not Mojang's code): a typed key into an entity's synched data.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id) {}
