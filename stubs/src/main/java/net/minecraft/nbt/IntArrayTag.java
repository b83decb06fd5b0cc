// Stand-in for Minecraft's IntArrayTag (not Mojang's code): an NBT int array (UUIDs are stored as four ints).
package net.minecraft.nbt;

import java.util.Arrays;

public record IntArrayTag(int[] value) implements Tag {
    public byte getId() { return TAG_INT_ARRAY; }
    public IntArrayTag copy() { return new IntArrayTag(value.clone()); }
    public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(value, t.value); }
    public int hashCode() { return Arrays.hashCode(value); }
    /**
     * This prints [1, 2], while Minecraft's SNBT form is [I;1,2].
     */
    public String toString() { return Arrays.toString(value); }
}
