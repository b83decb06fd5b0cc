// Stand-in for Minecraft's Blocks (not Mojang's code): the game's blocks the host's flat world and the mod use, with real hardness.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block.Kind;
import net.minecraft.world.level.block.state.BlockState;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = register("air", new Block(Kind.AIR, 0f));
    public static final Block STONE = register("stone", new Block(Kind.SOLID, 1.5f));
    public static final Block GRASS_BLOCK = register("grass_block", new GrassBlock());
    public static final Block DIRT = register("dirt", new Block(Kind.SOLID, 0.5f));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Kind.SOLID, 2f));
    public static final Block BEDROCK = register("bedrock", new Block(Kind.SOLID, -1f));
    public static final Block SAND = register("sand", new Block(Kind.SOLID, 0.5f));
    public static final Block GRAVEL = register("gravel", new Block(Kind.SOLID, 0.6f));
    public static final Block IRON_BLOCK = register("iron_block", new Block(Kind.SOLID, 5f));
    public static final Block OBSIDIAN = register("obsidian", new Block(Kind.SOLID, 50f));
    public static final Block NETHERRACK = register("netherrack", new Block(Kind.SOLID, 0.4f));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Kind.SOLID, 0.5f));
    public static final Block OAK_LOG = register("oak_log", new Block(Kind.SOLID, 2f));
    public static final Block ICE = register("ice", new Block(Kind.SOLID, 0.5f));
    public static final Block PACKED_ICE = register("packed_ice", new Block(Kind.SOLID, 0.5f));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(Kind.SOLID, 0.2f));
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", new Block(Kind.SOLID, 1.5f));
    public static final Block SNOW = register("snow", new Block(Kind.PLANT, 0.1f));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(Kind.PLANT, 0.25f));
    public static final Block SHORT_GRASS = register("short_grass", new Block(Kind.PLANT, 0f));
    public static final Block DANDELION = register("dandelion", new Block(Kind.PLANT, 0f));
    public static final Block POPPY = register("poppy", new Block(Kind.PLANT, 0f));
    public static final Block FIRE = register("fire", new Block(Kind.PLANT, 0f));
    public static final Block WATER = register("water", new Block(Kind.LIQUID, 100f));
    public static final Block LAVA = register("lava", new Block(Kind.LIQUID, 100f));

    private static Block register(String path, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(path), block);
    }

    static {
        // Drops here are fixed per block, whereas the game takes them from loot tables that depend
        // on the tool: stone broken by hand drops nothing there, and short grass sometimes drops
        // wheat seeds.
        STONE.dropsAs(COBBLESTONE);
        GRASS_BLOCK.dropsAs(DIRT);
        for (Block b : new Block[] {ICE, PACKED_ICE, SNOW, POWDER_SNOW, SHORT_GRASS, FIRE}) b.dropsAs(AIR);
    }

    /** Forces the registrations above (called by BuiltInRegistries). */
    public static void bootstrap() {}

    /** Grass: bone meal sprouts short grass and now and then a flower on open grass around it. */
    static final class GrassBlock extends Block implements BonemealableBlock {
        GrassBlock() { super(Kind.SOLID, 0.6f); }

        @Override public boolean isValidBonemealTarget(Level level, BlockPos pos, BlockState state) {
            return level.getBlockState(pos.above()).isAir();
        }

        /**
         * The game tries along random walks that can change height and picks flowers from the
         * biome. Here 16 tries stay level in the 5x5 square: 1 in 8 poppy, 1 in 8 dandelion, else
         * short grass.
         */
        @Override public void performBonemeal(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
            for (int i = 0; i < 16; i++) {
                BlockPos ground = pos.offset(random.nextInt(5) - 2, 0, random.nextInt(5) - 2);
                if (!level.getBlockState(ground).is(GRASS_BLOCK) || !level.getBlockState(ground.above()).isAir()) continue;
                int roll = random.nextInt(8);
                Block plant = roll == 0 ? POPPY : roll == 1 ? DANDELION : SHORT_GRASS;
                level.setBlockAndUpdate(ground.above(), plant.defaultBlockState());
            }
        }
    }
}
