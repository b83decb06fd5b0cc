/*
 * Holds the list of starter species names, stored as pretty-printed JSON in the platform config
 * folder. load replaces the shared instance from disk, drops entries whose lowercased, trimmed
 * form has characters outside the id pattern, and saves the file again when it dropped any.
 * resolveStarterList hands out the live list. If that list is empty, it fills it from the
 * Cobblemon species registry, or falls back to a fixed list when the registry yields nothing.
 * resolveSpecies turns one stored name into a species lookup.
 */
package caltaro.synchro;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.architectury.platform.Platform;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gson maps the JSON object onto this class, so its only instance field, starters, is the whole
 * file format.
 */
public class SynchroStarterConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger("cobblemon_synchro_machine");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH =
            Platform.getConfigFolder().resolve("cobblemon_synchro_machine_starters.json");
    private static final String ID_PATH_REGEX = "[a-z0-9/._-]+";

    /**
     * Reassigned by load, so a reference kept from an earlier get keeps pointing at the old
     * object.
     */
    private static SynchroStarterConfig INSTANCE = new SynchroStarterConfig();

    /** Resource-path strings (e.g. "charmander") of allowed first-stage starters. Live, editable. */
    public List<String> starters = new ArrayList<>();

    public static SynchroStarterConfig get() { return INSTANCE; }

    public static void load() {
        if (Files.exists(PATH)) {
            try {
                INSTANCE = GSON.fromJson(Files.readString(PATH), SynchroStarterConfig.class);
                // An empty file parses to null.
                if (INSTANCE == null) INSTANCE = new SynchroStarterConfig();
                // A file without a starters key leaves the field null, so it is replaced with an
                // empty list before filtering.
                if (INSTANCE.starters == null) INSTANCE.starters = new ArrayList<>();
                int before = INSTANCE.starters.size();
                // Entries are only tested in normalized form, never rewritten: " Charmander "
                // passes the check and is kept with its capital and spaces.
                INSTANCE.starters.removeIf(name -> name == null
                        || !name.toLowerCase(Locale.ROOT).trim().matches(ID_PATH_REGEX));
                if (INSTANCE.starters.size() != before) {
                    LOGGER.warn("[SynchroMachine] Removed {} invalid starter entries from config.",
                            before - INSTANCE.starters.size());
                    // Persist only when entries were dropped, so a file whose entries all pass is
                    // not rewritten on load.
                    save();
                }
                LOGGER.info("[SynchroMachine] Starter config loaded — {} starters.",
                        INSTANCE.starters.size());
            } catch (IOException | JsonParseException e) {
                LOGGER.error("[SynchroMachine] Failed to read starter config, using defaults.", e);
                // On a read or parse error the file is left untouched and the list starts empty,
                // so the next resolveStarterList call regenerates it and saves over the file if
                // the registry yields names.
                INSTANCE = new SynchroStarterConfig();
            }
        } else {
            INSTANCE = new SynchroStarterConfig();
            LOGGER.info("[SynchroMachine] No starter config yet — will generate from registry on first use.");
        }
    }

    public static void save() {
        try {
            Files.createDirectories(PATH.getParent());
            Files.writeString(PATH, GSON.toJson(INSTANCE));
        } catch (IOException e) {
            LOGGER.error("[SynchroMachine] Failed to save starter config.", e);
        }
    }

    /**
     * Returns the live, mutable list of starter names. If the config is empty
     * (first run, before generation), it is filled from the Cobblemon species
     * registry and saved; if generation yields nothing, the hardcoded list of
     * official starters is returned instead.
     */
    public static List<String> resolveStarterList() {
        // The stored list object itself is returned, so edits by the caller change the config in
        // memory and stay unsaved until save runs.
        if (INSTANCE.starters != null && !INSTANCE.starters.isEmpty()) return INSTANCE.starters;
        List<String> generated = generateFromRegistry();
        if (!generated.isEmpty()) {
            INSTANCE.starters = generated;
            save();
            LOGGER.info("[SynchroMachine] Generated {} first-stage starters from the registry.",
                    generated.size());
            return generated;
        }
        LOGGER.warn("[SynchroMachine] Registry unavailable — using fallback official starters.");
        // The fallback is neither stored nor saved, so each later call with an empty config tries
        // the registry again.
        return FALLBACK_STARTERS;
    }

    /** Walks the Cobblemon species registry for species with no pre-evolution. */
    private static List<String> generateFromRegistry() {
        List<String> out = new ArrayList<>();
        try {
            PokemonSpecies registry = PokemonSpecies.INSTANCE;
            Iterable<Object> all = null;
            // Tries three accessor names in turn and keeps the first that returns an Iterable; a
            // missing method is skipped, while any other reflection error ends in the outer catch.
            for (String methodName : new String[] { "getImplemented", "getAll", "values" }) {
                try {
                    Object result = registry.getClass().getMethod(methodName).invoke(registry);
                    if (result instanceof Iterable<?> it) { all = (Iterable<Object>) it; break; }
                } catch (NoSuchMethodException ignored) { }
            }
            if (all == null) {
                // Last resort: any zero-arg method returning Iterable.
                for (Method method : registry.getClass().getMethods()) {
                    // Takes the first public zero-argument method whose declared return type is
                    // Iterable, in whatever order getMethods lists them.
                    if (method.getParameterCount() == 0 && Iterable.class.isAssignableFrom(method.getReturnType())) {
                        Object result = method.invoke(registry);
                        if (result instanceof Iterable<?> it) { all = (Iterable<Object>) it; break; }
                    }
                }
            }
            if (all == null) return out;

            for (Object species : all) {
                // Only species whose getPreEvolution returns null are kept, so a species that has
                // a pre-evolution is skipped.
                Object preEvo = species.getClass().getMethod("getPreEvolution").invoke(species);
                if (preEvo != null) continue;

                String name = (String) species.getClass().getMethod("getName").invoke(species);
                if (name == null) continue;
                String clean = name.toLowerCase(Locale.ROOT).trim();
                if (clean.matches("[a-z0-9/._-]+")) out.add(clean);
            }
            Collections.sort(out);
            return out;
        } catch (Throwable t) {
            // Whatever was collected before the error is returned, so the list may be partial and
            // unsorted.
            LOGGER.error("[SynchroMachine] Could not generate starters from the registry.", t);
            return out;
        }
    }

    public static Species resolveSpecies(String name) {
        if (name == null) return null;
        String clean = name.toLowerCase(Locale.ROOT).trim();
        // Null, blank or out-of-pattern names give null without touching the registry; "Pikachu "
        // becomes "pikachu" and is looked up.
        if (clean.isEmpty() || !clean.matches(ID_PATH_REGEX)) return null;
        try {
            return PokemonSpecies.getByName(clean);
        } catch (Throwable t) {
            // Any error from the lookup is also reported as null, so callers only need a null
            // check.
            return null;
        }
    }

    /**
     * Three names per generation, 27 in all, already in the lowercase form that resolveSpecies
     * expects.
     */
    private static final List<String> FALLBACK_STARTERS = Arrays.asList(
            "bulbasaur", "charmander", "squirtle",                                  // Gen 1
            "chikorita", "cyndaquil", "totodile",                                   // Gen 2
            "treecko", "torchic", "mudkip",                                         // Gen 3
            "turtwig", "chimchar", "piplup",                                        // Gen 4
            "snivy", "tepig", "oshawott",                                           // Gen 5
            "chespin", "fennekin", "froakie",                                       // Gen 6
            "rowlet", "litten", "popplio",                                           // Gen 7
            "grookey", "scorbunny", "sobble",                                        // Gen 8
            "sprigatito", "fuecoco", "quaxly"                                        // Gen 9
    );
}
