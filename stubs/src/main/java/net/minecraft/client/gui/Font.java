// Stand-in for Minecraft's Font (not Mojang's code): text widths in GUI pixels from per-character advances; draws nothing.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    /** Text as it shows: formatting codes (§x) removed. */
    public static String plain(String s) { return s.replaceAll("§.", ""); }

    public int width(String text) {
        int w = 0;
        for (char c : plain(text).toCharArray()) w += advance(c);
        return w;
    }

    public int width(Component text) { return width(text.getString()); }

    // Glyph width plus one pixel of spacing, as the default font's narrow and wide glyphs go.
    private static int advance(char c) {
        if ("!',.:;|i".indexOf(c) >= 0) return 2;
        if ("`l".indexOf(c) >= 0) return 3;
        if (" I[]t".indexOf(c) >= 0) return 4;
        if ("\"()*<>fk{}".indexOf(c) >= 0) return 5;
        if ("@~".indexOf(c) >= 0) return 7;
        return c < 128 ? 6 : 8;
    }
}
