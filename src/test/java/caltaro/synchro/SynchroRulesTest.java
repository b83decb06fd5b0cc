/*
 * Tests the rules the mod's features rest on: the type chart with STAB and its messages, which
 * moves a morph may be taught at which level, which evolutions are offered given level, friendship
 * and carried items, how the starter list is built and cleaned, and how lore rules are added,
 * matched and removed. Most checks call static helpers directly with Pokémon built from TestHost
 * property strings, and each config change is undone in a finally block.
 */
package caltaro.synchro;

import static caltaro.synchro.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import caltaro.synchro.network.SynchroEvolutionChecker;
import caltaro.synchro.network.SynchroEvolutionChecker.EvolutionOption;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import dev.architectury.platform.Platform;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: type chart, learnset, evolution availability, starter list, custom lore. */
class SynchroRulesTest {

    /**
     * Creates a new move instance by name from Cobblemon's move table.
     */
    private static Move move(String name) { return Moves.getByName(name).create(); }

    @Test
    void typeChartMultipliersStabAndMessages() {
        assertEquals(0f, SynchroTypeEffectiveness.effectiveness("electric", "ground"));
        assertEquals(2f, SynchroTypeEffectiveness.effectiveness("water", "fire"));
        assertEquals(0.5f, SynchroTypeEffectiveness.effectiveness("fire", "water"));
        assertEquals(0f, SynchroTypeEffectiveness.effectiveness("dragon", "fairy"));
        // Stellar against fire is neutral at 1.
        assertEquals(1f, SynchroTypeEffectiveness.effectiveness("stellar", "fire"));

        ServerPlayer charizard = player();
        morph(charizard, pokemon("charizard"));
        Pokemon pikachu = pokemon("pikachu");
        PokemonEntity gyarados = new PokemonEntity(charizard.level(), pokemon("gyarados"));
        // Thunderbolt on Gyarados gives 4, the product of doubled matchups against both of its
        // types.
        assertEquals(4f, SynchroTypeEffectiveness.multiplier(move("thunderbolt"), pikachu, gyarados));
        // A morphed player as target is typed by its morph.
        assertEquals(0f, SynchroTypeEffectiveness.multiplier(move("earthquake"), pikachu, charizard)); // fire/flying morph
        // Vanilla mobs get types too: water on a blaze doubles, on a zombie stays neutral, and an
        // unmorphed player is always neutral.
        assertEquals(2f, SynchroTypeEffectiveness.multiplier(move("watergun"), pikachu, EntityType.BLAZE.create(charizard.level())));
        assertEquals(1f, SynchroTypeEffectiveness.multiplier(move("watergun"), pikachu, EntityType.ZOMBIE.create(charizard.level())));
        assertEquals(1f, SynchroTypeEffectiveness.multiplier(move("watergun"), pikachu, player())); // unmorphed
        // STAB is 1.5 when the move shares a type with the attacker and 1 otherwise.
        assertEquals(1.5f, SynchroTypeEffectiveness.stab(move("thunderbolt"), pikachu));
        assertEquals(1f, SynchroTypeEffectiveness.stab(move("quickattack"), pikachu));
        // Turning type effectiveness off makes both multiplier and STAB neutral; the flag is set
        // back in finally.
        SynchroConfig.get().enableTypeEffectiveness = false;
        try {
            assertEquals(1f, SynchroTypeEffectiveness.multiplier(move("thunderbolt"), pikachu, gyarados));
            assertEquals(1f, SynchroTypeEffectiveness.stab(move("thunderbolt"), pikachu));
        } finally {
            SynchroConfig.get().enableTypeEffectiveness = true;
        }
        assertEquals("It doesn't affect Gyarados...", SynchroTypeEffectiveness.message(0f, gyarados).getString());
        assertEquals("It's super effective!", SynchroTypeEffectiveness.message(4f, gyarados).getString());
        assertEquals("It's not very effective...", SynchroTypeEffectiveness.message(0.25f, gyarados).getString());
        // A neutral multiplier of 1 has no message and gives null.
        assertNull(SynchroTypeEffectiveness.message(1f, gyarados));
    }

    @Test
    void learnsetLevelsAndTmLevelsByPower() {
        assertTrue(SynchroLearnset.isTeachable(pokemon("eevee level=20"), "swift"));   // level-up at 20
        assertTrue(SynchroLearnset.isTeachable(pokemon("eevee level=20"), "protect")); // status TM: 20
        assertFalse(SynchroLearnset.isTeachable(pokemon("eevee level=19"), "protect"));
        assertFalse(SynchroLearnset.isTeachable(pokemon("eevee level=29"), "dig"));    // TM power 80: 30
        assertTrue(SynchroLearnset.isTeachable(pokemon("eevee level=30"), "dig"));
        assertFalse(SynchroLearnset.isTeachable(pokemon("pikachu level=9"), "swift")); // TM power 60: 10
        assertTrue(SynchroLearnset.isTeachable(pokemon("pikachu level=10"), "swift"));
        assertTrue(SynchroLearnset.isTeachable(pokemon("pikachu level=1"), "rocksmash")); // TM power 40: 1
        // Bite is not teachable to pikachu at any level, so level alone never unlocks a move.
        assertFalse(SynchroLearnset.isTeachable(pokemon("pikachu level=100"), "bite"));
    }

    @Test
    void evolutionsOnOfferNeedTheirLevelFriendshipOrItem() {
        ServerPlayer p = player();
        // Eevee with no items, charmander below its level and onix without its item are offered
        // nothing.
        assertEquals(List.of(), SynchroEvolutionChecker.getAvailableEvolutions(p, pokemon("eevee")));
        assertEquals(List.of(), SynchroEvolutionChecker.getAvailableEvolutions(p, pokemon("charmander level=15")));
        assertEquals(List.of(), SynchroEvolutionChecker.getAvailableEvolutions(p, pokemon("onix")));
        // Machoke to Machamp is offered with no item needed and an empty item name.
        assertEquals(List.of(new EvolutionOption("machoke_machamp", "Machamp", false, "")),
                SynchroEvolutionChecker.getAvailableEvolutions(p, pokemon("machoke")));
        Pokemon pichu = pokemon("pichu");
        pichu.setFriendship(159);
        // Friendship 159 is one short of the 160 needed for pichu.
        assertEquals(List.of(), SynchroEvolutionChecker.getAvailableEvolutions(p, pichu));
        pichu.setFriendship(160);
        assertEquals(List.of(new EvolutionOption("pichu_pikachu", "Pikachu", false, "")), SynchroEvolutionChecker.getAvailableEvolutions(p, pichu));

        // An item in the main inventory and one in the offhand both count, and each option is
        // marked as needing its item.
        p.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("cobblemon:metal_coat"))));
        p.getInventory().offhand.set(0, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("cobblemon:thunder_stone"))));
        assertEquals(List.of(new EvolutionOption("onix_steelix", "Steelix", true, "Metal Coat")),
                SynchroEvolutionChecker.getAvailableEvolutions(p, pokemon("onix")));
        assertEquals(List.of(new EvolutionOption("eevee_jolteon", "Jolteon", true, "Thunder Stone")),
                SynchroEvolutionChecker.getAvailableEvolutions(p, pokemon("eevee")));

        CompoundTag team = SynchroAttachments.setSlot(new CompoundTag(), 1, pichu.saveToNBT(p.level().registryAccess(), new CompoundTag()));
        // With active at -1 no morph is chosen, so injectEvolutions adds no pending list; with
        // active on slot 1 the list's first compound names Pikachu.
        team.putInt("active", -1);
        SynchroEvolutionChecker.injectEvolutions(p, team);
        assertFalse(team.contains(SynchroEvolutionChecker.PENDING_EVOS_KEY));
        team.putInt("active", 1);
        SynchroEvolutionChecker.injectEvolutions(p, team);
        assertEquals("Pikachu", team.getList(SynchroEvolutionChecker.PENDING_EVOS_KEY, 10).getCompound(0).getString("resultName"));
    }

    @Test
    void starterListIsGeneratedFromFirstStagesAndCleanedOnLoad() throws Exception {
        host();
        Path file = Platform.getConfigFolder().resolve("cobblemon_synchro_machine_starters.json");
        String saved = Files.exists(file) ? Files.readString(file) : null;
        try {
            // With no file, load builds the list from first stages and writes it out.
            Files.deleteIfExists(file);
            SynchroStarterConfig.load();
            assertEquals(List.of("bulbasaur", "charmander", "ditto", "eevee", "gastly", "geodude", "lapras", "machop", "magikarp", "onix",
                    "pichu", "pidgey", "squirtle", "zorua"), SynchroStarterConfig.resolveStarterList());
            assertTrue(Files.readString(file).contains("\"zorua\""));

            // A bad name and a null are dropped on load and the file is written again without
            // them.
            Files.writeString(file, "{\"starters\": [\"eevee\", \"Bad Name!\", null, \"pikachu\"]}");
            SynchroStarterConfig.load();
            assertEquals(List.of("eevee", "pikachu"), SynchroStarterConfig.resolveStarterList());
            assertFalse(Files.readString(file).contains("Bad Name!"));

            // resolveSpecies trims and ignores case, and gives null for mew, a name with an inner
            // space, or null.
            assertEquals("Pikachu", SynchroStarterConfig.resolveSpecies(" Pikachu ").getName());
            assertNull(SynchroStarterConfig.resolveSpecies("mew"));
            assertNull(SynchroStarterConfig.resolveSpecies("pika chu"));
            assertNull(SynchroStarterConfig.resolveSpecies(null));
        } finally {
            if (saved == null) Files.deleteIfExists(file); else Files.writeString(file, saved);
            SynchroStarterConfig.load();
        }
    }

    private static SynchroLoreConfig.Rule rule(String id, String trigger, String near, String condition) {
        SynchroLoreConfig.Rule r = new SynchroLoreConfig.Rule();
        r.id = id; r.species = "Pikachu"; r.trigger = trigger; r.nearSpecies = near; r.twoWay = true; r.condition = condition;
        r.effect = "speed";
        return r;
    }

    @Test
    void loreRulesFireForTheirSpeciesConditionAndCompany() {
        ServerPlayer p = player(), friend = player();
        // Each player is placed far apart by its id, with the friend 30 blocks from p.
        p.moveTo(p.getId() * 100, 64, 0.5, 0, 0);
        friend.moveTo(p.getId() * 100 + 30, 64, 0.5, 0, 0);
        Pokemon pikachu = pokemon("pikachu");
        morph(p, pikachu);
        morph(friend, pokemon("eevee"));
        try {
            assertTrue(SynchroLoreConfig.addRule(rule("t4_low", "passive", "", "low_hp")));
            // Rule ids are compared ignoring case, so an id that differs only in case is rejected.
            assertFalse(SynchroLoreConfig.addRule(rule("T4_LOW", "passive", "", "none")));
            assertTrue(SynchroLoreConfig.addRule(rule("t4_pair", "passive", "eevee", "none")));
            assertTrue(SynchroLoreConfig.addRule(rule("t4_hit", "on_hit", "eevee", "none")));
            // None of the rules fire here: low_hp needs low health, the pair rule needs the eevee
            // closer, on_hit has no target, and an eevee morph is not Pikachu.
            SynchroLoreConfig.applyPassive(p, pikachu); // full health, the eevee 30 blocks away
            SynchroLoreConfig.applyOnHit(p, pikachu, null);
            SynchroLoreConfig.applyPassive(p, pokemon("eevee"));
            assertFalse(p.hasEffect(MobEffects.MOVEMENT_SPEED));
            p.setHealth(p.getMaxHealth() * 0.25f);
            // At a quarter of max health the low_hp rule gives p speed, while the friend 30 blocks
            // away gets nothing.
            SynchroLoreConfig.applyPassive(p, pikachu);
            assertTrue(p.hasEffect(MobEffects.MOVEMENT_SPEED));
            assertFalse(friend.hasEffect(MobEffects.MOVEMENT_SPEED));
            // At 20 blocks the pair rule fires, and twoWay gives the friend speed too.
            friend.moveTo(p.getId() * 100 + 20, 64, 0.5, 0, 0);
            SynchroLoreConfig.applyPassive(p, pikachu);
            assertTrue(friend.hasEffect(MobEffects.MOVEMENT_SPEED)); // two-way
            friend.removeAllEffects();
            // The on_hit rule applies to the friend once it is the target hit.
            SynchroLoreConfig.applyOnHit(p, pikachu, friend);
            assertTrue(friend.hasEffect(MobEffects.MOVEMENT_SPEED));
        } finally {
            // removeRule matches ids ignoring case and returns false once the rule is gone.
            assertTrue(SynchroLoreConfig.removeRule("T4_low"));
            SynchroLoreConfig.removeRule("t4_pair");
            SynchroLoreConfig.removeRule("t4_hit");
        }
        assertFalse(SynchroLoreConfig.removeRule("t4_low"));
        // resolveEffect turns a registry id into an effect and gives null for an unknown name.
        assertNotNull(SynchroLoreConfig.resolveEffect("minecraft:regeneration"));
        assertNull(SynchroLoreConfig.resolveEffect("nope"));
    }
}
