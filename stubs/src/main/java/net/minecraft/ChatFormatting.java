// Stand-in for Minecraft's ChatFormatting (not Mojang's code): the text colours and styles the mod uses.
package net.minecraft;

public enum ChatFormatting {
    DARK_AQUA, DARK_GRAY, GRAY, GREEN, AQUA, RED,
    LIGHT_PURPLE, YELLOW, WHITE, GOLD, BOLD;
}
