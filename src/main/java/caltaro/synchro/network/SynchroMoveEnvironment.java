/*
 * Carries out the world side of a move a player uses. apply reads the config once and lets the
 * move name pick a weather change. Then, for damaging moves only, it ray-casts from the player's
 * eyes to find a target block and hands that block to effect helpers chosen by the move's
 * elemental type. The helpers touch the block above the target, a 5×3×5 box of blocks centred on
 * it, or item entities in a box grown around it. They write through setBlockAndUpdate or entity
 * setters on the player's ServerLevel.
 */
package caltaro.synchro.network;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import caltaro.synchro.SynchroConfig;

/**
 * World effects of a morph-move, each switched by its own toggle in {@link SynchroConfig}:
 * water moves place water, fire moves place fire, ice moves place ice and snow, rock moves
 * place spikes, thunder moves call real lightning, grass moves grow plants, water and ice
 * moves quench lava, fire moves cook dropped items, fighting moves scatter dropped items,
 * and weather moves set the weather. Effects land on the block the player looks at.
 */
public final class SynchroMoveEnvironment {

    private SynchroMoveEnvironment() {}

    /**
     * Ray length in blocks. A block looked at from further away gives no target, so every block
     * and item effect is skipped.
     */
    private static final double REACH = 8.0;
    /**
     * Half-width of the effect areas. The block scans run x and z from -2 to +2 and y from -1 to
     * +1 around the target, 5·3·5 = 75 blocks. The item searches grow the target block's box by 2,
     * or by 3 for scattering, on every side.
     */
    private static final int RADIUS = 2;

    /** Raw drops a fire move cooks, and what they cook into. */
    private static final Map<Item, Item> COOKED = Map.of(
            Items.BEEF, Items.COOKED_BEEF,
            Items.PORKCHOP, Items.COOKED_PORKCHOP,
            Items.CHICKEN, Items.COOKED_CHICKEN,
            Items.MUTTON, Items.COOKED_MUTTON,
            Items.COD, Items.COOKED_COD,
            Items.SALMON, Items.COOKED_SALMON,
            Items.POTATO, Items.BAKED_POTATO);

    /**
     * Weather is handled before the status-category return so that status moves can still change
     * it; everything after that needs a damaging move and a block in reach. Name and type are
     * lowercased with Locale.ROOT so the string matches below do not change with the server's
     * locale.
     */
    public static void apply(ServerPlayer player, Pokemon pokemon, Move move) {
        SynchroConfig c = SynchroConfig.get();
        ServerLevel world = player.serverLevel();
        String name = move.getName().toLowerCase(Locale.ROOT);
        String type = move.getTemplate().getElementalType().getName().toLowerCase(Locale.ROOT);

        if (c.movesChangeWeather) changeWeather(world, name);
        if (move.getTemplate().getDamageCategory() == DamageCategories.INSTANCE.getSTATUS()) return;

        BlockPos target = targetBlock(player);
        if (target == null) return;
        switch (type) {
            case "water" -> {
                if (c.movesConvertLava) quenchLava(world, target);
                if (c.movesPlaceWater) placeOnTop(world, target, Blocks.WATER);
            }
            case "fire" -> {
                if (c.movesPlaceFire) placeOnTop(world, target, Blocks.FIRE);
                if (c.movesCookItems) cookItems(world, target);
            }
            case "ice" -> {
                if (c.movesConvertLava) quenchLava(world, target);
                if (c.movesPlaceIceSnow) freeze(world, target);
            }
            case "rock" -> {
                if (c.movesPlaceRockSpikes) placeOnTop(world, target, Blocks.POINTED_DRIPSTONE);
            }
            case "electric" -> {
                // Only electric moves whose lowercased name starts with thunder call lightning:
                // thunderbolt does, spark does not.
                if (c.movesSpawnLightning && name.startsWith("thunder")) strikeLightning(world, target);
            }
            case "grass" -> {
                if (c.movesGrowPlants) growPlants(world, target);
            }
            case "fighting" -> {
                if (c.movesScatterItems) scatterItems(world, target, player.position());
            }
            default -> { }
        }
    }

    // ── Target ─────────────────────────────────────────────────────────────────

    /** The block the player looks at within reach, or null when the move lands on no block. */
    private static BlockPos targetBlock(ServerPlayer player) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1f).scale(REACH));
        // Fluid.NONE lets the ray pass through water and lava, so looking into a lake targets the
        // block under it. COLLIDER also passes through blocks that have no collision shape.
        HitResult hit = player.serverLevel().clip(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return hit.getType() == HitResult.Type.BLOCK ? ((BlockHitResult) hit).getBlockPos() : null;
    }

    // ── Effects ────────────────────────────────────────────────────────────────

    private static void placeOnTop(ServerLevel world, BlockPos target, Block block) {
        BlockPos above = target.above();
        // Only an air block is filled, so an existing block, liquid or plant is never replaced.
        if (world.getBlockState(above).isAir()) world.setBlockAndUpdate(above, block.defaultBlockState());
    }

    private static void quenchLava(ServerLevel world, BlockPos target) {
        for (BlockPos pos : BlockPos.betweenClosed(target.offset(-RADIUS, -1, -RADIUS), target.offset(RADIUS, 1, RADIUS))) {
            // is(Blocks.LAVA) matches source and flowing lava alike, so both become obsidian.
            if (world.getBlockState(pos).is(Blocks.LAVA)) world.setBlockAndUpdate(pos, Blocks.OBSIDIAN.defaultBlockState());
        }
    }

    /** Water around the target turns to ice; snow settles on top of the target. */
    private static void freeze(ServerLevel world, BlockPos target) {
        for (BlockPos pos : BlockPos.betweenClosed(target.offset(-RADIUS, -1, -RADIUS), target.offset(RADIUS, 1, RADIUS))) {
            if (world.getBlockState(pos).is(Blocks.WATER)) world.setBlockAndUpdate(pos, Blocks.ICE.defaultBlockState());
        }
        placeOnTop(world, target, Blocks.SNOW);
    }

    private static void strikeLightning(ServerLevel world, BlockPos target) {
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(world);
        if (bolt == null) return;
        // The bolt stands on the bottom centre of the block above the target: target (10, 64, -3)
        // gives (10.5, 65.0, -2.5).
        bolt.moveTo(Vec3.atBottomCenterOf(target.above()));
        world.addFreshEntity(bolt);
    }

    private static void growPlants(ServerLevel world, BlockPos target) {
        for (BlockPos pos : BlockPos.betweenClosed(target.offset(-RADIUS, -1, -RADIUS), target.offset(RADIUS, 1, RADIUS))) {
            BlockState state = world.getBlockState(pos);
            // Blocks that are not bonemealable, or that refuse the bonemeal such as a fully grown
            // crop, are passed over. Each valid block gets one bonemeal per move.
            if (state.getBlock() instanceof BonemealableBlock plant && plant.isValidBonemealTarget(world, pos, state)) {
                plant.performBonemeal(world, world.getRandom(), pos, state);
            }
        }
    }

    private static void cookItems(ServerLevel world, BlockPos target) {
        for (ItemEntity drop : world.getEntitiesOfClass(ItemEntity.class, new AABB(target).inflate(RADIUS), e -> true)) {
            Item cooked = COOKED.get(drop.getItem().getItem());
            // The new stack carries only the cooked item and the old count, so 5 beef become 5
            // cooked beef; nothing else on the old stack is copied.
            if (cooked != null) drop.setItem(new net.minecraft.world.item.ItemStack(cooked, drop.getItem().getCount()));
        }
    }

    /** Drops around the target fly away from the player. */
    private static void scatterItems(ServerLevel world, BlockPos target, Vec3 from) {
        for (ItemEntity drop : world.getEntitiesOfClass(ItemEntity.class, new AABB(target).inflate(RADIUS + 1), e -> true)) {
            // normalize works in 3D but only x and z are used, so height shortens the push. An
            // offset of (3, 4, 0) from the player normalizes to (0.6, 0.8, 0) and gives a velocity
            // of (0.36, 0.4, 0). A drop at the player's exact position gets the zero vector and
            // only rises.
            Vec3 away = drop.position().subtract(from).normalize();
            drop.setDeltaMovement(away.x * 0.6, 0.4, away.z * 0.6);
        }
    }

    private static void changeWeather(ServerLevel world, String moveName) {
        switch (moveName) {
            // The arguments are clear time, rain time, raining and thundering. Sunny day sets 6000
            // ticks of clear sky, five minutes at 20 ticks a second. The three rain-type names set
            // 6000 ticks of rain without thunder. Any other name leaves the weather alone.
            case "sunnyday" -> world.setWeatherParameters(6000, 0, false, false);
            case "raindance", "hail", "snowscape" -> world.setWeatherParameters(0, 6000, true, false);
            default -> { }
        }
    }
}
