/*
 * Stand-in for Minecraft's CompoundTag (1.20.1, SRG names): named values (int, float, double, boolean,
 * string, nested compound) with a binary form for network buffers. Missing keys read as 0/false/"".
 */
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    public void m_128350_(String key, float value) {
        values.put(key, value);
    }

    public void m_128347_(String key, double value) {
        values.put(key, value);
    }

    public void m_128379_(String key, boolean value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void put(String key, Tag tag) {
        values.put(key, tag);
    }

    public int m_128451_(String key) {
        return values.get(key) instanceof Number n ? n.intValue() : 0;
    }

    public float m_128457_(String key) {
        return values.get(key) instanceof Number n ? n.floatValue() : 0;
    }

    public double m_128459_(String key) {
        return values.get(key) instanceof Number n ? n.doubleValue() : 0;
    }

    public boolean m_128471_(String key) {
        Object v = values.get(key);
        return v instanceof Boolean b ? b : v instanceof Number n && n.intValue() != 0;
    }

    public String getString(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /**
     * Only nested compounds come back here; a stored int, float, double, boolean or string gives
     * null, whereas Minecraft returns its tag.
     */
    public Tag get(String key) {
        return values.get(key) instanceof Tag t ? t : null;
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void m_128473_(String key) {
        values.remove(key);
    }

    public Set<String> getAllKeys() {
        return values.keySet();
    }

    /**
     * The stub writes an entry count, then each entry's key, type byte and value; Minecraft's
     * format puts the type byte first and ends with an end tag, so neither can read the other.
     */
    public void write(DataOutput out) throws IOException {
        out.writeInt(values.size());
        for (Map.Entry<String, Object> e : values.entrySet()) {
            out.writeUTF(e.getKey());
            Object v = e.getValue();
            if (v instanceof Integer i) {
                out.writeByte(3);
                out.writeInt(i);
            } else if (v instanceof Float f) {
                out.writeByte(5);
                out.writeFloat(f);
            } else if (v instanceof Double d) {
                out.writeByte(6);
                out.writeDouble(d);
            } else if (v instanceof Boolean b) {
                out.writeByte(1);
                out.writeBoolean(b);
            } else if (v instanceof String s) {
                out.writeByte(8);
                out.writeUTF(s);
            } else if (v instanceof CompoundTag c) {
                out.writeByte(10);
                c.write(out);
            } else {
                throw new IOException("cannot write " + v);
            }
        }
    }

    public static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            String key = in.readUTF();
            int type = in.readByte();
            tag.values.put(key, switch (type) {
                case 3 -> in.readInt();
                case 5 -> in.readFloat();
                case 6 -> in.readDouble();
                case 1 -> in.readBoolean();
                case 8 -> in.readUTF();
                case 10 -> read(in);
                default -> throw new IOException("bad tag type " + type);
            });
        }
        return tag;
    }

    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        values.forEach((k, v) -> c.values.put(k, v instanceof CompoundTag t ? t.copy() : v));
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
