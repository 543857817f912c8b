/*
 * Writes the binary form of a beamable graph to a particle tunnel, packing small ints, short
 * strings and definition numbers into single tag bytes. Definitions are numbered in first-seen
 * order, and a subclass writes each entry through writeDefinitionEntry. Array, string and marker
 * tags depend on the v9 flag from GraphWriter. Structural calls such as endNested, startArray and
 * writeKind write nothing in this format.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.particle.WParticleTunnel;
import com.calnolio.base.scotty.TransporterSettings;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class BinaryEncoder extends GraphWriter implements TunnelTags
{
    private final IdentityHashMap<InternalBeamableDef<?>, Integer> defIndices;

    BinaryEncoder(WParticleTunnel tunnel, TransporterSettings settings, @Nullable GraphWriter previous)
    {
        super(tunnel, settings);
        assert(settings.encoding == TransporterSettings.Encoding.BINARY);
        // Sharing the index map with a previous binary encoder keeps definition numbers
        // continuous, so a def already seen there is sent by number rather than as a new entry.
        if (previous instanceof BinaryEncoder) defIndices = ((BinaryEncoder) previous).defIndices;
        else defIndices = new IdentityHashMap<>();
    }

    //region GraphWriter implementation
    @Override final void writeTinyInt(int value) throws IOException
    {
        // A value of 9 or less is one byte (7 gives 42). A larger value writes tag 33 and then a
        // varint, so 12 gives 33 followed by varint 12.
        if (value <= 9) {
            tunnel.writeByte((byte)(35 + value));
        } else {
            tunnel.writeByte((byte) 33);
            writeVarInt(value);
        }
    }

    @Override final void writeSmallInt(int value) throws IOException
    {
        // A value of 17 or less maps to a single byte (5 gives 19). A larger value writes tag 46
        // and then a varint.
        if (value <= 17) {
            tunnel.writeByte((byte)(14 + value));
        } else {
            tunnel.writeByte((byte) 46);
            writeVarInt(value);
        }
    }

    @Override final void endNested()
    {
        // no closing needed
    }

    @Override final void startArray()
    {
        // no opening needed
    }

    @Override final void endArray()
    {
        // no closing needed
    }

    @Override final void writeEmptyArray()
    {
    }

    @Override final void writeDefinition(InternalBeamableDef def, int objectNo) throws IOException
    {
        boolean defUsed = false;
        int defNo;
        Integer n = defIndices.get(def);
        if (n == null) {
            // A new def gets the current map size as its number, giving 0, 1, 2 in first-seen
            // order. inline is true only on that first occurrence.
            defNo = defIndices.size();
            defIndices.put(def, defNo);
            defUsed = true;
        } else defNo = n;

        writeDefinitionEntry(def, objectNo, defNo, defUsed);
    }

    abstract void writeDefinitionEntry(InternalBeamableDef<?> def, int objectNo, int defNo, boolean inline)
            throws IOException;

    @Override final void writeZero() throws IOException
    {
        tunnel.writeByte((byte) 0);
    }

    @Override final void writeNull()
    {
    }

    // true if every char fits in a single byte
    @Override final boolean writeAsciiString(@NotNull String string) throws IOException
    {
        int length = string.length();
        boolean ascii = true;
        int asciiLength = length;
        for (int i = 0; i < length; ++i) {
            char c = string.charAt(i);
            if (c <= 255) continue;

            ascii = false;
            if (Character.isSurrogate(c)) {
                if (i == length - 1) throw new CorruptTunnelException(tunnel, "illegal surrogate encoding");
                char c0 = string.charAt(++i);
                if (Character.isSurrogate(c0)) {
                    // a surrogate pair counts as one character
                    --asciiLength;
                } else throw new CorruptTunnelException(tunnel, "illegal surrogate encoding");
            }
        }

        writeStringBody(string, asciiLength, ascii);
        return ascii;
    }

    final void writeStringBody(@NotNull String string, int asciiLength, boolean ascii) throws IOException
    {
        // A Latin-1 string of up to 32 chars is a single tag of 58 plus its length, then its
        // bytes; "abc" gives 61 and three bytes. A longer one under v9 uses tag 6 and a varint
        // length. Any other string uses tag 5, a varint count, and the tunnel's char encoding.
        if (ascii && asciiLength <= 32) {
            ByteBuffer buffer = ByteBuffer.wrap(string.getBytes(StandardCharsets.ISO_8859_1));
            // Latin-1 text holds no surrogates, so its byte count equals asciiLength.
            assert (buffer.capacity() == asciiLength);
            tunnel.writeByte((byte)(58 + asciiLength));
            tunnel.write(buffer);
        } else if (ascii && v9) {
            ByteBuffer buffer = ByteBuffer.wrap(string.getBytes(StandardCharsets.ISO_8859_1));
            assert (buffer.capacity() == asciiLength);
            tunnel.writeByte((byte) 6);
            writeVarInt(asciiLength);
            tunnel.write(buffer);
        } else {
            tunnel.writeByte((byte) 5);
            writeVarInt(asciiLength);
            tunnel.writeCharSequence(string);
        }
    }

    @Override final void writeKind(FieldDef2 kind)
    {
        // no field writing needed
    }

    // packs eight booleans per byte, lowest bit first
    @Override final void writeBooleanArray(boolean @NotNull [] ia, int length) throws IOException
    {
        // Writes the tag and the length, then ceil(length/8) bytes. With length 10 there is one
        // full byte, and ia[8] and ia[9] go to bits 0 and 1 of a second byte.
        tunnel.writeByte(v9 ? (byte) 118 : (byte) 8);
        writeVarInt(length);
        int full = length / 8;
        int rest = length - full * 8;
        for (int i = 0; i < full; ++i) {
            byte b = 0;
            for (int k = 0; k < 8; ++k) {
                if (ia[i * 8 + k]) b += 1 << k;
            }
            tunnel.writeByte(b);
        }
        if (rest > 0) {
            byte b = 0;
            for (int k = 0; k < rest; ++k) {
                if (ia[full * 8 + k]) b += 1 << k;
            }
            tunnel.writeByte(b);
        }
    }

    @Override final void writeByteArray(byte @NotNull [] ba, int length) throws IOException
    {
        tunnel.writeByte(v9 ? (byte) 119 : (byte) 7);
        writeVarInt(length);
        // Only the first length bytes of ba are written.
        tunnel.write(ByteBuffer.wrap(ba, 0, length));
    }

    @Override final void writeIntArray(int @NotNull [] ia, int length) throws IOException
    {
        // Without v9, the int, long and double arrays all use tag 46, the same byte as
        // writeSmallInt's escape.
        tunnel.writeByte(v9 ? (byte) 120 : (byte) 46);
        writeVarInt(length);
        for (int i = 0; i < length; ++i) {
            writeVarInt(ia[i]);
        }
    }

    @Override final void writeLongArray(long @NotNull [] la, int length) throws IOException
    {
        tunnel.writeByte(v9 ? (byte) 121 : (byte) 46);
        writeVarInt(length);
        for (int i = 0; i < length; ++i) {
            writeLong(la[i]);
        }
    }

    @Override final void writeDoubleArray(double @NotNull [] da, int length) throws IOException
    {
        tunnel.writeByte(v9 ? (byte) 122 : (byte) 46);
        writeVarInt(length);
        for (int i = 0; i < length; ++i) {
            writeDouble(da[i]);
        }
    }
    //endregion

    @Override final void writeMarker() throws IOException
    {
        // Only v9 streams carry a marker byte; older formats get nothing.
        if (v9) tunnel.writeByte((byte) 109);
    }

    @Override final void writeNullableMarker(boolean mustNotBeNull)
    {
    }
}
