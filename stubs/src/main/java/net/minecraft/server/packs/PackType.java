// Stand-in for Minecraft's PackType (not Mojang's code): resource packs (client) or data packs (server).
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES, SERVER_DATA;
}
