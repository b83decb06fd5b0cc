// Stand-in for Minecraft's Biome (not Mojang's code): a biome's climate (base temperature, whether it rains or snows).
package net.minecraft.world.level.biome;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Biome {
    private final float temperature;
    private final boolean hasPrecipitation;

    /**
     * Only these two climate values are held here; the game's biome also has a temperature
     * modifier, downfall, and its effects and generation settings.
     */
    public Biome(float temperature, boolean hasPrecipitation) { this.temperature = temperature; this.hasPrecipitation = hasPrecipitation; }

    public float getBaseTemperature() { return temperature; }
    public boolean hasPrecipitation() { return hasPrecipitation; }

    @Override public String toString() { return "Biome[temperature=" + temperature + ", precipitation=" + hasPrecipitation + "]"; }

    /** Registers some of the game's biomes with their real climate (called by BuiltInRegistries). */
    public static void bootstrap() {
        Object[][] vanilla = {
            {"plains", 0.8f, true}, {"forest", 0.7f, true}, {"birch_forest", 0.6f, true}, {"jungle", 0.95f, true},
            {"swamp", 0.8f, true}, {"taiga", 0.25f, true}, {"snowy_taiga", -0.5f, true}, {"snowy_plains", 0f, true},
            {"ice_spikes", 0f, true}, {"frozen_peaks", -0.7f, true}, {"ocean", 0.5f, true}, {"river", 0.5f, true},
            {"beach", 0.8f, true}, {"mushroom_fields", 0.9f, true}, {"desert", 2f, false}, {"savanna", 2f, false},
            {"badlands", 2f, false}, {"nether_wastes", 2f, false}, {"the_end", 0.5f, false}};
        for (Object[] b : vanilla)
            Registry.register(BuiltInRegistries.BIOME, ResourceLocation.withDefaultNamespace((String) b[0]), new Biome((float) b[1], (boolean) b[2]));
    }
}
