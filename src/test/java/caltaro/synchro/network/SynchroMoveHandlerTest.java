/*
 * Tests the handler for the use_move payload, grouped by branch: direct hits and cooldown, empty
 * slots and empty PP, multi-hit moves and dashes, two-turn moves and teleport, explosions and
 * block breaking, status moves, area moves and projectiles, the damage formula, spikes, and freeze
 * auras. Most tests cast with cast(), which first waits 100 ticks so no cooldown is still running.
 * They then read the effect through the chat log, target health, the re-decoded morph NBT, the
 * payload ids sent to the client, or lines drained from Recorder. Cows spawned with cow() stand
 * along +z from the player, the way a zero yaw faces, and each target is discarded before the next
 * part of the test so it cannot take a stray hit.
 */
package caltaro.synchro.network;

import static caltaro.synchro.TestHost.chat;
import static caltaro.synchro.TestHost.payloadsTo;
import static org.junit.jupiter.api.Assertions.*;

import caltaro.synchro.SynchroAttachments;
import caltaro.synchro.SynchroConfig;
import caltaro.synchro.TestHost;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.List;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Recorder;

/** Job 9: moves used through the use_move payload, one test per group of branches. */
class SynchroMoveHandlerTest {

    /**
     * Spawns a cow at the player's height, shifted only along z by ahead; a negative value puts it
     * behind the player.
     */
    private static Mob cow(ServerPlayer p, double ahead) {
        Mob cow = EntityType.COW.create(p.level());
        cow.moveTo(p.getX(), p.getY(), p.getZ() + ahead, 0, 0);
        p.level().addFreshEntity(cow);
        return cow;
    }

    /**
     * Decodes the morph from the player's stored NBT each call, so PP and stats are read after the
     * handler has written them.
     */
    private static Pokemon morph(ServerPlayer p) {
        return Pokemon.Companion.loadFromNBT(p.level().registryAccess(), SynchroAttachments.getMorphData(p));
    }

    /**
     * Reads the stored current PP of one move slot.
     */
    private static int pp(ServerPlayer p, int slot) { return morph(p).getMoveSet().get(slot).getCurrentPp(); }

    /** Waits out any cooldown, then the client sends the move key. */
    private static void cast(ServerPlayer p, int slot) {
        TestHost.tick(100);
        TestHost.send(p, new SynchroUseMovePayload(slot));
    }

    /**
     * Returns the newest chat line; this throws if the player has no chat yet.
     */
    private static String last(ServerPlayer p) {
        List<String> lines = chat(p);
        return lines.get(lines.size() - 1);
    }

    /** Health the target loses to the move, a critical hit's x1.5 taken back out when its sound plays. */
    private static double damage(ServerPlayer p, int slot, LivingEntity target) {
        // Recorder is drained before sending, so the crit check below sees only sounds from this
        // cast.
        float before = target.getHealth();
        TestHost.tick(100);
        Recorder.drain();
        TestHost.send(p, new SynchroUseMovePayload(slot));
        boolean crit = Recorder.drain().stream().anyMatch(l -> l.startsWith("sound minecraft:entity.player.attack.crit "));
        // Dividing out the crit multiplier makes the result match the plain damage formula,
        // whether or not the random crit happened.
        return (before - target.getHealth()) / (crit ? 1.5 : 1.0);
    }

    @Test
    void aDirectMoveSpendsPpHurtsTheTargetAheadAndCoolsDownByTheSpeedStat() {
        ServerPlayer p = TestHost.morphed("pikachu level=20 move_1=tackle");
        Mob cow = cow(p, 2.5);
        // The first call takes in the payload ids sent so far, so the later containsAll looks only
        // at payloads caused by this cast.
        payloadsTo(p);
        TestHost.send(p, new SynchroUseMovePayload(0));
        // Tackle starts at 35 PP, so one cast leaves 34.
        assertEquals(34, pp(p, 0));
        assertTrue(chat(p).contains("Tackle!"));
        assertTrue(cow.getHealth() < cow.getMaxHealth());
        assertTrue(payloadsTo(p).containsAll(List.of("cobblemon_synchro_machine:sync_morph",
                "cobblemon_synchro_machine:play_move_anim", "cobblemon_synchro_machine:move_particles")));

        // The cooldown in ticks is 20 times the square root of 75 over the morph's Speed, rounded;
        // a Speed of 75 would give 20 ticks, and the retry below would then read (20 - 2) / 20 =
        // 0.9s.
        long cooldown = Math.round(20 * Math.sqrt(75.0 / morph(p).getStat(Stats.SPEED)));
        TestHost.send(p, new SynchroUseMovePayload(0));
        // The assertions imply that each send uses up two ticks: the immediate retry already sees
        // two ticks fewer than the full cooldown.
        assertEquals(String.format("Move cooling down... (%.1fs)", (cooldown - 2) / 20.0), last(p));
        // A refused cast spends no PP.
        assertEquals(34, pp(p, 0));
        // Waits four ticks short of the remaining cooldown, so the next send reaches it with two
        // ticks left, which is 0.1s.
        TestHost.tick((int) cooldown - 6);
        TestHost.send(p, new SynchroUseMovePayload(0)); // two ticks short of the cooldown
        assertEquals("Move cooling down... (0.1s)", last(p));
        TestHost.send(p, new SynchroUseMovePayload(0));
        // The last send is accepted and spends the next PP.
        assertEquals(33, pp(p, 0));
    }

    @Test
    void anEmptySlotOrAnEmptyMoveDoesNothing() {
        ServerPlayer p = TestHost.morphed("pikachu level=20 move_1=tackle move_2=growl");
        Pokemon mon = morph(p);
        // Slot 0 gets 0 PP and slot 2 is cleared before storing, which sets up both the empty-move
        // and the no-PP branches.
        mon.getMoveSet().get(0).setCurrentPp(0);
        mon.getMoveSet().setMove(2, null);
        // Keeps the stored NBT so the MoveSet tag can be compared after the ignored casts.
        CompoundTag drained = TestHost.morph(p, mon);
        int lines = chat(p).size();
        cast(p, 2);
        // Slot 4 lies past the last index of a four-move set, and like the empty slot 2 it must
        // add no chat and change no stored data.
        cast(p, 4);
        assertEquals(lines, chat(p).size());
        assertEquals(drained.get("MoveSet"), SynchroAttachments.getMorphData(p).get("MoveSet"));
        cast(p, 0);
        assertEquals("tackle has no PP left!", last(p)); // the move's id, as Move.getName() gives it
        assertEquals(0, pp(p, 0));
    }

    @Test
    void multiHitHitsSeveralTimesAndADashCarriesThePlayerIntoItsTarget() {
        ServerPlayer p = TestHost.morphed("machamp level=50 ability=noguard move_1=furyswipes move_2=quickattack move_3=doublekick move_4=shadowsneak");
        Mob near = cow(p, 2);
        cast(p, 0);
        String hits = chat(p).stream().filter(l -> l.startsWith("Hit ")).findFirst().orElseThrow();
        // Fury Swipes must report between 2 and 5 hits.
        assertTrue(hits.matches("Hit [2-5] times!"), hits);
        assertTrue(near.getHealth() < near.getMaxHealth());

        near.discard();
        Mob twice = cow(p, 2);                       // both kicks of the same tick land in full
        // The expected damage of one kick is power 30 over 50, times Attack over 100, times 1.5
        // for STAB, times the config multiplier; both kicks must land in full, within 1e-3.
        double kick = 30 / 50.0 * morph(p).getStat(Stats.ATTACK) / 100.0 * 1.5 * SynchroConfig.get().moveDamageMultiplier;
        cast(p, 2);
        assertTrue(twice.getMaxHealth() - twice.getHealth() >= 2 * kick - 1e-3, "lost " + (twice.getMaxHealth() - twice.getHealth()));

        twice.discard();
        // The cow is 7 blocks away, too far for an ordinary hit, so a Quick Attack that reaches it
        // shows that the dash carried the player forward.
        Mob far = cow(p, 7);
        cast(p, 1);
        TestHost.tick(40);
        assertTrue(p.getZ() > 3, "dashed forward to z " + p.getZ());
        assertTrue(chat(p).contains("Hit Cow!"));
        assertTrue(far.getHealth() < far.getMaxHealth());
        // Invulnerability given during the dash must be gone once the dash ends.
        assertFalse(p.isInvulnerable());

        far.discard();
        cast(p, 3);                                  // Shadow Sneak: a 60-tick dash
        TestHost.tick(25);
        // Recasting while the first dash is still running must still be accepted and announced,
        // which gives two "Shadow Sneak!" lines.
        TestHost.send(p, new SynchroUseMovePayload(3)); // a second one while the first still runs
        assertEquals(2, chat(p).stream().filter("Shadow Sneak!"::equals).count());
        TestHost.tick(100);
        assertFalse(p.isInvulnerable());

        cast(p, 3);
        // Relogging mid-dash must give back a player with neither invulnerability nor no-gravity
        // left over from the dash.
        ServerPlayer back = TestHost.relog(p);       // leaves mid-dash
        assertFalse(back.isInvulnerable());
        assertFalse(back.isNoGravity());
    }

    @Test
    void twoTurnMovesStrikeAfterTheChargeAndTeleportMovesThePlayerAlongItsLook() {
        ServerPlayer p = TestHost.morphed("charizard level=40 move_1=fly move_2=teleport");
        Mob cow = cow(p, 3);
        cast(p, 0);
        assertEquals("Sprang up high!", last(p));
        // Fly's charge leaves the player invulnerable until the strike 30 ticks later, which
        // removes it.
        assertTrue(p.isInvulnerable());
        TestHost.tick(30);
        assertEquals("Struck from the sky!", last(p));
        assertFalse(p.isInvulnerable());
        assertTrue(cow.getHealth() < cow.getMaxHealth());

        cow.discard();
        cast(p, 1);
        assertEquals("Teleported!", last(p));
        // Teleport is checked only by where the player ends up on z, within one block of 64.5.
        assertEquals(64.5, p.getZ(), 1.0);

        cast(p, 0);
        assertTrue(p.isInvulnerable());
        // A player who leaves during the charge must come back without the invulnerability.
        assertFalse(TestHost.relog(p).isInvulnerable()); // left while charging
    }

    @Test
    void explosionAndBlockBreakingMovesChangeTheWorldOnlyWhileTheirTogglesAreOn() {
        ServerPlayer p = TestHost.morphed("golem level=50 move_1=selfdestruct move_2=ironhead");
        Mob cow = cow(p, 2);
        cast(p, 0);
        assertEquals("BOOM!", last(p));
        assertTrue(cow.getHealth() < cow.getMaxHealth());
        // Selfdestruct hurts the cow but leaves the user at full health.
        assertEquals(p.getMaxHealth(), p.getHealth());

        // Moves 20 blocks along x to unbroken ground, looking straight down so Iron Head hits the
        // block under the feet.
        p.moveTo(p.getX() + 20, 64, 0.5, 0, 90); // looking straight down
        BlockPos ground = p.blockPosition().below();
        // The toggle is set back to true in finally, so a failed cast cannot leave block breaking
        // off for other tests.
        SynchroConfig.get().enableBlockBreakingMoves = false;
        try {
            cast(p, 1);
        } finally {
            SynchroConfig.get().enableBlockBreakingMoves = true;
        }
        assertFalse(p.level().getBlockState(ground).isAir());
        cast(p, 1);
        assertTrue(p.level().getBlockState(ground).isAir());
    }

    @Test
    void statusMovesRaiseStatsOrDoNothingVisibly() {
        ServerPlayer p = TestHost.morphed("magikarp level=30 move_1=splash move_2=agility move_3=harden");
        cast(p, 0);
        assertEquals("But nothing happened...", last(p));
        cast(p, 1);
        assertEquals("Movement speed increased!", last(p));
        assertTrue(p.hasEffect(MobEffects.MOVEMENT_SPEED));
        cast(p, 2);
        assertEquals("Defense rose!", last(p));
        assertTrue(p.hasEffect(MobEffects.DAMAGE_RESISTANCE));

        ServerPlayer q = TestHost.morphed("machop level=30 move_1=swordsdance");
        cast(q, 0);
        assertEquals("Attack power rose!", last(q));
        // Swords Dance stores an attack multiplier of 2.25 in the player's stat boosts, which the
        // damage test uses later.
        assertEquals(2.25f, SynchroAttachments.getStatBoosts(q).getFloat("attackMult"), 1e-4);

        ServerPlayer r = TestHost.morphed("onix level=30 move_1=sandstorm"); // its zone's sand blows with the wind
        cast(r, 0);
        // Drains the cast's own output first, so the one tick that follows shows only the
        // sandstorm zone's particles.
        Recorder.drain();
        TestHost.tick(1);
        List<String> sand = Recorder.drain().stream().filter(l -> l.matches("particle minecraft:block minecraft:(sand|gravel) .*")).toList();
        // The sand or gravel particles must include some with a motion value and none emitted one
        // at a time.
        assertTrue(sand.stream().anyMatch(l -> l.contains(" moving ")) && sand.stream().noneMatch(l -> l.contains(" count=1 ")), sand.toString());
    }

    @Test
    void areaMovesHitAllAroundAndSpecialMovesFlyAsProjectilesOrHitDirectlyWithoutThem() {
        ServerPlayer p = TestHost.morphed("golem level=50 move_1=earthquake");
        // One cow ahead and one behind, both 3 blocks away, show that Earthquake hits all around
        // the player and not only ahead.
        Mob ahead = cow(p, 3), behind = cow(p, -3);
        cast(p, 0);
        assertTrue(ahead.getHealth() < ahead.getMaxHealth() && behind.getHealth() < behind.getMaxHealth());

        ServerPlayer q = TestHost.morphed("gengar level=50 move_1=psychic");
        Mob target = cow(q, 12);
        cast(q, 0);
        float before = target.getHealth();
        TestHost.tick(10);
        // With projectiles on, the target 12 blocks away loses health only while the projectile
        // flies during the next 10 ticks.
        assertTrue(target.getHealth() < before, "the projectile flies on to the target");

        target.discard();
        Mob other = cow(q, 12);
        SynchroConfig.get().enableMoveProjectiles = false;
        try {
            cast(q, 0);
        } finally {
            SynchroConfig.get().enableMoveProjectiles = true;
        }
        // With projectiles off, the same cast has to hurt the target directly, with no extra
        // ticks.
        assertTrue(other.getHealth() < other.getMaxHealth());

        other.discard();
        Mob walled = cow(q, 1.5);                    // one tick's flight reaches it and the wall behind it
        // Builds a three-block stone column 2 blocks ahead, just behind the cow at 1.5, so the
        // projectile must register the cow before the wall stops it.
        for (int y = 0; y < 3; y++) q.level().setBlockAndUpdate(q.blockPosition().offset(0, y, 2), Blocks.STONE.defaultBlockState());
        cast(q, 0);
        TestHost.tick(5);
        assertTrue(walled.getHealth() < walled.getMaxHealth());
    }

    @Test
    void damageScalesPowerAndAttackByStabStatBoostConfigMultiplierAndTypeMatchup() {
        ServerPlayer p = TestHost.morphed("golem level=70 move_1=tackle move_2=rockthrow move_3=swordsdance");
        // Attack is divided by 100 here to match the damage formula, and the config multiplier is
        // read live because it can be configured.
        double atk = morph(p).getStat(Stats.ATTACK) / 100.0, config = SynchroConfig.get().moveDamageMultiplier;
        Mob cow = cow(p, 2.5);
        // Tackle: power 40 over 50, times Attack, times the config multiplier; no STAB for Golem
        // and neutral against a cow.
        assertEquals(40 / 50.0 * atk * config, damage(p, 0, cow), 1e-3); // Normal move: no STAB, cow neutral
        cow.discard();

        cast(p, 2); // Swords Dance: attackMult 2.25
        PokemonEntity charizard = TestHost.wild(p, "charizard level=100", 2.5);
        // Rock Throw: power 50 over 50, times Attack, times the 2.25 from Swords Dance, times 1.5
        // STAB, times the config multiplier, times 2 for Fire and 2 for Flying, so four times
        // effective.
        assertEquals(50 / 50.0 * atk * 2.25 * 1.5 * config * 2 * 2, damage(p, 1, charizard), 1e-3); // Rock STAB on Fire/Flying
        assertTrue(chat(p).contains("It's super effective!"));
        charizard.discard();

        PokemonEntity gengar = TestHost.wild(p, "gengar level=50", 2.5);
        // Tackle is a Normal move, so it must do exactly zero to the Ghost type Gengar.
        assertEquals(0.0, damage(p, 0, gengar));
        assertEquals("It doesn't affect Gengar...", last(p));
    }

    @Test
    void spikesHurtAFoeThatWalksIntoThemButNeverTheirOwner() {
        ServerPlayer p = TestHost.morphed("golem level=50 move_1=spikes");
        Mob skeleton = EntityType.SKELETON.create(p.level());
        skeleton.moveTo(p.getX(), p.getY(), p.getZ() + 12, 0, 0);
        p.level().addFreshEntity(skeleton);
        cast(p, 0);
        assertEquals("Spikes were scattered on the ground!", last(p));
        TestHost.tick(40);
        // A skeleton 12 blocks off, outside the spikes, is unhurt after 40 ticks.
        assertEquals(skeleton.getMaxHealth(), skeleton.getHealth());

        skeleton.moveTo(p.getX() + 1, p.getY(), p.getZ() + 4, 0, 0);
        TestHost.tick(20);
        // Moved into the spikes, the skeleton loses exactly 3 health within 20 ticks.
        assertEquals(skeleton.getMaxHealth() - 3, skeleton.getHealth());
        assertEquals(p.getMaxHealth(), p.getHealth()); // the owner stands in the footprint too
    }

    @Test
    void aFreezingHitLeavesAFrostAuraOnItsTarget() {
        ServerPlayer p = TestHost.morphed("lapras level=10 move_1=icebeam");
        Mob cow = cow(p, 2.5);
        // Freezing is random, so the loop casts up to 200 times, each time with the morph reset to
        // full PP and the cow healed and put back in place, until the cow has Slowness.
        for (int i = 0; i < 200 && !cow.hasEffect(MobEffects.MOVEMENT_SLOWDOWN); i++) { // the freeze is a 10% roll
            TestHost.morph(p, TestHost.pokemon("lapras level=10 move_1=icebeam")); // full PP again
            cow.setHealth(cow.getMaxHealth());
            cow.moveTo(p.getX(), p.getY(), p.getZ() + 2.5, 0, 0);
            cast(p, 0);
            TestHost.tick(5);
        }
        Recorder.drain();
        // After the freeze, within 8 ticks snowflake particles with count 4 must appear at the
        // cow's x, written to two decimals; Locale.ROOT keeps the decimal point a dot.
        TestHost.tick(8);
        assertTrue(Recorder.drain().stream().anyMatch(l -> l.startsWith("particle minecraft:snowflake ")
                && l.contains(String.format(Locale.ROOT, " %.2f ", cow.getX())) && l.contains(" count=4 ")), "frost aura");
    }
}
