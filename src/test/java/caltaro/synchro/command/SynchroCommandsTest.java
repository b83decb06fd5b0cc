/*
 * Drives each /synchro subcommand through the host's command dispatcher as a joined player, then
 * checks the chat replies and the stored attachments, config files or attribute values. The run
 * helper counts the chat log before a command and returns only the lines added after it, so each
 * assertion sees exactly that command's output. Self-targeted commands return both the target's
 * and the issuer's lines, in the order they arrived. Tests that change the config or lore rules
 * restore the old values in finally blocks and save again, since those objects and files are
 * shared across the run.
 */
package caltaro.synchro.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroConfig;
import caltaro.synchro.SynchroLoreConfig;
import caltaro.synchro.TestHost;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.pokemon.Pokemon;
import dev.architectury.platform.Platform;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.StreamSupport;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

class SynchroCommandsTest {

    /** Runs a command line as the player (through the host's dispatcher) and returns the chat lines it got meanwhile. */
    private static List<String> run(ServerPlayer p, String line) {
        // The size taken before dispatch is the cut point; without it, replies from earlier
        // commands in the same test would leak into the result.
        int before = TestHost.chat(p).size();
        TestHost.host().command(p, line);
        List<String> all = TestHost.chat(p);
        return all.subList(before, all.size());
    }

    private static String name(ServerPlayer p) { return p.getGameProfile().getName(); }

    /**
     * A null tag gives null instead of a decoded Pokémon, so an empty slot can be asserted with
     * assertNull-style checks.
     */
    private static Pokemon load(ServerPlayer p, CompoundTag nbt) {
        return nbt == null ? null : Pokemon.Companion.loadFromNBT(p.level().registryAccess(), nbt);
    }

    private static Pokemon morphOf(ServerPlayer p) { return load(p, SynchroAttachments.getMorphData(p)); }

    /**
     * Slots are zero-based here, while the commands number them from 1: "slot set 2" lands in
     * index 1.
     */
    private static Pokemon slotOf(ServerPlayer p, int slot) {
        return load(p, SynchroAttachments.getSlot(SynchroAttachments.getSavedTeam(p), slot));
    }

    /**
     * Bench order is kept, so appending one name to a fresh bench gives the expected list after a
     * teach.
     */
    private static List<String> benched(Pokemon pk) {
        return StreamSupport.stream(pk.getBenchedMoves().spliterator(), false).map(b -> b.getMoveTemplate().getName()).toList();
    }

    private static List<String> concat(List<String> list, String last) {
        return java.util.stream.Stream.concat(list.stream(), java.util.stream.Stream.of(last)).toList();
    }

    /**
     * The source carries the player's own permission level, so suggestions are filtered the same
     * way execution is; at level 0 the /synchro root is not offered.
     */
    private static List<String> complete(ServerPlayer p, String partial) {
        return TestHost.host().commands.complete(new CommandSourceStack(p.getServer(), p, p.getPermissionLevel()), partial).getList();
    }

    @Test
    void unsyncSeversTheSourceOrANamedPlayer() {
        ServerPlayer p = TestHost.player(), op = TestHost.player();
        TestHost.morph(p, TestHost.pokemon("pikachu level=12"));
        CompoundTag boosts = new CompoundTag();
        boosts.putInt("attack", 2);
        SynchroAttachments.setStatBoosts(p, boosts);
        // Draining the recorder now discards earlier payloads, so the later payloadsTo call sees
        // only what the unsync sent.
        TestHost.payloadsTo(p);

        // The operator names p, so only the issuer's line comes back here; p's own notice is
        // checked in p's chat.
        assertEquals(List.of("Unsynced " + name(p)), run(op, "/synchro unsync " + name(p)));
        assertTrue(SynchroAttachments.getMorphData(p).isEmpty());
        // Unsync clears the stat boosts as well as the morph.
        assertTrue(SynchroAttachments.getStatBoosts(p).isEmpty());
        assertTrue(TestHost.chat(p).contains("Synchro connection severed by command."));
        assertTrue(TestHost.payloadsTo(p).contains("cobblemon_synchro_machine:sync_morph"));
        // An unknown name yields the dispatcher's player-not-found line rather than an exception.
        assertEquals(List.of("No player was found"), run(op, "/synchro unsync Nobody"));

        TestHost.morph(op, TestHost.pokemon("eevee"));
        // With no name the source is the target, so op gets the target notice first and then the
        // issuer report.
        assertEquals(List.of("Synchro connection severed by command.", "Unsynced " + name(op)), run(op, "/synchro unsync"));
        assertTrue(SynchroAttachments.getMorphData(op).isEmpty());
    }

    @Test
    void morphBuildsThePokemonFromItsPropertiesOrReportsTheParseError() {
        ServerPlayer p = TestHost.player();
        // Drain first so the sync_morph check below sees only payloads from this morph.
        TestHost.payloadsTo(p);
        // Everything after the player name is parsed as one property string, giving level 20, a
        // timid nature and shiny.
        assertEquals(List.of("Synchronized with Pikachu via command!", "Morphed " + name(p) + " into Pikachu"),
                run(p, "/synchro morph " + name(p) + " pikachu level=20 nature=timid shiny=true"));
        Pokemon m = morphOf(p);
        assertEquals("Pikachu", m.getSpecies().getName());
        assertEquals(20, m.getLevel());
        assertEquals("timid", m.getNature().getName().getPath());
        assertTrue(m.getShiny());
        assertTrue(TestHost.payloadsTo(p).contains("cobblemon_synchro_machine:sync_morph"));

        // A parse failure replies with one line and leaves the existing Pikachu morph untouched.
        List<String> failed = run(p, "/synchro morph " + name(p) + " notapokemon");
        assertEquals(1, failed.size());
        assertTrue(failed.get(0).startsWith("Failed to parse Pokémon: "), failed.get(0));
        assertEquals("Pikachu", morphOf(p).getSpecies().getName());
    }

    @Test
    void editAppliesPropertiesToTheMorphAndItsActiveSlot() {
        ServerPlayer p = TestHost.player();
        // With no morph, edit refuses and points the user to slot edit instead.
        assertEquals(List.of(name(p) + " has no active Synchro morph. Use /synchro slot edit to edit a slot directly."),
                run(p, "/synchro edit level=30"));

        TestHost.morph(p, TestHost.pokemon("pikachu level=12"));
        // Edit writes the same change to the morph and to the active slot 0; the issuer's line
        // comes before the target's here.
        assertEquals(List.of("Edited " + name(p) + "'s active morph: level=30 shiny=true", "Your Synchro morph was updated."),
                run(p, "/synchro edit level=30 shiny=true"));
        assertEquals(30, morphOf(p).getLevel());
        assertTrue(morphOf(p).getShiny());
        assertEquals(30, slotOf(p, 0).getLevel());

        // A failed apply leaves the morph at its previous level of 30.
        List<String> failed = run(p, "/synchro edit nature=grumpy");
        assertTrue(failed.get(0).startsWith("Failed to apply properties: "), failed.get(0));
        assertEquals(30, morphOf(p).getLevel());
    }

    @Test
    void restorePpRefillsEveryMoveOfTheMorph() {
        ServerPlayer p = TestHost.player();
        Pokemon pikachu = TestHost.pokemon("pikachu level=20");
        // Every move starts at 0 PP, so a full refill is visible on each one.
        pikachu.getMoveSet().getMoves().forEach(m -> m.setCurrentPp(0));
        TestHost.morph(p, pikachu);

        assertEquals(List.of("Restored PP for " + name(p)), run(p, "/synchro restorepp " + name(p)));
        List<Move> moves = morphOf(p).getMoveSet().getMoves();
        // This guard keeps the per-move check from passing vacuously on an empty move set.
        assertFalse(moves.isEmpty());
        moves.forEach(m -> assertEquals(m.getMaxPp(), m.getCurrentPp(), m.getName()));

        // Once the morph is cleared, restorepp reports that the player has no morph.
        SynchroAttachments.clearMorphData(p);
        assertEquals(List.of(name(p) + " has no active Synchro morph."), run(p, "/synchro restorepp " + name(p)));
    }

    @Test
    void slotSetListAndActivate() {
        ServerPlayer p = TestHost.player();
        // Setting a slot on an unmorphed player stores it at index 1 but does not morph them.
        assertEquals(List.of("Set slot 2 to Charmander for " + name(p), "Synchro slot 2 set to Charmander."),
                run(p, "/synchro slot set 2 charmander level=10"));
        assertEquals(10, slotOf(p, 1).getLevel());
        assertTrue(SynchroAttachments.getMorphData(p).isEmpty());

        // Activating an empty slot is refused.
        assertEquals(List.of("Slot 3 is empty."), run(p, "/synchro slot activate 3"));
        assertEquals(List.of("Activated slot 2 (Charmander) for " + name(p), "Synchro slot 2 activated: Charmander!"),
                run(p, "/synchro slot activate 2"));
        assertEquals("Charmander", morphOf(p).getSpecies().getName());
        // Activation stores the zero-based index: slot 2 becomes active=1.
        assertEquals(1, SynchroAttachments.getSavedTeam(p).getInt("active"));

        // Overwriting the active slot also replaces the current morph.
        run(p, "/synchro slot set 2 bulbasaur");
        assertEquals("Bulbasaur", morphOf(p).getSpecies().getName());
        String list = run(p, "/synchro slot list").get(0);
        // The list greys out empty slots and marks the active one with its species and level.
        assertTrue(list.contains("§7Slot 1: empty§r\n  Slot 2: §eBulbasaur§r Lv." + slotOf(p, 1).getLevel() + " §a◄ active§r\n"), list);

        // The slot argument is bounded to 6 by the parser, so the handler is never reached.
        assertTrue(run(p, "/synchro slot activate 7").get(0).startsWith("Integer must not be more than 6"));
        List<String> failed = run(p, "/synchro slot set 4 bulbasaur level=abc");
        assertTrue(failed.get(0).startsWith("Failed to parse Pokémon: "), failed.get(0));
        // A failed parse leaves slot 4 (index 3) empty.
        assertNull(SynchroAttachments.getSlot(SynchroAttachments.getSavedTeam(p), 3));
    }

    @Test
    void slotEditAndClearFollowTheActiveSlot() {
        ServerPlayer p = TestHost.player();
        // morph puts Pikachu in slot 1 and makes it active.
        TestHost.morph(p, TestHost.pokemon("pikachu level=12"));
        run(p, "/synchro slot set 2 eevee level=8");

        // Editing an empty slot is refused, with a hint to set it first.
        assertEquals(List.of("Slot 3 is empty. Use /synchro slot set 3 <pokemon> first."), run(p, "/synchro slot edit 3 level=5"));
        // Editing the active slot refreshes the morph as well as the slot.
        assertEquals(List.of("Synchro slot 1 updated (active morph refreshed).", "Edited slot 1 for " + name(p) + ": level=30"),
                run(p, "/synchro slot edit 1 level=30"));
        assertEquals(30, morphOf(p).getLevel());
        // Editing an inactive slot changes only that slot; the morph stays Pikachu.
        assertEquals(List.of("Synchro slot 2 updated.", "Edited slot 2 for " + name(p) + ": level=20"), run(p, "/synchro slot edit 2 level=20"));
        assertEquals(20, slotOf(p, 1).getLevel());
        assertEquals("Pikachu", morphOf(p).getSpecies().getName());

        assertEquals(List.of("Synchro slot 2 cleared.", "Cleared slot 2 for " + name(p)), run(p, "/synchro slot clear 2"));
        // Clearing an already empty slot is reported and changes nothing.
        assertEquals(List.of("Slot 2 is already empty."), run(p, "/synchro slot clear 2"));
        assertEquals(30, morphOf(p).getLevel());
        // Clearing the active slot also disconnects the morph.
        assertEquals(List.of("Synchro slot 1 cleared — active morph disconnected.", "Cleared slot 1 for " + name(p)),
                run(p, "/synchro slot clear 1"));
        assertTrue(SynchroAttachments.getMorphData(p).isEmpty());
    }

    @Test
    void teachBenchesAMoveOnTheMorphAndItsSlotOnce() {
        ServerPlayer p = TestHost.player(), op = TestHost.player();
        // Teach needs a morph; without one it refuses before looking up the move.
        assertEquals(List.of(name(p) + " has no active Synchro morph."), run(op, "/synchro teach " + name(p) + " thunderbolt"));
        // The expected bench comes from a fresh Pikachu built the same way, so it equals the
        // morph's starting bench.
        List<String> bench = benched(TestHost.pokemon("pikachu level=12"));
        TestHost.morph(p, TestHost.pokemon("pikachu level=12"));

        assertEquals(List.of("Unknown move: notamove. Use the Showdown ID (e.g. 'flamethrower', 'swordsdance')."),
                run(op, "/synchro teach " + name(p) + " notamove"));
        // The move is appended to the bench of both the morph and slot 0.
        assertEquals(List.of("Taught Thunderbolt to " + name(p) + "'s synced Pokémon."), run(op, "/synchro teach " + name(p) + " thunderbolt"));
        assertTrue(TestHost.chat(p).contains("Your synced Pokémon learned Thunderbolt! Open the Synchro screen to equip it."));
        for (Pokemon pk : List.of(morphOf(p), slotOf(p, 0)))
            assertEquals(concat(bench, "thunderbolt"), benched(pk));

        // A move already on the bench counts as known, so a second teach is refused.
        assertEquals(List.of(name(p) + "'s Pokémon already knows Thunderbolt."), run(p, "/synchro teach thunderbolt"));
        Move known = morphOf(p).getMoveSet().get(0);
        // A move in the active move set is refused too, and the reply uses its display name.
        assertEquals(List.of(name(p) + "'s Pokémon already knows " + known.getDisplayName().getString() + "."),
                run(p, "/synchro teach " + known.getName()));
    }

    @Test
    void eyeHeightAndAmbientCriesSetTheSavedConfig() throws Exception {
        ServerPlayer p = TestHost.player();
        SynchroConfig cfg = SynchroConfig.get();
        String mode = cfg.morphEyeHeightMode;
        // The old values are saved so the finally block can put the shared config back.
        float override = cfg.morphEyeHeightOverride;
        boolean cries = cfg.enableAmbientCries;
        try {
            run(p, "/synchro eyeheight fixed 1.2");
            assertEquals(1.2f, cfg.morphEyeHeightOverride);
            assertTrue(run(p, "/synchro eyeheight").get(0).startsWith("§6[SynchroMachine]§r Eye height: mode=§e" + mode + "§r, override=§e1.2§r"));
            // The eye-height override is bounded at 4.0 by the argument parser.
            assertTrue(run(p, "/synchro eyeheight fixed 9").get(0).startsWith("Float must not be more than 4.0"));
            assertEquals(List.of("§6[SynchroMachine]§r Eye-height mode set to §eplayer§r §7(camera stays at player height — fits through 2-block doors)"),
                    run(p, "/synchro eyeheight player"));
            assertEquals("player", cfg.morphEyeHeightMode);
            // Switching to player mode resets the override to 0.
            assertEquals(0f, cfg.morphEyeHeightOverride);

            // The new value is the opposite of the current one, and the note after it depends on
            // which way it was set.
            assertEquals(List.of("§6[SynchroMachine]§r enableAmbientCries set to §e" + !cries + "§r"
                    + (cries ? " §7(passive cries silenced)" : " §7(morphs cry once per minute)")), run(p, "/synchro ambientcries " + !cries));
            assertEquals(!cries, cfg.enableAmbientCries);
            // The change is already written to the config file on disk, not only to memory.
            String saved = Files.readString(Platform.getConfigFolder().resolve("cobblemon_synchro_machine.json"));
            assertTrue(saved.contains("\"enableAmbientCries\": " + !cries) && saved.contains("\"morphEyeHeightMode\": \"player\""), saved);
            // A non-boolean is rejected by the parser.
            assertTrue(run(p, "/synchro ambientcries maybe").get(0).startsWith("Invalid bool"));
        } finally {
            cfg.morphEyeHeightMode = mode;
            cfg.morphEyeHeightOverride = override;
            cfg.enableAmbientCries = cries;
            SynchroConfig.save();
        }
    }

    @Test
    void speedSetsThePersonalMultiplierAndReappliesTheMorphsSpeed() {
        ServerPlayer p = TestHost.player(), op = TestHost.player();
        TestHost.morph(p, TestHost.pokemon("pikachu level=20"));
        // Resetting first means the baseline speed is measured at multiplier 1.
        run(op, "/synchro speed reset " + name(p));
        double normal = p.getAttributeValue(Attributes.MOVEMENT_SPEED);

        assertEquals(List.of("§6[SynchroMachine]§r Personal speed for §e" + name(p) + "§r set to §e×2.00§r"), run(op, "/synchro speed 2 " + name(p)));
        assertEquals(2.0f, SynchroAttachments.getPersonalSpeed(p));
        // The attribute scales linearly with the multiplier: at ×2 it is exactly twice the
        // baseline.
        assertEquals(2 * normal, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertTrue(TestHost.chat(p).contains("Your Synchro speed is now §e×2.00§r"));
        assertTrue(run(p, "/synchro speed").get(0).startsWith("§6[SynchroMachine]§r Personal speed for §e" + name(p) + "§r is §e×2.00§r"));

        // The multiplier is bounded at 4.0.
        assertTrue(run(p, "/synchro speed 5").get(0).startsWith("Float must not be more than 4.0"));
        // Reset with no name targets the issuer and restores the baseline speed.
        run(p, "/synchro speed reset");
        assertEquals(1.0f, SynchroAttachments.getPersonalSpeed(p));
        assertEquals(normal, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
    }

    @Test
    void customLoreAddsListsRemovesAndReloadsRules() throws Exception {
        ServerPlayer p = TestHost.player();
        // The id includes the player name, so it cannot clash with another test's rule.
        String id = "cmdtest_" + name(p);
        try {
            // Species names are lowercased, the amplifier 1 is shown as level 2, and options left
            // off the line appear in the reply with their defaults.
            assertEquals(List.of("§6[SynchroMachine]§r Added lore rule §e" + id + "§r: pikachu + raichu → regeneration 2 §7(onhit, 60t, chance 0.5, none, two-way)"),
                    run(p, "/synchro customlore add regeneration 1 Pikachu raichu twoWay:true trigger:onhit chance:0.5 id:" + id));
            SynchroLoreConfig.Rule rule = SynchroLoreConfig.get().rules.stream().filter(r -> id.equals(r.id)).findFirst().orElseThrow();
            assertEquals("raichu", rule.nearSpecies);
            assertEquals(0.5f, rule.chance);
            // Adding a rule saves it to the lore file at once.
            assertTrue(Files.readString(Platform.getConfigFolder().resolve("synchro_custom_lore.json")).contains("\"id\": \"" + id + "\""));

            // A duplicate id is refused.
            assertEquals(List.of("A rule with id '" + id + "' already exists."), run(p, "/synchro customlore add speed 0 eevee id:" + id));
            assertEquals(List.of("Unknown status effect: notaneffect (use a vanilla name like regeneration, speed, strength)"),
                    run(p, "/synchro customlore add notaneffect 0 eevee"));
            // Bad option values and unknown options only produce warnings; the test checks just
            // those first two lines.
            List<String> lenient = run(p, "/synchro customlore add speed 0 eevee chance:abc bogus:1 id:" + id + "b");
            assertEquals(List.of("Bad value for chance: abc", "Ignoring unknown option: bogus"), lenient.subList(0, 2));

            assertTrue(run(p, "/synchro customlore list").get(0).contains("§e" + id + "§r: pikachu + raichu → regeneration 2 §7(onhit, 60t, two-way, none)§r"));
            int count = SynchroLoreConfig.get().rules.size();
            // The reload count must match the in-memory count from just before, and the rule must
            // survive, having been read back from the file.
            assertEquals(List.of("§6[SynchroMachine]§r Reloaded custom lore — §e" + count + "§r rule(s)."), run(p, "/synchro customlore reload"));
            assertTrue(SynchroLoreConfig.get().rules.stream().anyMatch(r -> id.equals(r.id)));

            assertEquals(List.of("§6[SynchroMachine]§r Removed lore rule §e" + id), run(p, "/synchro customlore remove " + id));
            // Removing the same id a second time is refused.
            assertEquals(List.of("No lore rule with id '" + id + "'."), run(p, "/synchro customlore remove " + id));
        } finally {
            // Removing both ids here cleans up even if an assertion failed partway through.
            SynchroLoreConfig.removeRule(id);
            SynchroLoreConfig.removeRule(id + "b");
        }
    }

    @Test
    void configQueriesAndSetsEachKindOfValue() throws Exception {
        ServerPlayer p = TestHost.player();
        SynchroConfig cfg = SynchroConfig.get();
        boolean water = cfg.movesPlaceWater;
        float damage = cfg.moveDamageMultiplier;
        int cooldown = cfg.megaCooldownSeconds;
        // The changed fields are restored and saved in finally, since the config object and file
        // are shared.
        try {
            assertEquals(List.of("§6[SynchroMachine]§r requireitem = §e" + cfg.requireItem), run(p, "/synchro config requireitem"));
            assertEquals(List.of("§6[SynchroMachine]§r movesplacewater set to §e" + !water + "§r"), run(p, "/synchro config movesplacewater " + !water));
            assertEquals(!water, cfg.movesPlaceWater);
            assertEquals(List.of("§6[SynchroMachine]§r movesplacewater = §e" + !water), run(p, "/synchro config movesplacewater"));
            run(p, "/synchro config movedamagemultiplier 1.5");
            assertEquals(1.5f, cfg.moveDamageMultiplier);
            // A cooldown of 0 is reported as disabled, both when set and when queried.
            assertEquals(List.of("§6[SynchroMachine]§r megacooldownseconds set to §e0§r §7(cooldown disabled — can re-activate Mega immediately)"),
                    run(p, "/synchro config megacooldownseconds 0"));
            assertEquals(List.of("§6[SynchroMachine]§r megacooldownseconds = §e0 (disabled)"), run(p, "/synchro config megacooldownseconds"));
            // The saved file uses the camelCase field names, not the lowercase command keys.
            String saved = Files.readString(Platform.getConfigFolder().resolve("cobblemon_synchro_machine.json"));
            assertTrue(saved.contains("\"movesPlaceWater\": " + !water) && saved.contains("\"moveDamageMultiplier\": 1.5")
                    && saved.contains("\"megaCooldownSeconds\": 0"), saved);

            // The parser rejects negatives, and the check after it shows the stored value stays at
            // 1.5.
            assertTrue(run(p, "/synchro config movedamagemultiplier -1").get(0).startsWith("Float must not be less than 0.0"));
            // An unknown key is a syntax error from the dispatcher.
            assertTrue(run(p, "/synchro config nosuchkey").get(0).startsWith("Incorrect argument for command"));
            assertEquals(1.5f, cfg.moveDamageMultiplier);
            // With no key, every setting is listed with padded names.
            String all = run(p, "/synchro config").get(0);
            assertTrue(all.contains("moveDamageMultiplier     = §e1.5§r") && all.contains("megaCooldownSeconds      = §e0 §7(disabled)§r"), all);
        } finally {
            cfg.movesPlaceWater = water;
            cfg.moveDamageMultiplier = damage;
            cfg.megaCooldownSeconds = cooldown;
            SynchroConfig.save();
        }
    }

    @Test
    void completionOffersSpeciesPropertiesAndTheirValues() {
        ServerPlayer p = TestHost.player();
        String morph = "/synchro morph " + name(p) + " ";
        // Species suggestions are capitalised, sorted and matched on a prefix.
        assertEquals(List.of("Pichu", "Pidgeot", "Pidgeotto", "Pidgey", "Pikachu"), complete(p, morph + "pi"));
        assertEquals(List.of("Charizard", "Charmander", "Charmeleon"), complete(p, "/synchro slot set 1 char"));
        // A property name is offered with its trailing "=".
        assertEquals(List.of("nature="), complete(p, morph + "pikachu level=5 na"));
        assertEquals(List.of("move_1=", "move_2=", "move_3=", "move_4="), complete(p, "/synchro edit mo"));
        assertEquals(List.of("timid"), complete(p, morph + "pikachu nature=ti"));
        // Numeric values complete by prefix, so "1" offers both 10 and 100.
        assertEquals(List.of("10", "100"), complete(p, "/synchro edit level=1"));
        assertEquals(List.of("false", "true"), complete(p, "/synchro slot edit 2 shiny="));
        assertEquals(List.of("female", "genderless", "male"), complete(p, "/synchro edit gender="));
        assertEquals(List.of("great_ball"), complete(p, "/synchro edit pokeball=gr"));
        assertTrue(complete(p, "/synchro edit move_2=thunder").contains("thunderbolt"));
    }

    @Test
    void aPlayerBelowPermissionLevelTwoIsRefused() {
        ServerPlayer p = TestHost.player();
        TestHost.morph(p, TestHost.pokemon("pikachu level=12"));
        // At level 0 the dispatcher hides /synchro, so it reports an unknown command and the morph
        // is untouched.
        p.setPermissionLevel(0);
        try {
            assertEquals(List.of("Unknown or incomplete command, see below for error at position 0: <--[HERE]"),
                    run(p, "/synchro unsync"));
            assertEquals("Pikachu", morphOf(p).getSpecies().getName());
            assertEquals(List.of(), complete(p, "/sync"));
        } finally {
            // Restoring level 4 brings the command back, which the completion check after finally
            // confirms.
            p.setPermissionLevel(4);
        }
        assertEquals(List.of("synchro"), complete(p, "/sync"));
    }
}
