// Stand-in for Minecraft's Component (not Mojang's code): chat text with styles, literal or translated from the shipped lang files.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.ChatFormatting;

public final class Component {
    private static Map<String, String> lang;

    private final String text;
    private final boolean translate;
    private final List<Component> siblings = new ArrayList<>();
    private final Set<ChatFormatting> style = EnumSet.noneOf(ChatFormatting.class);

    private Component(String text, boolean translate) { this.text = text; this.translate = translate; }

    public static Component literal(String text) { return new Component(text, false); }
    public static Component translatable(String key) { return new Component(key, true); }
    public static Component empty() { return literal(""); }

    public Component withStyle(ChatFormatting... formats) { style.addAll(List.of(formats)); return this; }

    public Component copy() {
        Component c = new Component(text, translate);
        c.style.addAll(style);
        siblings.forEach(s -> c.siblings.add(s.copy()));
        return c;
    }

    public String getString() {
        // Translated keys resolve against the en_us files gathered from the class path in this
        // stub, not the game's selected language; an unknown key prints as the key itself, as in
        // Minecraft.
        StringBuilder sb = new StringBuilder(translate ? translations().getOrDefault(text, text) : text);
        siblings.forEach(s -> sb.append(s.getString()));
        return sb.toString();
    }

    /** en_us translations from every lang file on the class path (assets/<namespace>/lang/en_us.json). */
    private static synchronized Map<String, String> translations() {
        if (lang != null) return lang;
        lang = new HashMap<>();
        try {
            var urls = Component.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            List<String> namespaces = new ArrayList<>(List.of("minecraft", "cobblemon"));
            while (urls.hasMoreElements()) {
                String toml = new String(urls.nextElement().openStream().readAllBytes(), StandardCharsets.UTF_8);
                var m = java.util.regex.Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
                while (m.find()) namespaces.add(m.group(1));
            }
            for (String ns : namespaces) {
                var in = Component.class.getClassLoader().getResourceAsStream("assets/" + ns + "/lang/en_us.json");
                if (in == null) continue;
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                json.entrySet().forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return lang;
    }

    /**
     * Gives the plain text here, whereas Minecraft's toString prints the component's structure.
     */
    @Override public String toString() { return getString(); }
}
