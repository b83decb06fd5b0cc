// Stand-in for Minecraft's FoodData (not Mojang's code): a player's hunger, saturation and exhaustion, with natural regeneration.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * Tracks hunger and regeneration: tick spends exhaustion from saturation, then food, and heals or
 * starves the player from those levels.
 */
public class FoodData {
    private int foodLevel = 20, tickTimer;
    private float saturationLevel = 5.0f, exhaustionLevel;

    public int getFoodLevel() { return foodLevel; }
    public float getSaturationLevel() { return saturationLevel; }
    public void addExhaustion(float v) { exhaustionLevel = Math.min(exhaustionLevel + v, 40.0f); }

    private void add(int nutrition, float saturation) {
        foodLevel = Math.max(0, Math.min(nutrition + foodLevel, 20));
        saturationLevel = Math.max(0f, Math.min(saturationLevel + saturation, foodLevel));
    }
    public void eat(int nutrition, float saturationModifier) { add(nutrition, nutrition * saturationModifier * 2.0f); }
    public void eat(FoodProperties food) { add(food.nutrition(), food.saturation()); }

    /** Exhaustion drains saturation then food; a full bar heals, an empty one starves. */
    public void tick(Player player) {
        if (exhaustionLevel > 4.0f) {
            exhaustionLevel -= 4.0f;
            if (saturationLevel > 0f) saturationLevel = Math.max(saturationLevel - 1.0f, 0f);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
        boolean hurt = player.getHealth() < player.getMaxHealth();
        if (saturationLevel > 0f && hurt && foodLevel >= 20) {
            if (++tickTimer >= 10) {
                float f = Math.min(saturationLevel, 6.0f);
                player.heal(f / 6.0f);
                addExhaustion(f);
                tickTimer = 0;
            }
        } else if (foodLevel >= 18 && hurt) {
            if (++tickTimer >= 80) { player.heal(1.0f); addExhaustion(6.0f); tickTimer = 0; }
        } else if (foodLevel <= 0) {
            if (++tickTimer >= 80) {
                // Starvation stops above 10 health at every difficulty here, while the game
                // starves down to 1 health on normal and to death on hard.
                if (player.getHealth() > 10.0f) player.hurt(player.damageSources().starve(), 1.0f);
                tickTimer = 0;
            }
        } else tickTimer = 0;
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("foodLevel", 99)) {
            foodLevel = tag.getInt("foodLevel"); tickTimer = tag.getInt("foodTickTimer");
            saturationLevel = tag.getFloat("foodSaturationLevel"); exhaustionLevel = tag.getFloat("foodExhaustionLevel");
        }
    }
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("foodLevel", foodLevel); tag.putInt("foodTickTimer", tickTimer);
        tag.putFloat("foodSaturationLevel", saturationLevel); tag.putFloat("foodExhaustionLevel", exhaustionLevel);
    }
}
