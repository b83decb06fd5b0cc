// Stand-in for Minecraft's FriendlyByteBuf (not Mojang's code): a growable byte buffer with the game's UTF, number and binary NBT encodings.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public class FriendlyByteBuf {
    /**
     * Written and read bytes live in separate streams, unlike the game's single buffer with a
     * reader and a writer index: a buffer made empty only takes writes, one made from bytes only
     * gives reads, and toByteArray shows just what was written.
     */
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(written);
    private DataInputStream in;

    public FriendlyByteBuf() {}

    /** A buffer to read the given bytes from. */
    public FriendlyByteBuf(byte[] bytes) { in = new DataInputStream(new ByteArrayInputStream(bytes)); }

    public byte[] toByteArray() { return written.toByteArray(); }

    public int readableBytes() {
        try { return in == null ? 0 : in.available(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private interface Io<T> { T run() throws IOException; }

    private static <T> T io(Io<T> action) {
        try { return action.run(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public FriendlyByteBuf writeInt(int v) { return io(() -> { out.writeInt(v); return this; }); }
    public FriendlyByteBuf writeBoolean(boolean v) { return io(() -> { out.writeBoolean(v); return this; }); }
    /**
     * writeUTF puts a two-byte length before modified UTF-8 and allows at most 65535 bytes, where
     * the game writes a VarInt length before plain UTF-8 and caps strings at 32767 characters.
     */
    public FriendlyByteBuf writeUtf(String v) { return io(() -> { out.writeUTF(v); return this; }); }
    public int readInt() { return io(in::readInt); }
    public boolean readBoolean() { return io(in::readBoolean); }
    public String readUtf() { return io(in::readUTF); }

    /** Binary NBT: 0 for null, else the compound's payload. */
    public FriendlyByteBuf writeNbt(CompoundTag tag) {
        return io(() -> {
            if (tag == null) out.writeByte(0);
            else { out.writeByte(Tag.TAG_COMPOUND); writePayload(tag); }
            return this;
        });
    }

    /**
     * Reads with no size limit, unlike the game, which caps the NBT it reads.
     */
    public CompoundTag readNbt() { return io(() -> in.readByte() == 0 ? null : (CompoundTag) readPayload(Tag.TAG_COMPOUND)); }

    private void writePayload(Tag tag) throws IOException {
        switch (tag) {
            case CompoundTag c -> {
                for (String key : c.getAllKeys()) {
                    out.writeByte(c.get(key).getId());
                    out.writeUTF(key);
                    writePayload(c.get(key));
                }
                out.writeByte(0);
            }
            case ListTag l -> {
                out.writeByte(l.isEmpty() ? 0 : l.get(0).getId());
                out.writeInt(l.size());
                for (Tag t : l) writePayload(t);
            }
            case StringTag s -> out.writeUTF(s.value());
            case IntArrayTag a -> { out.writeInt(a.value().length); for (int v : a.value()) out.writeInt(v); }
            case NumericTag n -> {
                switch (n.getId()) {
                    case Tag.TAG_BYTE -> out.writeByte(n.value().byteValue());
                    case Tag.TAG_SHORT -> out.writeShort(n.value().shortValue());
                    case Tag.TAG_INT -> out.writeInt(n.value().intValue());
                    case Tag.TAG_LONG -> out.writeLong(n.value().longValue());
                    case Tag.TAG_FLOAT -> out.writeFloat(n.value().floatValue());
                    default -> out.writeDouble(n.value().doubleValue());
                }
            }
            default -> throw new IOException("Unknown tag " + tag.getId());
        }
    }

    private Tag readPayload(int type) throws IOException {
        switch (type) {
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    c.put(key, readPayload(t));
                }
                return c;
            }
            case Tag.TAG_LIST -> {
                byte t = in.readByte();
                ListTag l = new ListTag();
                for (int i = in.readInt(); i > 0; i--) l.add(readPayload(t));
                return l;
            }
            case Tag.TAG_STRING -> { return StringTag.valueOf(in.readUTF()); }
            case Tag.TAG_INT_ARRAY -> {
                int[] v = new int[in.readInt()];
                for (int i = 0; i < v.length; i++) v[i] = in.readInt();
                return new IntArrayTag(v);
            }
            case Tag.TAG_BYTE -> { return new NumericTag((byte) type, in.readByte()); }
            case Tag.TAG_SHORT -> { return new NumericTag((byte) type, in.readShort()); }
            case Tag.TAG_INT -> { return new NumericTag((byte) type, in.readInt()); }
            case Tag.TAG_LONG -> { return new NumericTag((byte) type, in.readLong()); }
            case Tag.TAG_FLOAT -> { return new NumericTag((byte) type, in.readFloat()); }
            case Tag.TAG_DOUBLE -> { return new NumericTag((byte) type, in.readDouble()); }
            default -> throw new IOException("Unknown tag type " + type);
        }
    }
}
