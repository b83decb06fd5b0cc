// Stand-in for Minecraft's numeric NBT tags (not Mojang's code): one class for byte/short/int/long/float/double.
package net.minecraft.nbt;

public record NumericTag(byte getId, Number value) implements Tag {
    public NumericTag copy() { return this; }
    /**
     * There is no type suffix here; Minecraft writes 1b, 2s, 3L, 1.5f and 1.5d.
     */
    public String toString() { return String.valueOf(value); }
}
