// Stand-in for Minecraft's Window (not Mojang's code): only the GUI-scaled size the screens and HUD lay out against.
package com.mojang.blaze3d.platform;

public class Window {
    private int width, height;

    public Window(int guiScaledWidth, int guiScaledHeight) { width = guiScaledWidth; height = guiScaledHeight; }

    public int getGuiScaledWidth() { return width; }
    public int getGuiScaledHeight() { return height; }
}
