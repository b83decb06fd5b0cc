package caltaro.synchro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.platform.Platform;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class SynchroConfigTest {

    @Test
    void configWritesDefaultsAndReadsEditedValuesBack() throws Exception {
        TestHost.host();
        Path file = Platform.getConfigFolder().resolve("cobblemon_synchro_machine.json");
        Files.deleteIfExists(file);
        SynchroConfig.load();
        assertTrue(Files.readString(file).contains("\"requireItem\": true"));

        Files.writeString(file, Files.readString(file).replace("\"requireItem\": true", "\"requireItem\": false"));
        SynchroConfig.load();
        assertEquals(false, SynchroConfig.get().requireItem);
        assertEquals(3.0f, SynchroConfig.get().moveDamageMultiplier);
        Files.delete(file);
        SynchroConfig.load();
    }

    @Test
    void xpConfigWritesDefaultsAndReadsEditedValuesBack() throws Exception {
        TestHost.host();
        Path file = Platform.getConfigFolder().resolve("synchro-xp.json");
        Files.deleteIfExists(file);
        SynchroXpConfig.load();
        String defaults = Files.readString(file);
        assertEquals(10, SynchroXpConfig.getMcXpToPokemonExp());
        assertTrue(Files.readString(file).contains("\"mcXpToPokemonExp\": 10"));

        Files.writeString(file, "{\"battleExpMultiplier\": 2.5, \"mcXpToPokemonExp\": 4}");
        SynchroXpConfig.load();
        assertEquals(2.5, SynchroXpConfig.getBattleExpMultiplier());
        assertEquals(4, SynchroXpConfig.getMcXpToPokemonExp());
        Files.writeString(file, defaults);
        SynchroXpConfig.load();
    }
}
