// Stand-in for Minecraft's KeyMapping (not Mojang's code): a named binding to a key with click count and down state; the host presses keys.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Type type;
    private int key, clickCount;
    private boolean down;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name; this.type = type; this.key = key;
        ALL.add(this);
    }

    public KeyMapping(String name, int key, String category) { this(name, InputConstants.Type.KEYSYM, key, category); }

    public String getName() { return name; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() { return down; }

    public boolean matches(int keyCode, int scanCode) { return type == InputConstants.Type.KEYSYM && keyCode == key; }

    public Component getTranslatedKeyMessage() { return Component.literal(InputConstants.keyName(key)); }

    // ---- host side ----
    public static List<KeyMapping> standin$all() { return ALL; }

    /** Presses the mapping with this name once (a click); false if there is none. */
    public static boolean standin$press(String name) {
        for (KeyMapping m : ALL) if (m.name.equals(name)) { m.clickCount++; return true; }
        return false;
    }

    /** A key going down: every mapping bound to it counts a click and is held (NeoForge allows several per key). */
    public static void standin$click(int key) {
        for (KeyMapping m : ALL) if (m.key == key) m.clickCount++;
    }

    public static void standin$set(int key, boolean down) {
        for (KeyMapping m : ALL) if (m.key == key) m.down = down;
    }
}
