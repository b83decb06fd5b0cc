/*
 * Checks every world effect a move can have against its own SynchroConfig toggle. Each Effect
 * pairs a toggle with a morph whose first move causes it, a setup step at the player's feet, and a
 * check of whether the effect appeared. For each effect the loop casts once with the toggle off
 * and once with it on, at two different spots, and collects every mismatch so a single assertion
 * reports all of them. The toggle is set back to true in a finally block, so a failing cast cannot
 * leave the shared config changed for later tests.
 */
package caltaro.synchro.network;

import static org.junit.jupiter.api.Assertions.*;

import caltaro.synchro.SynchroConfig;
import caltaro.synchro.TestHost;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The world effects of moves (SynchroMoveEnvironment), each shown off with its own toggle off and then on. */
class SynchroMoveEnvironmentTest {

    /** One toggle: the morph and its move, what the spot needs first, and whether the effect happened at the player's feet. */
    private record Effect(String toggle, String morph, Consumer<Boolean> set, Consumer<BlockPos> prepare, BiPredicate<ServerLevel, BlockPos> seen) {}

    /**
     * Returns the shared config singleton, so the setters in the Effect list change the global
     * config that the handler reads.
     */
    private static SynchroConfig c() { return SynchroConfig.get(); }

    private static ServerLevel level() { return TestHost.host().server.overworld(); }

    /**
     * Builds a check that the block at the given offset from the feet is the given block; dz is
     * always 0 because every spot the test prepares lies along x.
     */
    private static BiPredicate<ServerLevel, BlockPos> at(int dx, int dy, Block block) {
        return (level, feet) -> level.getBlockState(feet.offset(dx, dy, 0)).is(block);
    }

    /**
     * Drops the stack centred on the feet block, so the cooking and scattering moves have an item
     * to act on.
     */
    private static void dropAt(BlockPos feet, ItemStack stack) {
        level().addFreshEntity(new ItemEntity(level(), feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, stack));
    }

    /**
     * Finds every item entity within 3 blocks of the feet block; the checks read only the first
     * one, which relies on it being the item dropped at that spot.
     */
    private static List<ItemEntity> drops(ServerLevel level, BlockPos feet) {
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(feet).inflate(3), e -> true);
    }

    @Test
    void eachMoveWorldEffectHappensOnlyWhileItsToggleIsOn() {
        List<Effect> effects = List.of(
                new Effect("movesPlaceWater", "squirtle level=20 move_1=watergun", v -> c().movesPlaceWater = v, f -> {}, at(0, 0, Blocks.WATER)),
                new Effect("movesConvertLava", "squirtle level=20 move_1=watergun", v -> c().movesConvertLava = v,
                        f -> level().setBlockAndUpdate(f.offset(1, -1, 0), Blocks.LAVA.defaultBlockState()), at(1, -1, Blocks.OBSIDIAN)),
                new Effect("movesPlaceFire", "charmander level=20 move_1=ember", v -> c().movesPlaceFire = v, f -> {}, at(0, 0, Blocks.FIRE)),
                new Effect("movesCookItems", "charmander level=20 move_1=ember", v -> c().movesCookItems = v,
                        f -> dropAt(f, new ItemStack(Items.BEEF, 3)), (l, f) -> drops(l, f).get(0).getItem().is(Items.COOKED_BEEF)),
                new Effect("movesPlaceIceSnow", "pikachu level=20 move_1=icebeam", v -> c().movesPlaceIceSnow = v,
                        f -> level().setBlockAndUpdate(f.offset(1, -1, 0), Blocks.WATER.defaultBlockState()),
                        (l, f) -> at(1, -1, Blocks.ICE).test(l, f) && at(0, 0, Blocks.SNOW).test(l, f)),
                new Effect("movesPlaceRockSpikes", "geodude level=20 move_1=rockthrow", v -> c().movesPlaceRockSpikes = v, f -> {}, at(0, 0, Blocks.POINTED_DRIPSTONE)),
                new Effect("movesSpawnLightning", "pikachu level=20 move_1=thundershock", v -> c().movesSpawnLightning = v, f -> {}, at(0, 0, Blocks.FIRE)),
                new Effect("movesGrowPlants", "bulbasaur level=20 move_1=vinewhip", v -> c().movesGrowPlants = v, f -> {},
                        (l, f) -> java.util.stream.StreamSupport.stream(BlockPos.betweenClosed(f.offset(-4, 0, -4), f.offset(4, 0, 4)).spliterator(), false)
                                .anyMatch(p -> !l.getBlockState(p).isAir())),
                new Effect("movesScatterItems", "machamp level=20 move_1=crosschop", v -> c().movesScatterItems = v,
                        f -> dropAt(f.offset(1, 0, 0), new ItemStack(Items.BEEF)), (l, f) -> drops(l, f).get(0).getY() > f.getY() + 0.2),
                new Effect("movesChangeWeather", "squirtle level=20 move_1=raindance", v -> c().movesChangeWeather = v, f -> {}, (l, f) -> l.isRaining()));

        // Collects failures as text rather than asserting inside the loop, so one broken toggle
        // does not hide the others.
        List<String> wrong = new ArrayList<>();
        ServerLevel level = level();
        for (Effect e : effects) {
            // Each effect gets its own new player, so a cooldown or morph left over from one
            // effect cannot affect the next.
            ServerPlayer p = TestHost.player();
            TestHost.morph(p, TestHost.pokemon(e.morph()));
            for (boolean on : new boolean[] {false, true}) {
                // The x position is the entity id times 100, plus 20 when the toggle is on, so
                // each cast lands on untouched ground; for example id 3 casts at x 300.5 with the
                // toggle off and 320.5 with it on. The pitch of 90 aims the move at the feet.
                p.moveTo(p.getId() * 100 + (on ? 20.5 : 0.5), 64, 0.5, 0, 90); // looking straight down
                BlockPos feet = p.blockPosition();
                // Clears the weather before each cast (6000 ticks of clear sky, no rain or
                // thunder), so the rain check sees only what this cast did.
                level.setWeatherParameters(6000, 0, false, false);
                // Setup runs before the toggle is set and before the 100 wait ticks, so the lava
                // or water source is already there when the move lands.
                e.prepare().accept(feet);
                e.set().accept(on);
                try {
                    // The 100 ticks let any earlier move's cooldown run out, so the cast is not
                    // refused.
                    TestHost.tick(100);
                    TestHost.send(p, new SynchroUseMovePayload(0));
                } finally {
                    e.set().accept(true);
                }
                // An effect must show up exactly when the toggle is on: seen while off or missing
                // while on are both recorded as failures.
                if (e.seen().test(level, feet) != on) wrong.add(e.toggle() + (on ? " on: no effect" : " off: effect anyway"));
            }
        }
        // Leaves the overworld with clear weather, since the rain dance case may have started
        // rain.
        level.setWeatherParameters(6000, 0, false, false);
        assertEquals(List.of(), wrong);
    }
}
