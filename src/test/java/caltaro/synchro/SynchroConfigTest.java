package caltaro.synchro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.architectury.platform.Platform;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class SynchroConfigTest {

    @Test
    void configReadsEditedValuesBack() throws Exception {
        TestHost.host();
        Path file = Platform.getConfigFolder().resolve("cobblemon_synchro_machine.json");
        String saved = Files.readString(file);
        Files.writeString(file, saved.replaceAll("\"requireItem\": \\w+", "\"requireItem\": false"));
        SynchroConfig.load();
        assertEquals(false, SynchroConfig.get().requireItem);
        Files.writeString(file, saved);
        SynchroConfig.load();
    }

    @Test
    void xpConfigReadsEditedValuesBack() throws Exception {
        TestHost.host();
        Path file = Platform.getConfigFolder().resolve("synchro-xp.json");
        String saved = Files.readString(file);
        Files.writeString(file, "{\"battleExpMultiplier\": 2.5, \"mcXpToPokemonExp\": 4}");
        SynchroXpConfig.load();
        assertEquals(2.5, SynchroXpConfig.getBattleExpMultiplier());
        assertEquals(4, SynchroXpConfig.getMcXpToPokemonExp());
        Files.writeString(file, saved);
        SynchroXpConfig.load();
    }
}
