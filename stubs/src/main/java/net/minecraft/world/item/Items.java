// Stand-in for Minecraft's Items (not Mojang's code): the game's items the host offers (real food values), registered as minecraft:<name>.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * A small set of the game's items, each registered into the item registry as a plain Item when the
 * class loads, with block items under their block's id.
 */
public final class Items {
    private Items() {}

    public static final Item AIR = register("air", new Item.Properties());
    public static final Item APPLE = register("apple", new Item.Properties().food(FoodProperties.of(4, 0.3f)));
    /**
     * Cake and carved pumpkin are plain Items here, while in the game they are block items that
     * place their blocks.
     */
    public static final Item CARVED_PUMPKIN = register("carved_pumpkin", new Item.Properties());
    public static final Item BREAD = register("bread", new Item.Properties().food(FoodProperties.of(5, 0.6f)));
    public static final Item COOKIE = register("cookie", new Item.Properties().food(FoodProperties.of(2, 0.1f)));
    public static final Item MELON_SLICE = register("melon_slice", new Item.Properties().food(FoodProperties.of(2, 0.3f)));
    /**
     * Carrot, potato, sweet berries and glow berries are only foods here, while in the game they
     * are also block items that plant their crops.
     */
    public static final Item CARROT = register("carrot", new Item.Properties().food(FoodProperties.of(3, 0.6f)));
    public static final Item POTATO = register("potato", new Item.Properties().food(FoodProperties.of(1, 0.3f)));
    public static final Item BAKED_POTATO = register("baked_potato", new Item.Properties().food(FoodProperties.of(5, 0.6f)));
    public static final Item POISONOUS_POTATO = register("poisonous_potato", new Item.Properties().food(FoodProperties.of(2, 0.3f)));
    public static final Item BEETROOT = register("beetroot", new Item.Properties().food(FoodProperties.of(1, 0.6f)));
    public static final Item SWEET_BERRIES = register("sweet_berries", new Item.Properties().food(FoodProperties.of(2, 0.1f)));
    public static final Item GLOW_BERRIES = register("glow_berries", new Item.Properties().food(FoodProperties.of(2, 0.1f)));
    public static final Item DRIED_KELP = register("dried_kelp", new Item.Properties().food(FoodProperties.of(1, 0.3f)));
    public static final Item BEEF = register("beef", new Item.Properties().food(FoodProperties.of(3, 0.3f)));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item.Properties().food(FoodProperties.of(8, 0.8f)));
    public static final Item PORKCHOP = register("porkchop", new Item.Properties().food(FoodProperties.of(3, 0.3f)));
    public static final Item COOKED_PORKCHOP = register("cooked_porkchop", new Item.Properties().food(FoodProperties.of(8, 0.8f)));
    public static final Item CHICKEN = register("chicken", new Item.Properties().food(FoodProperties.of(2, 0.3f)));
    public static final Item COOKED_CHICKEN = register("cooked_chicken", new Item.Properties().food(FoodProperties.of(6, 0.6f)));
    public static final Item MUTTON = register("mutton", new Item.Properties().food(FoodProperties.of(2, 0.3f)));
    public static final Item COOKED_MUTTON = register("cooked_mutton", new Item.Properties().food(FoodProperties.of(6, 0.8f)));
    public static final Item COD = register("cod", new Item.Properties().food(FoodProperties.of(2, 0.1f)));
    public static final Item COOKED_COD = register("cooked_cod", new Item.Properties().food(FoodProperties.of(5, 0.6f)));
    public static final Item SALMON = register("salmon", new Item.Properties().food(FoodProperties.of(2, 0.1f)));
    public static final Item COOKED_SALMON = register("cooked_salmon", new Item.Properties().food(FoodProperties.of(6, 0.8f)));
    public static final Item TROPICAL_FISH = register("tropical_fish", new Item.Properties().food(FoodProperties.of(1, 0.1f)));
    public static final Item PUFFERFISH = register("pufferfish", new Item.Properties().food(FoodProperties.of(1, 0.1f)));
    public static final Item PUMPKIN_PIE = register("pumpkin_pie", new Item.Properties().food(FoodProperties.of(8, 0.3f)));
    /**
     * This stacks to 64 here, while the game's honey bottle stacks to 16 and leaves a glass bottle
     * after drinking.
     */
    public static final Item HONEY_BOTTLE = register("honey_bottle", new Item.Properties().food(FoodProperties.of(6, 0.1f)));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item.Properties().food(FoodProperties.of(4, 0.1f)));
    public static final Item SPIDER_EYE = register("spider_eye", new Item.Properties().food(FoodProperties.of(2, 0.8f)));
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item.Properties().food(new FoodProperties(4, 9.6f, true)));
    public static final Item KELP = register("kelp", new Item.Properties());
    public static final Item CAKE = register("cake", new Item.Properties().stacksTo(1));
    public static final Item STICK = register("stick", new Item.Properties());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item GOLD_INGOT = register("gold_ingot", new Item.Properties());
    public static final Item BONE_MEAL = register("bone_meal", new Item.Properties());
    public static final Item SNOWBALL = register("snowball", new Item.Properties().stacksTo(16));
    public static final Item FEATHER = register("feather", new Item.Properties());
    public static final Item STRING = register("string", new Item.Properties());
    public static final Item BUCKET = register("bucket", new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", new Item.Properties().stacksTo(1));
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item.Properties().stacksTo(1));
    public static final Item BOW = register("bow", new Item.Properties().stacksTo(1));
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties().stacksTo(1));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item.Properties().stacksTo(1));
    public static final Item STONE = block(Blocks.STONE);
    public static final Item GRASS_BLOCK = block(Blocks.GRASS_BLOCK);
    public static final Item DIRT = block(Blocks.DIRT);
    public static final Item COBBLESTONE = block(Blocks.COBBLESTONE);
    public static final Item SAND = block(Blocks.SAND);
    public static final Item GRAVEL = block(Blocks.GRAVEL);
    public static final Item IRON_BLOCK = block(Blocks.IRON_BLOCK);
    public static final Item OBSIDIAN = block(Blocks.OBSIDIAN);
    public static final Item NETHERRACK = block(Blocks.NETHERRACK);
    public static final Item MAGMA_BLOCK = block(Blocks.MAGMA_BLOCK);
    public static final Item OAK_LOG = block(Blocks.OAK_LOG);
    public static final Item ICE = block(Blocks.ICE);
    public static final Item PACKED_ICE = block(Blocks.PACKED_ICE);
    public static final Item SNOW_BLOCK = block(Blocks.SNOW_BLOCK);
    public static final Item POINTED_DRIPSTONE = block(Blocks.POINTED_DRIPSTONE);
    public static final Item SNOW = block(Blocks.SNOW);
    public static final Item SHORT_GRASS = block(Blocks.SHORT_GRASS);
    public static final Item DANDELION = block(Blocks.DANDELION);
    public static final Item POPPY = block(Blocks.POPPY);

    private static Item register(String path, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(path), new Item(properties));
    }

    /** The item of a block, under the block's id. */
    private static Item block(Block block) {
        // This gives a plain Item tied to the block only by its id, so it cannot place the block
        // as the game's BlockItem does.
        return Registry.register(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(block), new Item(new Item.Properties()));
    }

    /** Forces the registrations above (called by BuiltInRegistries). */
    public static void bootstrap() {}
}
