package caltaro.synchro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Config for Synchro battle experience multiplier and MC-XP conversion rate.
 * Stored at config/synchro-xp.json.
 */
public class SynchroXpConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "synchro-xp.json";

    /** Multiplier applied to Synchro battle exp gains. Default 1.0. */
    private static double battleExpMultiplier = 1.0;

    /**
     * How much Pokémon experience corresponds to 1 point of Minecraft player XP.
     * Default 10 (1 MC XP = 10 Pokémon exp).
     */
    private static int mcXpToPokemonExp = 10;

    /**
     * No range check is applied. A multiplier of 0 or below makes every computed XP 0 or negative,
     * and callers then skip the grant.
     */
    public static double getBattleExpMultiplier() { return battleExpMultiplier; }
    public static int getMcXpToPokemonExp() { return mcXpToPokemonExp; }

    public static void load() {
        Path path = Platform.getConfigFolder().resolve(FILE_NAME);
        if (Files.exists(path)) {
            try {
                String json = Files.readString(path);
                // An empty file parses to null. The following has() call then throws, and the
                // catch below handles it.
                JsonObject obj = GSON.fromJson(json, JsonObject.class);
                // Missing keys keep their current values. If the second key fails to parse, the
                // first value read stays applied.
                if (obj.has("battleExpMultiplier")) battleExpMultiplier = obj.get("battleExpMultiplier").getAsDouble();
                if (obj.has("mcXpToPokemonExp")) mcXpToPokemonExp = obj.get("mcXpToPokemonExp").getAsInt();
            } catch (IOException | RuntimeException e) {
                System.err.println("[SynchroMachine] Failed to load synchro-xp.json: " + e.getMessage());
                // Returning here skips save, so an unreadable file is never overwritten with
                // defaults.
                return; // the user's file stays as it is
            }
        }
        // This rewrites the file with the effective values, creating it if absent and filling in
        // missing keys. Unknown keys are dropped.
        save(path);
    }

    private static void save(Path path) {
        try {
            JsonObject obj = new JsonObject();
            obj.addProperty("battleExpMultiplier", battleExpMultiplier);
            obj.addProperty("mcXpToPokemonExp", mcXpToPokemonExp);
            Files.writeString(path, GSON.toJson(obj));
        } catch (IOException e) {
            System.err.println("[SynchroMachine] Failed to save synchro-xp.json: " + e.getMessage());
        }
    }
}
