/*
 * Shared binary base for the compressed writers. It turns the encoder's callbacks into tag bytes
 * on the tunnel and writes nothing for separators, field names, or sequence and map ends. Numbers,
 * counts and object headers are left to subclasses through writeCount, writeLong, writeDouble and
 * writeObjectBody. Each beamable definition gets a small index on first use, held in an identity
 * map that a chained BinaryWriter delegate hands on, so a definition the earlier writer already
 * announced is referenced rather than defined again. Each string is scanned once to choose a
 * Latin-1 or UTF-8 form and a length.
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

/*
 * base of the binary writers: shares definition indexes with a previous binary writer
 * and writes tags, sizes, strings and arrays
 */
abstract class BinaryWriter extends AbstractEncoder implements WireTags {

    /**
     * Maps each definition object, by identity rather than equals, to the index it was first
     * written under; the map's size is always the next free index.
     */
    private final IdentityHashMap<InternalBeamableDef<?>, Integer> defIndexes;

    BinaryWriter(WParticleTunnel destination, TransporterSettings settings, @Nullable AbstractEncoder delegate) {
        super(destination, settings);
        assert settings.encoding == TransporterSettings.Encoding.BINARY;
        // Taking the delegate's map object itself rather than a new one makes both writers number
        // definitions in one shared sequence.
        if (delegate instanceof BinaryWriter) {
            this.defIndexes = ((BinaryWriter) delegate).defIndexes;
        } else {
            this.defIndexes = new IdentityHashMap<>();
        }
    }

    @Override
    final void endGraph() throws IOException {
        // Only V9 streams mark the end of a graph; other formats end with no marker.
        if (atLeastV9) {
            tunnel.writeByte(TAG_V9_OBJECT_GRAPH_END);
        }
    }

    @Override
    final void writeValueStart() {
        // nothing to write
    }

    @Override
    final void writeElementSeparator(boolean first) {
        // nothing to write
    }

    @Override
    final void writeBeamable(InternalBeamableDef def, int objectIndex) throws IOException {
        boolean isNew;
        int defIndex;
        // The index is the map size at insert time, so the first definition seen gets 0 and the
        // second gets 1. A repeat of the first gets 0 again with isNew false, so the subclass
        // writes a reference instead of the full definition.
        Integer existingIndex = defIndexes.get(def);
        if (existingIndex == null) {
            isNew = true;
            defIndex = defIndexes.size();
            defIndexes.put(def, defIndex);
        } else {
            isNew = false;
            defIndex = existingIndex;
        }

        writeObjectBody(def, objectIndex, defIndex, isNew);
    }

    @Override
    final void writeEnd() {
        // nothing to write
    }

    @Override
    final void writeField(MessageFieldDef field) {
        // implicit representation
    }

    @Override
    final void flushWriter() {
        // nothing to write
    }

    @Override
    final void writeSeqStart(int size) throws IOException {
        // small sizes are folded into the marker byte
        if (size <= MAX_SHORT_LIST_FLAG_LENGTH) {
            // For example, a size of 3 within the short limit goes out as the single byte
            // TAG_SHORT_LIST_FLAG_START + 3, with no separate count.
            tunnel.writeByte((byte) (TAG_SHORT_LIST_FLAG_START + size));
        } else {
            tunnel.writeByte(TAG_LIST);
            writeCount(size);
        }
    }

    @Override
    final void writeMapStart(int size) throws IOException {
        // small sizes are folded into the marker byte
        if (size <= MAX_SHORT_MAP_FLAG_LENGTH) {
            // Uses the same folding as sequences, but with the map tag range and the map limit.
            tunnel.writeByte((byte) (TAG_SHORT_MAP_FLAG_START + size));
        } else {
            tunnel.writeByte(TAG_MAP);
            writeCount(size);
        }
    }

    @Override
    final void writeMapEnd() {
        // implicit map end
    }

    @Override
    final void writeSeqEnd() {
        // implicit representation
    }

    @Override
    final void writeNull() throws IOException {
        tunnel.writeByte(TAG_NULL);
    }

    @Override
    final boolean writeString(@NotNull String string) throws IOException {
        int length = string.length();
        // surrogate pairs count as one
        int size = length;
        boolean isLatin1 = true;
        // For example, "a" followed by an emoji is 3 chars, gives size 2 and is not Latin-1. A
        // surrogate in the last position, or one followed by a non-surrogate, throws
        // CorruptTunnelException before anything is written.
        for (int i = 0; i < length; i += 1) {
            if (string.charAt(i) > 0xFF) {
                isLatin1 = false;
                char ch = string.charAt(i);
                if (Character.isSurrogate(ch)) {
                    boolean isCorrupt = i == length - 1;
                    if (!isCorrupt) {
                        // Skips the second half of the pair so that it is neither checked again
                        // nor counted a second time.
                        i += 1;
                        isCorrupt = !Character.isSurrogate(string.charAt(i));
                    }
                    if (isCorrupt) {
                        throw new CorruptTunnelException(tunnel, "illegal surrogate encoding");
                    }
                    size -= 1;
                }
            }
        }
        writeStringBody(string, size, isLatin1);
        // The return value tells the caller whether the string qualified for the Latin-1 forms.
        return isLatin1;
    }

    @Override
    final void writeBooleans(@NotNull boolean[] values, int size) throws IOException {
        // Layout is the tag, then the count, then bits packed eight per byte, with element i in
        // bit i mod 8 of byte i / 8, lowest bit first.
        tunnel.writeByte(atLeastV9 ? TAG_V9_BOOLEAN_ARRAY : TAG_V2_BOOLEAN_ARRAY);
        writeCount(size);
        // With size 10, quotients is 1 and remainder is 2, so two bytes go out and values[8] and
        // values[9] land in bits 0 and 1 of the second byte. A size of 0 writes only the tag and
        // the count.
        int quotients = size / 8;
        int remainder = size - (quotients * 8);
        for (int i = 0; i < quotients; i += 1) {
            byte b = 0;
            for (int j = 0; j < 8; j += 1) {
                if (values[i * 8 + j]) {
                    // The bits are distinct, so adding equals OR. For j = 7 the compound
                    // assignment narrows 128 into the byte's sign bit.
                    b += (1 << j);
                }
            }
            tunnel.writeByte(b);
        }
        if (remainder > 0) {
            byte b = 0;
            for (int j = 0; j < remainder; j += 1) {
                if (values[quotients * 8 + j]) {
                    b += (1 << j);
                }
            }
            tunnel.writeByte(b);
        }
    }

    @Override
    final void writeBytes(@NotNull byte[] values, int size) throws IOException {
        tunnel.writeByte(atLeastV9 ? TAG_V9_BYTE_ARRAY : TAG_V2_BYTE_ARRAY);
        writeCount(size);
        // Only the first size bytes of the array are sent, so the array may be longer than size.
        tunnel.write(ByteBuffer.wrap(values, 0, size));
    }

    @Override
    final void writeInts(@NotNull int[] values, int size) throws IOException {
        // Before V9, an int array is written as a generic list whose elements go out as compressed
        // counts.
        tunnel.writeByte(atLeastV9 ? TAG_V9_INT_ARRAY : TAG_LIST);
        writeCount(size);
        for (int i = 0; i < size; i += 1) {
            writeCount(values[i]);
        }
    }

    @Override
    final void writeLongs(@NotNull long[] values, int size) throws IOException {
        // Follows the writeInts pattern: pre-V9 streams get a generic list of compressed longs.
        tunnel.writeByte(atLeastV9 ? TAG_V9_LONG_ARRAY : TAG_LIST);
        writeCount(size);
        for (int i = 0; i < size; i += 1) {
            writeLong(values[i]);
        }
    }

    @Override
    final void writeDoubles(@NotNull double[] values, int size) throws IOException {
        // Follows the writeInts pattern: each element takes whatever form the subclass's
        // writeDouble picks.
        tunnel.writeByte(atLeastV9 ? TAG_V9_DOUBLE_ARRAY : TAG_LIST);
        writeCount(size);
        for (int i = 0; i < size; i += 1) {
            writeDouble(values[i]);
        }
    }

    final void writeStringBody(@NotNull String value, int size, boolean isLatin1) throws IOException {
        // Three forms are tried in order: short Latin-1 with the length folded into the tag and no
        // count, long Latin-1 with an explicit count (V9 only), and otherwise UTF-8 with a count.
        // The count is the code point size from the caller, not the encoded byte length.
        if (isLatin1 && size <= MAX_SHORT_LATIN1_LENGTH) {
            ByteBuffer buf = ByteBuffer.wrap(value.getBytes(StandardCharsets.ISO_8859_1));
            // One byte per char holds because isLatin1 means every char is at most 0xFF.
            assert buf.capacity() == size;
            tunnel.writeByte((byte) (TAG_SHORT_LATIN1_START + size));
            tunnel.write(buf);
        } else if (isLatin1 && atLeastV9) {
            ByteBuffer buf = ByteBuffer.wrap(value.getBytes(StandardCharsets.ISO_8859_1));
            assert buf.capacity() == size;
            tunnel.writeByte(TAG_LATIN1);
            writeCount(size);
            tunnel.write(buf);
        } else {
            tunnel.writeByte(TAG_UTF_8);
            writeCount(size);
            tunnel.writeCharSequence(value);
        }
    }

    /**
     * Called by writeBeamable once per object, with the definition's index and whether this is its
     * first appearance; the subclass chooses the header layout.
     */
    abstract void writeObjectBody(InternalBeamableDef<?> def, int objectIndex, int defIndex, boolean isNew) throws IOException;
}
