// Stand-in for Cobblemon's item registrations (not Cobblemon's code): registers the Cobblemon and Mega Showdown items into BuiltInRegistries.ITEM.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.item.interactive.CandyItem;
import com.cobblemon.mod.common.item.interactive.PPRestoringItem;
import com.cobblemon.mod.common.item.interactive.PotionItem;
import com.cobblemon.mod.common.item.interactive.PotionType;
import com.cobblemon.mod.common.item.interactive.ReviveItem;
import com.github.yajatkaul.mega_showdown.gimmick.MegaGimmick;
import com.github.yajatkaul.mega_showdown.item.custom.mega.MegaStone;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Registers a fixed set of Cobblemon and Mega Showdown items into the item registry, with a flag
 * so the body of init runs once. The real mods register far more items than this short list.
 */
public final class CobblemonItems {
    private static boolean done;

    private CobblemonItems() {}

    /** Registers every item once (later calls do nothing). The host calls this at start; species loading calls it too. */
    public static synchronized void init() {
        if (done) return;
        done = true;
        cobblemon("rare_candy", new CandyItem(CandyItem.RARE_CANDY));
        int[] candies = {100, 800, 3000, 10000, 30000};
        String[] sizes = {"xs", "s", "m", "l", "xl"};
        for (int i = 0; i < sizes.length; i++) cobblemon("exp_candy_" + sizes[i], new CandyItem(CandyItem.fixed(candies[i])));
        for (PotionType t : PotionType.values()) cobblemon(t.name().toLowerCase(java.util.Locale.ROOT), new PotionItem(t));
        cobblemon("revive", new ReviveItem(false));
        cobblemon("max_revive", new ReviveItem(true));
        cobblemon("ether", new PPRestoringItem(10));
        cobblemon("max_ether", new PPRestoringItem(-1));
        // evolution items, then the held items the mod names
        for (String plain : List.of("thunder_stone", "water_stone", "fire_stone", "leaf_stone", "moon_stone", "metal_coat", "soothe_bell", "linking_cord",
                "assault_vest", "black_belt", "black_sludge", "charcoal", "charcoal_stick", "choice_band", "choice_scarf", "choice_specs",
                "dragon_fang", "eviolite", "fairy_feather", "flame_orb", "hard_stone", "iron_ball", "leftovers", "life_orb", "lucky_egg",
                "magnet", "miracle_seed", "muscle_band", "mystic_water", "never_melt_ice", "poison_barb", "rocky_helmet", "sharp_beak",
                "shell_bell", "silk_scarf", "silver_powder", "soft_sand", "spell_tag", "sticky_barb", "toxic_orb", "twisted_spoon", "wise_glasses"))
            cobblemon(plain, new Item(new Item.Properties()));
        megaStone("charizardite_x", "mega_x");
        megaStone("charizardite_y", "mega_y");
    }

    private static void cobblemon(String path, Item item) {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("cobblemon", path), item);
    }

    private static void megaStone(String path, String form) {
        MegaGimmick gimmick = new MegaGimmick(path, List.of("Charizard"), new MegaGimmick.AspectConditions(
                new MegaGimmick.AspectSet(List.of("mega_evolution=" + form), Optional.empty()),
                new MegaGimmick.AspectSet(List.of("mega_evolution=none"), Optional.empty())));
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("mega_showdown", path), new MegaStone(new Item.Properties(), gimmick));
    }
}
