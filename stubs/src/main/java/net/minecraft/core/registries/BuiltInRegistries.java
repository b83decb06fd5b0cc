// Stand-in for Minecraft's BuiltInRegistries (not Mojang's code): the game's registries; mods and stand-ins register into them.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.item.Items;
import net.minecraft.sounds.SoundEvents;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /** Every registry below, by its key's id (what a DeferredRegister looks up). */
    public static final Registry<Registry<?>> REGISTRY =
            new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));

    // Each registry loads the class holding the game's own entries before its first lookup.
    public static final Registry<Item> ITEM = add(Registries.ITEM).withBootstrap(Items::bootstrap);
    public static final Registry<Block> BLOCK = add(Registries.BLOCK).withBootstrap(Blocks::bootstrap);
    public static final Registry<MobEffect> MOB_EFFECT = add(Registries.MOB_EFFECT).withBootstrap(() -> load("net.minecraft.world.effect.MobEffects"));
    public static final Registry<Attribute> ATTRIBUTE = add(Registries.ATTRIBUTE).withBootstrap(() -> load("net.minecraft.world.entity.ai.attributes.Attributes"));
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE).withBootstrap(() -> load("net.minecraft.world.entity.EntityType"));
    public static final Registry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT).withBootstrap(SoundEvents::bootstrap);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB);
    /** In the game biomes are data-driven; here the few the host knows are built in. */
    public static final Registry<Biome> BIOME = add(Registries.BIOME).withBootstrap(Biome::bootstrap);

    private static <T> Registry<T> add(ResourceKey<Registry<T>> key) {
        Registry<T> registry = new Registry<>(key);
        REGISTRY.registerForHolder(key.location(), registry);
        return registry;
    }

    /** The registry named by {@code key}, or null. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) REGISTRY.get(key.location());
    }

    private static void load(String className) {
        try {
            Class.forName(className, true, BuiltInRegistries.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
