// Stand-in for Minecraft's StringTag (not Mojang's code): an NBT string.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) { return new StringTag(value); }
    public byte getId() { return TAG_STRING; }
    public StringTag copy() { return this; }
    public String getAsString() { return value; }
    /**
     * Nothing is escaped here, while Minecraft escapes quotes and backslashes.
     */
    public String toString() { return '"' + value + '"'; }
}
