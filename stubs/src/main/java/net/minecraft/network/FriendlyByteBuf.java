/*
 * Stand-in for Minecraft's FriendlyByteBuf (1.20.1, SRG names): a netty byte buffer with NBT, text and
 * component helpers. Strings are UTF-8 with an int length prefix; NBT uses CompoundTag's binary form.
 */
package net.minecraft.network;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public ByteBuf unwrap() {
        return source;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public void writeBoolean(boolean v) {
        source.writeBoolean(v);
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public void writeByte(int v) {
        source.writeByte(v);
    }

    public byte readByte() {
        return source.readByte();
    }

    public void writeInt(int v) {
        source.writeInt(v);
    }

    public int readInt() {
        return source.readInt();
    }

    public void writeFloat(float v) {
        source.writeFloat(v);
    }

    public float readFloat() {
        return source.readFloat();
    }

    /**
     * Prefixes an int byte count with no length limit; Minecraft writes a VarInt length and
     * rejects strings over 32767 characters.
     */
    public void writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        source.writeInt(bytes.length);
        source.writeBytes(bytes);
    }

    public String readUtf() {
        byte[] bytes = new byte[source.readInt()];
        source.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public void m_130079_(CompoundTag tag) {
        try {
            tag.write(new DataOutputStream(new ByteBufOutputStream(source)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public CompoundTag m_130260_() {
        try {
            return CompoundTag.read(new DataInputStream(new ByteBufInputStream(source)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Only the plain text is written, unlike Minecraft, which writes the component as JSON and so
     * keeps its style.
     */
    public void m_130083_(Component component) {
        writeUtf(component.getString());
    }

    public Component m_130238_() {
        return Component.m_237113_(readUtf());
    }
}
