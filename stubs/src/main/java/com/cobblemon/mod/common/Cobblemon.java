// Stand-in for Cobblemon's Cobblemon object (not Cobblemon's code): the mod's entry point with its storage (player parties) and config.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.server.level.ServerPlayer;

public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();

    /** Cobblemon's storage manager: one party per player. */
    public static final class Storage {
        /**
         * Parties live only in memory in this stub; Cobblemon saves and loads them.
         */
        private final Map<UUID, PlayerPartyStore> parties = new ConcurrentHashMap<>();
        public PlayerPartyStore getParty(ServerPlayer player) {
            PlayerPartyStore store = getParty(player.getUUID());
            store.setServer(player.getServer());
            return store;
        }
        public PlayerPartyStore getParty(UUID playerId) { return parties.computeIfAbsent(playerId, PlayerPartyStore::new); }
    }

    /** The config values the mod reads. */
    public static final class Config {
        private float defaultFleeDistance = 32f;
        public float getDefaultFleeDistance() { return defaultFleeDistance; }
    }

    private final Storage storage = new Storage();
    private final Config config = new Config();

    private Cobblemon() {}

    /** What Cobblemon does when the game starts: its items and entity type exist (species and moves load on first use). */
    public void initialize() {
        CobblemonItems.init();
        java.util.Objects.requireNonNull(CobblemonEntities.POKEMON);
    }

    public Storage getStorage() { return storage; }
    public Config getConfig() { return config; }
}
