// Stand-in for Minecraft's FoodProperties (not Mojang's code): nutrition and saturation of a food.
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {
    /** As the game builds foods: saturation = nutrition x modifier x 2. */
    public static FoodProperties of(int nutrition, float saturationModifier) {
        return new FoodProperties(nutrition, nutrition * saturationModifier * 2.0f, false);
    }
}
