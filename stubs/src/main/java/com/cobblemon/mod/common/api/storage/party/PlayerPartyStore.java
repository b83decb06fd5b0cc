// Stand-in for Cobblemon's PlayerPartyStore (not Cobblemon's code): a player's party of up to six Pokémon; Pokémon in it are owned by the player.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerPartyStore implements Iterable<Pokemon> {
    public static final int SIZE = 6;
    private final UUID playerUUID;
    private final Pokemon[] slots = new Pokemon[SIZE];
    private MinecraftServer server;

    public PlayerPartyStore(UUID playerUUID) { this.playerUUID = playerUUID; }

    public UUID getPlayerUUID() { return playerUUID; }
    public UUID getUuid() { return playerUUID; }
    /** Lets the store find its player (set when the store belongs to an online player). */
    public void setServer(MinecraftServer server) { this.server = server; }
    public ServerPlayer getPlayer() { return server == null ? null : server.getPlayerList().getPlayer(playerUUID); }

    /** Puts the Pokémon in the first free slot; false when the party is full. */
    public boolean add(Pokemon pokemon) {
        for (int i = 0; i < SIZE; i++) if (slots[i] == null) { set(i, pokemon); return true; }
        return false;
    }
    public void set(int slot, Pokemon pokemon) {
        if (slots[slot] != null) slots[slot].setStore(null);
        slots[slot] = pokemon;
        if (pokemon != null) {
            pokemon.setStore(this);
            ServerPlayer player = getPlayer();
            if (pokemon.getOriginalTrainer() == null && player != null)
                pokemon.setOriginalTrainer(playerUUID, player.getGameProfile().getName());
        }
    }
    public Pokemon get(UUID uuid) {
        for (Pokemon p : slots) if (p != null && p.getUuid().equals(uuid)) return p;
        return null;
    }
    public List<Pokemon> toList() {
        List<Pokemon> out = new ArrayList<>();
        for (Pokemon p : slots) if (p != null) out.add(p);
        return out;
    }
    public void heal() { for (Pokemon p : toList()) p.heal(); }
    @Override public Iterator<Pokemon> iterator() { return toList().iterator(); }
}
