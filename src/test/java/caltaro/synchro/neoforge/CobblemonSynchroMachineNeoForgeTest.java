/*
 * Checks what the mod's start leaves registered on the test host: the single-stack Synchro Machine
 * item, its creative tab, the synchroStartAsPokemon game rule, the payload types in each direction
 * and the synchro command. It also checks that the three config files are written. The main config
 * file is compared key for key with what Gson writes for a fresh SynchroConfig, and the XP file's
 * two defaults are checked.
 */
package caltaro.synchro.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import caltaro.synchro.CobblemonSynchroMachine;
import caltaro.synchro.SynchroConfig;
import caltaro.synchro.TestHost;
import caltaro.synchro.item.SynchroMachineItem;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dev.architectury.platform.Platform;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.GameRules;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;
import standin.Host;

/** JOBS.md 1: what the launcher's start (Host.start(), the @Mod class constructed, the start events fired) leaves registered. */
class CobblemonSynchroMachineNeoForgeTest {
    private static final String MOD = CobblemonSynchroMachine.MOD_ID;

    /**
     * Keeps only payload ids in the mod's namespace and returns their paths sorted, so the list
     * can be compared with a fixed alphabetical list whatever the registration order.
     */
    private static List<String> modPayloads(Map<CustomPacketPayload.Type<?>, ?> registered) {
        return registered.keySet().stream().map(t -> t.id()).filter(id -> id.getNamespace().equals(MOD)).map(ResourceLocation::getPath).sorted().toList();
    }

    @Test
    void theStartRegistersItemTabGameRulePayloadsAndCommand() {
        Host host = TestHost.host();
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(MOD, "synchro_machine"));
        assertInstanceOf(SynchroMachineItem.class, item);
        // A max stack size of 1 means the machine item never stacks.
        assertEquals(1, item.getDefaultMaxStackSize());

        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath(MOD, "synchro_tab"));
        assertEquals("Synchro Machine", tab.getDisplayName().getString());
        assertEquals(item, tab.getIconItem().getItem());
        assertEquals(List.of(item), tab.getDisplayItems().stream().map(s -> s.getItem()).toList());

        assertTrue(GameRules.ruleNames().contains("synchroStartAsPokemon"));
        // The rule is registered under the PLAYER category and is false by default on the host's
        // server.
        assertFalse(host.server.getGameRules().getRule(CobblemonSynchroMachine.START_AS_POKEMON).get());
        assertEquals(GameRules.Category.PLAYER, CobblemonSynchroMachine.START_AS_POKEMON.getCategory());

        // Exactly these thirteen paths must be registered client-to-server, no more and no fewer.
        assertEquals(List.of("choose_starter", "detransform", "emote", "evolve", "heal_action", "open_menu", "quirk",
                "set_cosmetic", "slot_action", "swap_move", "toggle_morph", "transform_keybind", "use_move"),
                modPayloads(PayloadRegistrar.TO_SERVER));
        // For client-bound payloads only the count of ten and four of the names are fixed.
        assertEquals(10, modPayloads(PayloadRegistrar.TO_CLIENT).size());
        assertTrue(modPayloads(PayloadRegistrar.TO_CLIENT).containsAll(List.of("sync_morph", "team_screen", "choose_replace", "open_starter")));

        assertNotNull(host.commands.getDispatcher().getRoot().getChild("synchro"));
        // The command must run and return 1, not just appear in the dispatcher tree.
        assertEquals(1, host.command(host.player, "/synchro slot list"));
    }

    @Test
    void theStartWritesTheConfigFilesWithTheirDefaults() throws Exception {
        TestHost.host();
        var dir = Platform.getConfigFolder();
        JsonObject main = JsonParser.parseString(Files.readString(dir.resolve("cobblemon_synchro_machine.json"))).getAsJsonObject();
        // Comparing with the key set Gson writes for a new SynchroConfig shows the file holds
        // every config field and nothing else.
        assertEquals(new Gson().toJsonTree(new SynchroConfig()).getAsJsonObject().keySet(), main.keySet());
        JsonObject lore = JsonParser.parseString(Files.readString(dir.resolve("synchro_custom_lore.json"))).getAsJsonObject();
        assertTrue(lore.get("rules").isJsonArray());
        JsonObject xp = JsonParser.parseString(Files.readString(dir.resolve("synchro-xp.json"))).getAsJsonObject();
        // Defaults of the XP file: a battle multiplier of 1.0, and 10 Pokémon exp for each vanilla
        // experience point.
        assertEquals(1.0, xp.get("battleExpMultiplier").getAsDouble());
        assertEquals(10, xp.get("mcXpToPokemonExp").getAsInt());
    }
}
