// Stand-in for Minecraft's InputConstants (not Mojang's code): GLFW key codes and the input types key mappings name.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_A = 65, KEY_B = 66, KEY_C = 67, KEY_D = 68, KEY_G = 71, KEY_H = 72, KEY_J = 74, KEY_K = 75, KEY_S = 83,
            KEY_U = 85, KEY_V = 86, KEY_W = 87, KEY_X = 88, KEY_Y = 89, KEY_Z = 90,
            KEY_SPACE = 32, KEY_ESCAPE = 256, KEY_LSHIFT = 340;

    public enum Type { KEYSYM, SCANCODE, MOUSE }

    /** Display name of a key code, as the controls screen shows it. */
    public static String keyName(int key) {
        if ((key >= 'A' && key <= 'Z') || (key >= '0' && key <= '9')) return String.valueOf((char) key);
        return switch (key) {
            case KEY_SPACE -> "Space";
            case KEY_ESCAPE -> "Escape";
            case KEY_LSHIFT -> "Left Shift";
            default -> "Key " + key;
        };
    }
}
