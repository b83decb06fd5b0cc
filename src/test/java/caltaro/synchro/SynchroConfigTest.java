/*
 * Tests that the config classes read their JSON files from the Architectury config folder. Each
 * test keeps the file text it finds and writes it back afterwards, then loads again, so the config
 * other tests see matches what it was before.
 */
package caltaro.synchro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.platform.Platform;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

class SynchroConfigTest {

    @Test
    void configReadsEditedValuesBack() throws Exception {
        TestHost.host();
        Path file = Platform.getConfigFolder().resolve("cobblemon_synchro_machine.json");
        String saved = Files.readString(file);
        // The regex swaps whatever word value requireItem holds for false and leaves the rest of
        // the saved file as it was.
        Files.writeString(file, saved.replaceAll("\"requireItem\": \\w+", "\"requireItem\": false"));
        SynchroConfig.load();
        assertEquals(false, SynchroConfig.get().requireItem);
        Files.writeString(file, saved);
        SynchroConfig.load();
    }

    @Test
    void aBrokenFileGivesTheDefaultsAndIsLeftAsItIs() throws Exception {
        TestHost.host();
        List<Path> files = Stream.of("cobblemon_synchro_machine.json", "synchro_custom_lore.json", "cobblemon_synchro_machine_starters.json")
                .map(Platform.getConfigFolder()::resolve).toList();
        Map<Path, String> saved = new HashMap<>();
        for (Path f : files) if (Files.exists(f)) saved.put(f, Files.readString(f));
        try {
            // Two broken inputs are tried: an empty file and JSON cut off inside an array.
            for (String broken : new String[]{"", "{\"requireItem\": [}"}) {
                // Each in-memory config is first moved away from its defaults, so the checks after
                // load show that load replaced it with defaults instead of keeping the old state.
                SynchroConfig.get().requireItem = !new SynchroConfig().requireItem;
                SynchroLoreConfig.get().rules.add(new SynchroLoreConfig.Rule());
                SynchroStarterConfig.get().starters.add("zorua");
                for (Path f : files) Files.writeString(f, broken);
                SynchroConfig.load();
                SynchroLoreConfig.load();
                SynchroStarterConfig.load();
                assertEquals(new SynchroConfig().requireItem, SynchroConfig.get().requireItem);
                assertTrue(SynchroLoreConfig.get().rules.isEmpty());
                assertTrue(SynchroStarterConfig.get().starters.isEmpty());
                // Loading a broken file must not rewrite it; each file still holds exactly the
                // broken text.
                for (Path f : files) assertEquals(broken, Files.readString(f));
            }
        } finally {
            // Files that did not exist before the test are deleted rather than left holding broken
            // text.
            for (Path f : files) if (saved.containsKey(f)) Files.writeString(f, saved.get(f)); else Files.deleteIfExists(f);
            SynchroConfig.load();
            SynchroLoreConfig.load();
            SynchroStarterConfig.load();
        }
    }

    @Test
    void xpConfigReadsEditedValuesBack() throws Exception {
        TestHost.host();
        Path file = Platform.getConfigFolder().resolve("synchro-xp.json");
        String saved = Files.readString(file);
        // Only the two keys are written; the asserts show load takes each value as given from the
        // file.
        Files.writeString(file, "{\"battleExpMultiplier\": 2.5, \"mcXpToPokemonExp\": 4}");
        SynchroXpConfig.load();
        assertEquals(2.5, SynchroXpConfig.getBattleExpMultiplier());
        assertEquals(4, SynchroXpConfig.getMcXpToPokemonExp());
        Files.writeString(file, saved);
        SynchroXpConfig.load();
    }
}
