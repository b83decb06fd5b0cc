/*
 * Tests that the compat for the mod with id FOF_MOD_ID is decided once, when it registers. When
 * that mod counts as loaded from the start, wild Pokémon drop an unprovoked morphed player as
 * attack target, but keep a provoker and a plain human. Because that decision cannot be redone
 * inside one JVM, the loaded case runs in a child JVM through main, which prints result lines that
 * the parent test filters and compares. The other test adds the mod id only after the host is up
 * and expects targets to stay.
 */
package caltaro.synchro;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import dev.architectury.platform.Platform;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import org.junit.jupiter.api.Test;

/** Job 28: Fight or Flight is detected once, at register time: the loaded case runs in a second JVM started with it. */
class SynchroFightOrFlightCompatTest {

    /** A wild Pokémon next to a (morphed or plain) player, with that player as its attack target. */
    private static PokemonEntity hunter(ServerPlayer prey, boolean morphed) {
        // A plain player is left unmorphed, so its case shows that targets are kept for
        // non-morphs.
        if (morphed) TestHost.morph(prey, TestHost.pokemon("eevee level=10"));
        PokemonEntity e = new PokemonEntity(prey.level(), TestHost.pokemon("machop level=10"));
        // Places the attacker three blocks from its prey at height 64.
        e.moveTo(prey.getX(), 64, prey.getZ() + 3, 0, 0);
        prey.level().addFreshEntity(e);
        e.setTarget(prey);
        return e;
    }

    private static boolean targets(PokemonEntity e, LivingEntity who) {
        return e.getBrain().getMemoryInternal(MemoryModuleType.ATTACK_TARGET).orElse(null) == who;
    }

    /** The second JVM: the host starts with Fight or Flight loaded; prints one line per case. */
    public static void main(String[] args) {
        // The id is added before any TestHost call, so the host registers with the mod already
        // counted as loaded.
        Platform.LOADED_MODS.add(SynchroFightOrFlightCompat.FOF_MOD_ID);
        ServerPlayer calm = TestHost.player(), provoker = TestHost.player(), human = TestHost.player();
        PokemonEntity a = hunter(calm, true), b = hunter(provoker, true), c = hunter(human, false);
        // The provoker hits its hunter and the target is set again, so this case checks that a
        // provoked Pokémon keeps the morph as its target.
        provoker.attack(b);
        b.setTarget(provoker);
        TestHost.tick(1);
        System.out.println("loaded=" + SynchroFightOrFlightCompat.isLoaded() + " morphed=" + targets(a, calm)
                + " provoked=" + targets(b, provoker) + " human=" + targets(c, human));
        // With fofMorphRecognition off, the calm morph set as target again must still be targeted
        // after a tick.
        SynchroConfig.get().fofMorphRecognition = false;
        a.setTarget(calm);
        TestHost.tick(1);
        System.out.println("recognitionOff=" + targets(a, calm));
        // Exiting explicitly ends the child, so the parent's wait returns without running into its
        // timeout.
        System.exit(0);
    }

    @Test
    void withFightOrFlightLoadedAtStartWildPokemonDropAnUnprovokedMorphAsTarget() throws Exception {
        // A fresh directory under the working directory holds the child's config, passed through
        // standin.config, and its output file, apart from the parent's host.
        Path dir = Files.createTempDirectory(Path.of("").toAbsolutePath(), "fof");
        Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dstandin.config=" + dir.resolve("config"), "-cp", System.getProperty("java.class.path"),
                SynchroFightOrFlightCompatTest.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
        child.waitFor(120, TimeUnit.SECONDS);
        List<String> out = Files.readAllLines(dir.resolve("out.txt"), StandardCharsets.UTF_8);
        List<String> results = out.stream().filter(l -> l.startsWith("loaded=") || l.startsWith("recognitionOff=")).toList();
        // The full child output is the failure message, so a crash or timeout in the child shows
        // in the report.
        assertEquals(List.of("loaded=true morphed=false provoked=true human=true", "recognitionOff=true"), results, String.join("\n", out));
    }

    @Test
    void withoutItAtStartNothingIsClearedEvenIfItCountsAsLoadedLater() {
        TestHost.host();
        assertFalse(SynchroFightOrFlightCompat.isLoaded());
        ServerPlayer p = TestHost.player();
        PokemonEntity e = hunter(p, true);
        // The id is added only after the host started; since detection ran at register time, the
        // hunter still keeps its target over two ticks.
        Platform.LOADED_MODS.add(SynchroFightOrFlightCompat.FOF_MOD_ID);
        try {
            TestHost.tick(2);
        } finally {
            Platform.LOADED_MODS.remove(SynchroFightOrFlightCompat.FOF_MOD_ID);
        }
        assertEquals(p, e.getBrain().getMemoryInternal(MemoryModuleType.ATTACK_TARGET).orElse(null));
    }
}
