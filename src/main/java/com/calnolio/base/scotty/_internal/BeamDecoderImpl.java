/*
 * Decodes beamed values from a tunnel in one of two wire formats, a compressed one and a legacy
 * one. The format is fixed when the decoder is built, from whether the TagValueReader found a
 * header. Scalars go through TagValueReader, while tag bytes are read from the tunnel, checked
 * with expectTag, and pushed back with undoReadByte when the next reader must see the tag itself.
 * readBeamableTagged sorts objects by tag into back-references, inline class definitions
 * registered in backRefs, and objects whose definition is found by index, then hands them to the
 * inherited readBeamedShape. skipValue walks any value without building it, and FieldNameCursor
 * uses it to drop fields.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.collection.list._internal._byte.ByteListTrojan;
import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.numeric.Numerics;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.ValueReader;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("Duplicates")
final class BeamDecoderImpl extends ObjectDecoder implements WireTags {
    
    /**
     * Holds the class definitions met so far in this stream: readBeamedInline and the legacy
     * inline case create them here, and the by-index paths look them up with findDef.
     */
    private final TunnelDefRegistry backRefs = new TunnelDefRegistry(tunnel);
    private final TagValueReader values;
    /**
     * Last index handed to an object that is neither lenient nor faceless; readObjectIndex
     * pre-increments it, so the first such object gets 1. No shown code resets it.
     */
    private int implicitObjectCount;
    // the compressed and the legacy wire format use different tag bytes
    private final boolean compressed;
    
    BeamDecoderImpl(final AbstractMaterializer materializer) {
        super(materializer);
        values = new TagValueReader(materializer.tunnel, materializer.counter);
        // Every method whose tags differ between the formats branches on this flag, so a single
        // decoder never mixes the two tag sets.
        compressed = values.hasHeader;
    }
    
    @Override
    public boolean readBoolean() throws IOException {
        // The tag is consumed before the switch; any byte other than the two boolean tags of the
        // active format is rejected as corruption.
        final byte tag = tunnel.readByte();
        try {
            if (compressed) {
                switch (tag) {
                    case TAG_V9_TRUE:
                        return true;
                    case TAG_V9_FALSE:
                        return false;
                    default:
                        throw new CorruptTunnelException(tunnel, "wrong tag: " + Numerics.toHex2(tag));
                }
            } else {
                switch (tag) {
                    case TAG_V2_TRUE:
                        return true;
                    case TAG_V2_FALSE:
                        return false;
                    default:
                        throw new CorruptTunnelException(tunnel, "wrong tag: " + Numerics.toHex2(tag));
                }
            }
        } catch (IOException e) {
            throw passThrough(e);
        }
    }
    
    @Override
    public byte readByte() throws IOException {
        return values.readByteValue();
    }
    
    @Override
    public int readInt() throws IOException {
        return values.readInt();
    }
    
    @Override
    public long readLong() throws IOException {
        return values.readLong();
    }
    
    @Override
    public double readDouble() throws IOException {
        final byte tag = tunnel.readByte();
        // A compressed long keeps its value inside the tag byte. The byte is pushed back so
        // readLong can decode the whole encoding, and then the result is widened to double.
        if (WireTags.isCompressedLong(tag)) {
            tunnel.undoReadByte();
            final long val = values.readLong();
            final double val2 = val;
            if (val2 != val) {
                throw new CorruptTunnelException(tunnel, "precision lost on cast to double, long was " + val);
            }
            return val2;
        } else {
            try {
                if (compressed) {
                    // In the compressed format a 4-byte float is widened to double; any other tag
                    // must be the 8-byte float tag.
                    if (tag == TAG_V9_FLOAT_4) {
                        return tunnel.readFloat();
                    }
                    expectTag(TAG_V9_FLOAT_8, tag);
                    return tunnel.readDouble();
                } else {
                    switch (tag) {
                        case TAG_V2_FLOAT_4:
                            return tunnel.readFloat();
                        // Only the legacy format has the two decimal tags; TagValueReader turns
                        // their payload into seconds.
                        case TAG_V2_DECIMAL_3:
                            return values.readSecondsFromMillis();
                        case TAG_V2_DECIMAL_6:
                            return values.readSecondsFromMicros();
                        default:
                            expectTag(TAG_V2_FLOAT_8, tag);
                            return tunnel.readDouble();
                    }
                }
            } catch (final IOException e) {
                throw passThrough(e);
            }
        }
    }
    
    @NotNull
    @Override
    public String readString() throws IOException {
        return values.readAsString();
    }
    
    @Override
    public boolean @NotNull [] readBooleanArray() throws IOException {
        // Boolean and byte arrays carry their own tag in both formats. They are counted after the
        // read, once their length is known.
        expectTag(compressed ? TAG_V9_BOOLEAN_ARRAY : TAG_V2_BOOLEAN_ARRAY, tunnel.readByte());
        final boolean[] result = values.readBooleans();
        counter.countBooleanArray(false, result.length);
        return result;
    }
    
    @Override
    public byte @NotNull [] readByteArray() throws IOException {
        expectTag(compressed ? TAG_V9_BYTE_ARRAY : TAG_V2_BYTE_ARRAY, tunnel.readByte());
        final byte[] result = values.readBytes();
        counter.countByteArray(false, result.length);
        return result;
    }
    
    @Override
    public int @NotNull [] readIntArray() throws IOException {
        // readArraySize reads the compressed array tag or a legacy list tag, so both formats end
        // with a plain element count. The count goes to the counter before the array is allocated.
        final int num = readArraySize(TAG_V9_INT_ARRAY);
        counter.countIntArray(true, num);
        final int[] result = new int[num];
        try {
            for (int i = 0; i < num; i++) {
                result[i] = readInt();
            }
            return result;
        } catch (final IOException e) {
            throw passThrough(e);
        }
    }
    
    @Override
    public long @NotNull [] readLongArray() throws IOException {
        final int num = readArraySize(TAG_V9_LONG_ARRAY);
        counter.countLongArray(true, num);
        final long[] result = new long[num];
        try {
            for (int i = 0; i < num; i++) {
                result[i] = readLong();
            }
            return result;
        } catch (final IOException e) {
            throw passThrough(e);
        }
    }
    
    @Override
    public double @NotNull [] readDoubleArray() throws IOException {
        final int num = readArraySize(TAG_V9_DOUBLE_ARRAY);
        counter.countDoubleArray(true, num);
        final double[] result = new double[num];
        try {
            for (int i = 0; i < num; i++) {
                // Each element is a full tagged double, so one array may mix float, double and
                // compressed-long elements.
                result[i] = readDouble();
            }
            return result;
        } catch (final IOException e) {
            throw passThrough(e);
        }
    }
    
    @NotNull
    @Override
    public <SEQ, E> SEQ readSequence(
            @NotNull final ValueReader.Creator<SEQ> creator,
            @NotNull final ValueReader.SequenceInjector<SEQ, E> injector,
            @NotNull final ValueReader.Trimmer<SEQ> trimmer,
            @NotNull final GenericReader<E> elementReader) throws IOException {
        // The size comes from the tag itself for short lists, or from a following int after
        // TAG_LIST.
        final int n = readTagIndex(TAG_SHORT_LIST_FLAG_START, TAG_SHORT_LIST_FLAG_END, TAG_LIST);
        // An identity check against skipReader: in skip mode the elements are consumed but never
        // injected, so creator's container goes to trimmer unfilled.
        final boolean skip = elementReader == skipReader;
        counter.countSequence(n);
        SEQ seq = creator.create(n);
        try {
            for (int i = 0; i < n; i++) {
                if (skip) {
                    skipValue();
                } else {
                    // The injector may return a different container, so the result is reassigned
                    // and passed on to later calls and to the trimmer.
                    seq = injector.inject(seq, i, elementReader.read(this));
                }
            }
            return trimmer.trim(seq, n);
        } catch (final IOException e) {
            throw passThrough(e);
        }
    }
    
    @NotNull
    @Override
    public <MAP, K, V> MAP readMap(
            @NotNull final ValueReader.Creator<MAP> creator,
            @NotNull final ValueReader.MapInjector<MAP, K, V> injector,
            @NotNull final ValueReader.Trimmer<MAP> trimmer,
            @NotNull final GenericReader<K> keyReader,
            final GenericReader<V> valueReader) throws IOException {
        final int n = readTagIndex(TAG_SHORT_MAP_FLAG_START, TAG_SHORT_MAP_FLAG_END, TAG_MAP);
        // Only the key reader decides skip mode; in that mode the value reader is never called.
        final boolean skip = keyReader == skipReader;
        counter.countMap(n);
        MAP map = creator.create(n);
        try {
            for (int i = 0; i < n; i++) {
                if (skip) {
                    skipValue();
                    skipValue();
                } else {
                    // Java evaluates arguments from left to right, so the key is read from the
                    // tunnel before its value, matching the wire order.
                    map = injector.inject(map, i, keyReader.read(this), valueReader.read(this));
                }
            }
            return trimmer.trim(map, n);
        } catch (final IOException e) {
            throw passThrough(e);
        }
    }
    
    @Override
    boolean isCompressed() {
        return compressed;
    }
    
    @Override
    void expectEnd() throws IOException {
        try {
            // The legacy format has no end marker, so nothing is checked there.
            if (!compressed) {
                return;
            }
            if (tunnel.available()) {
                // The compressed format must end with the object-graph end tag. If the tunnel is
                // empty, control falls through to the eof error below.
                expectTag(TAG_V9_OBJECT_GRAPH_END, tunnel.readByte());
                return;
            }
        } catch (final IOException e) {
            throw passThrough(e);
        }
        throw new CorruptTunnelException(tunnel, "unexpected eof, 0x" + Numerics.toHex2(TAG_V9_OBJECT_GRAPH_END) + " expected");
    }
    
    @Override
    ObjectDecoder.@NotNull FieldCursor
    openFields(
            final BeamableDefHolder holder,
            final int objectIndex) {
        // The holder is cast to ObjectShapeDef, so callers must pass one, or a ClassCastException
        // follows.
        return new FieldNameCursor((ObjectShapeDef) holder, objectIndex);
    }
    
    @Override
    boolean readNullFlag() throws IOException {
        final byte tag = tunnel.readByte();
        if (tag == TAG_NULL) {
            return true;
        }
        // Only a null tag is consumed. Any other byte is pushed back so the value's own reader
        // sees its tag.
        tunnel.undoReadByte();
        return false;
    }
    
    @NotNull
    @Override
    <T extends Beamable> T readBeamableObject(@NotNull final Class<T> cls, final GenericReader<?>... ctorReaders)
            throws IOException {
        try {
            // Secret classes have a special layout only in the legacy format: a secret tag
            // followed by a byte array. That array is wrapped as an IByteList and turned back into
            // the object by SECRET_BUILDER.
            if (compressed || !ScottyV2SecretHandler.isSecretClass(cls)) {
                final T beamable = readBeamableTagged(cls, ctorReaders);
                assert beamable != null;
                return beamable;
            } else {
                expectTag(TAG_V2_SECRET, tunnel.readByte());
                final IByteList toBeam = ByteListTrojan.createInternal(values.readBytes());
                return (T) ScottyV2SecretHandler.SECRET_BUILDER.apply(toBeam);
            }
        } catch (final IOException e) {
            throw passThrough(e);
        }
    }
    
    @NotNull
    @Override
    Object readUntyped() throws IOException {
        // Untyped reads depend on the compressed tag set and are only valid in that format.
        assert compressed;
        final byte tag = tunnel.readByte();
        try {
            // The tag of a short Latin-1 string is pushed back because readString decodes the
            // length from that tag.
            if (WireTags.isShortLatin1Tag(tag)) {
                tunnel.undoReadByte();
                return readString();
            }
            switch (tag) {
                case TAG_V9_BYTE:
                    // The byte after the tag is the value itself and is returned boxed as a Byte.
                    return tunnel.readByte();
                case TAG_V9_INT:
                    final int intVal = readInt();
                    counter.countInt(intVal);
                    return intVal;
                case TAG_V9_LONG:
                    final long longVal = readLong();
                    counter.countLong();
                    return longVal;
                case TAG_V9_DOUBLE:
                    final double doubleVal = readDouble();
                    counter.countDouble();
                    return doubleVal;
                case TAG_UTF_8:
                    // For both long string forms, an int length is read first, then that many
                    // characters are decoded in the tag's encoding.
                    return values.readUnicode(readInt());
                case TAG_LATIN1:
                    return values.readLatin1String(readInt());
                case TAG_V9_FALSE:
                    return Boolean.FALSE;
                case TAG_V9_TRUE:
                    return Boolean.TRUE;
                case TAG_V9_CLASS_DEF:
                case TAG_V9_CLASS_DEF_ONLY_MANDATORY_FIELDS:
                case TAG_V9_CLASS_REF:
                case TAG_V9_REF:
                    // Object tags are pushed back so the inherited readBeamable can dispatch on
                    // them again, with the generic readers that accept any field.
                    tunnel.undoReadByte();
                    return readBeamable(Beamable.class, ObjectDecoder.ANY_GENERIC_READERS);
                default:
                    throw new CorruptTunnelException(tunnel, "wrong tag while reading any: " + Numerics.toHex2(tag));
            }
        } catch (final IOException e) {
            throw passThrough(e);
        }
    }
    
    @Nullable
    private <T extends Beamable> T readBackRef(final boolean unreal) throws IOException {
        // The index is always read, so the stream advances even in skip mode, where ctorReaders is
        // noReaders and null is returned without a lookup.
        final int index = readInt();
        if (unreal) {
            return null;
        } else {
            // The cast is unchecked. A back-reference to an object of another type fails only
            // later, when the caller uses it as T.
            return (T) beamables.get(index);
        }
    }
    
    @Nullable
    private <T extends Beamable> T readBeamedInline(
            final Class<T> cls, final GenericReader<?>[] ctorReaders,
            final boolean pinned) throws IOException {
        // Reading with noReaders marks the object as unreal, the same mode skipValue uses; the
        // flag goes into the created definition.
        final boolean unreal = ctorReaders == noReaders;
        // Four ints always precede the fields in this order: the tunnel class number, vendor id,
        // class id and field count.
        final int tunnelClassNo = readInt();
        final int vendorId = readInt();
        final int classId = readInt();
        final int fieldCount = readInt();
        try {
            // Field counts above 100 are rejected before any field name is read, which bounds the
            // loop below.
            if (fieldCount > 100) {
                throw new CorruptTunnelException(tunnel, "too many beamed fields: " + fieldCount);
            }
        } catch (final IOException e) {
            throw passThrough(e);
        }
        final ObjectShapeDef descriptor;
        // The mandatory-fields-only tag sends no field names, so the definition is built from the
        // count alone. Otherwise fieldCount names follow, each paired with "?" as its first part.
        if (pinned) {
            descriptor = backRefs.createDefFromCount(unreal, vendorId, classId, tunnelClassNo, fieldCount);
        } else {
            final IListBuilder<FieldEntry> fields = IListBuilder.of();
            for (int i = 0; i < fieldCount; i++) {
                final String name = values.readAsString();
                fields.inject(new FieldEntry("?", name));
            }
            descriptor = backRefs.createDefFromList(unreal, vendorId, classId, tunnelClassNo, false, fields.build());
        }
        // The object's index follows the definition, and readBeamedShape then reads the fields
        // against that definition.
        final int index = readInt();
        return readBeamedShape(descriptor, index, cls, ctorReaders);
    }
    
    @Nullable
    private <T extends Beamable> T readBeamedByIndex(
            final Class<T> cls, final GenericReader<?>[] ctorReaders)
            throws IOException {
        // Both a definition index and a slot index are read. The definition must already be in
        // backRefs from an earlier inline definition.
        final int classDefIndex = readInt();
        final int slotIndex = readInt();
        final ObjectShapeDef descriptor = backRefs.findDef(classDefIndex);
        return readBeamedShape(descriptor, slotIndex, cls, ctorReaders);
    }
    
    private int readObjectIndex(final ObjectShapeDef descriptor) throws IOException {
        try {
            // A lenient definition sends the index explicitly, a faceless one always uses 0, and
            // any other takes the next implicit number; for example, three such objects in a row
            // get 1, 2 and 3.
            if (descriptor.lenient) {
                return readInt();
            } else if (descriptor.faceless) {
                return 0;
            } else {
                return ++implicitObjectCount;
            }
        } catch (final IOException e) {
            throw passThrough(e);
        }
    }
    
    @Nullable
    private <T extends Beamable> T readBeamableTagged(final Class<T> cls, final GenericReader<?>[] ctorReaders)
            throws IOException {
        final byte tag = tunnel.readByte();
        // The compressed branch returns or throws in every case, so control reaches the legacy
        // switch below only when compressed is false.
        if (compressed) {
            switch (tag) {
                case TAG_V9_REF:
                    return readBackRef(ctorReaders == noReaders);
                case TAG_V9_CLASS_DEF:
                    return readBeamedInline(cls, ctorReaders, false);
                case TAG_V9_CLASS_DEF_ONLY_MANDATORY_FIELDS:
                    return readBeamedInline(cls, ctorReaders, true);
                case TAG_V9_CLASS_REF:
                    return readBeamedByIndex(cls, ctorReaders);
                default:
                    throw new CorruptTunnelException(tunnel, "wrong tag " + Numerics.toHex2(tag));
            }
        }
        try {
            switch (tag) {
                case TAG_V2_OBJECT_START_WITH_CLASS_REF_V2: {
                    return readBeamedByIndex(cls, ctorReaders);
                }
                // The older class-reference form sends no slot index; readObjectIndex derives it
                // from the definition's flags.
                case TAG_V2_OBJECT_START_WITH_CLASS_REF_V1: {
                    final int typeIndex = readInt();
                    final ObjectShapeDef descriptor = backRefs.findDef(typeIndex);
                    final int beamIndex = readObjectIndex(descriptor);
                    return readBeamedShape(descriptor, beamIndex, cls, ctorReaders);
                }
                case TAG_V2_OBJECT_START_WITH_CLASS_DEF_V2: {
                    return readBeamedInline(cls, ctorReaders, false);
                }
                case TAG_V2_REF: {
                    return readBackRef(ctorReaders == noReaders);
                }
                case TAG_V2_OBJECT_START_WITH_CLASS_DEF_V1: {
                    // legacy v2 layout: a leading string, then type, object and field count
                    values.readAsString();
                    final int vendorId = readInt();
                    final int classId = readInt();
                    final int num = readInt();
                    try {
                        // This legacy form reads its field count as num and rejects values over
                        // 101.
                        if (num > 101) {
                            throw new CorruptTunnelException(tunnel, "too many beamed fields: " + num);
                        }
                    } catch (final IOException e) {
                        throw passThrough(e);
                    }
                    final IListBuilder<FieldEntry> fields = IListBuilder.of();
                    boolean lean = false;
                    // Each field is a key string and a value string. If the first pair's value is
                    // "$ref", that pair is dropped and the definition is marked lean instead.
                    for (int i = 0; i < num; i++) {
                        final String key = values.readAsString();
                        final String value = values.readAsString();
                        if (i == 0 && value.equals("$ref")) {
                            lean = true;
                            continue;
                        }
                        fields.inject(new FieldEntry(key, value));
                    }
                    // This layout carries no tunnel class number, so -1 is passed in its place.
                    final ObjectShapeDef descriptor = backRefs.createDefFromList(ctorReaders == noReaders, vendorId, classId, -1, lean, fields.build());
                    final int index = readObjectIndex(descriptor);
                    return readBeamedShape(descriptor, index, cls, ctorReaders);
                }
                case TAG_V2_FACELESS_START_WITH_CLASS_REF: {
                    // Faceless objects carry only a type index; their object index is always 0.
                    final int beamIndex = 0;
                    final int typeIndex = readInt();
                    final ObjectShapeDef descriptor = backRefs.findDef(typeIndex);
                    return readBeamedShape(descriptor, beamIndex, cls, ctorReaders);
                }
                default: {
                    throw new CorruptTunnelException(tunnel, "wrong tag " + Numerics.toHex2(tag));
                }
            }
        } catch (final IOException e) {
            throw passThrough(e);
        }
    }
    
    /** V1 and V2 write int, long and double arrays as sequences, small ones with the size in the tag. */
    private int readArraySize(final byte compressedTag) throws IOException {
        // Legacy streams have no dedicated numeric array tags, so the size is read as a sequence
        // size through readTagIndex.
        if (!compressed) {
            return readTagIndex(TAG_SHORT_LIST_FLAG_START, TAG_SHORT_LIST_FLAG_END, TAG_LIST);
        }
        expectTag(compressedTag, tunnel.readByte());
        return readInt();
    }
    
    private int readTagIndex(final byte start, final byte max, final byte array) throws IOException {
        final byte tag = tunnel.readByte();
        // readIndexedInt yields -1 for a tag outside the accepted range that is also not the
        // explicit-size tag, and that case is turned into a corruption error.
        final int n = values.readIndexedInt(tag, start, max, array);
        try {
            if (n == -1) {
                throw new CorruptTunnelException(tunnel, "unexpected tag: 0x" + Numerics.toHex2(tag));
            }
            return n;
        } catch (final IOException e) {
            throw passThrough(e);
        }
    }
    
    private void skipValue() throws IOException {
        final byte tag = tunnel.readByte();
        try {
            if (tag == TAG_NULL) {
                return;
            } else if (WireTags.isCompressedLong(tag)) {
                tunnel.undoReadByte();
                values.readLong();
                return;
            } else if (WireTags.isShortLatin1Tag(tag)) {
                // A short Latin-1 tag carries the string length. For example, the tag
                // TAG_SHORT_LATIN1_START + 5 skips 5 bytes.
                tunnel.skip(tag - TAG_SHORT_LATIN1_START);
                return;
            }
        } catch (final IOException e) {
            throw passThrough(e);
        }
        try {
            // sequences: 46 carries an explicit size, 14..31 encode it in the tag
            if (tag == TAG_LIST || tag >= TAG_SHORT_LIST_FLAG_START && tag <= TAG_SHORT_LIST_FLAG_END) {
                // For example, tag 17 gives a count of 17 - 14 = 3 nested values, each skipped
                // recursively, so nesting depth becomes recursion depth.
                final int num = tag == TAG_LIST ? readInt() : tag - TAG_SHORT_LIST_FLAG_START;
                for (int i = 0; i < num; i++) {
                    skipValue();
                }
                return;
            }
            // maps: 33 carries an explicit size, 35..44 encode it in the tag
            if (tag == TAG_MAP || tag >= TAG_SHORT_MAP_FLAG_START && tag <= TAG_SHORT_MAP_FLAG_END) {
                // Each map entry is a key and a value, so tag 37 means 2 entries and four skipped
                // values.
                final int num = tag == TAG_MAP ? readInt() : tag - TAG_SHORT_MAP_FLAG_START;
                for (int i = 0; i < num; i++) {
                    skipValue();
                    skipValue();
                }
                return;
            }
            if (compressed) {
                switch (tag) {
                    case TAG_V9_BYTE:
                        tunnel.skip(1);
                        return;
                    case TAG_V9_INT:
                        readInt();
                        return;
                    case TAG_V9_LONG:
                        readLong();
                        return;
                    case TAG_V9_DOUBLE:
                        readDouble();
                        return;
                    case TAG_UTF_8:
                        // Strings are decoded and then discarded, because their length prefix is
                        // an int that must be read before the characters can be passed over.
                        values.readUnicode(readInt());
                        return;
                    case TAG_LATIN1:
                        values.readLatin1String(readInt());
                        return;
                    case TAG_V9_FLOAT_4:
                        tunnel.skip(4);
                        return;
                    case TAG_V9_FLOAT_8:
                        tunnel.skip(8);
                        return;
                    case TAG_V9_FALSE:
                    case TAG_V9_TRUE:
                        return;
                    case TAG_V9_BOOLEAN_ARRAY:
                        values.readBooleans();
                        return;
                    case TAG_V9_BYTE_ARRAY:
                        values.readBytes();
                        return;
                    case TAG_V9_INT_ARRAY:
                    case TAG_V9_LONG_ARRAY:
                    case TAG_V9_DOUBLE_ARRAY:
                        // The count is read once, and then one element is consumed per step. Int
                        // and long arrays both go through readLong; double arrays use readDouble
                        // because each element has its own float tag.
                        for (int i = readInt(); i > 0; i--) {
                            if (tag == TAG_V9_DOUBLE_ARRAY) {
                                readDouble();
                            } else {
                                values.readLong();
                            }
                        }
                        return;
                    case TAG_V9_CLASS_DEF:
                    case TAG_V9_CLASS_DEF_ONLY_MANDATORY_FIELDS:
                    case TAG_V9_CLASS_REF:
                    case TAG_V9_REF:
                        // The tag is pushed back and the object is read with noReaders, so
                        // back-references are not looked up and the read runs in unreal mode.
                        tunnel.undoReadByte();
                        readBeamableTagged(Beamable.class, noReaders);
                        return;
                    default:
                        throw new CorruptTunnelException(tunnel, "unknown tag " + Numerics.toHex2(tag));
                }
            } else {
                switch (tag) {
                    case TAG_V2_FLOAT_4:
                        tunnel.skip(4);
                        return;
                    case TAG_V2_FLOAT_8:
                        tunnel.skip(8);
                        return;
                    case TAG_V2_DECIMAL_3:
                    case TAG_V2_DECIMAL_6:
                        // Legacy decimals store their payload as a long, so reading that long is
                        // enough to pass over them.
                        values.readLong();
                        return;
                    case TAG_UTF_8:
                        values.readUnicode(readInt());
                        return;
                    case TAG_LATIN1:
                        values.readLatin1String(readInt());
                        return;
                    case TAG_V2_BYTE_ARRAY:
                    // Secrets share the byte-array layout, so both are passed over the same way.
                    case TAG_V2_SECRET:
                        values.readBytes();
                        return;
                    case TAG_V2_BOOLEAN_ARRAY:
                        values.readBooleans();
                        return;
                    case TAG_V2_TRUE:
                    case TAG_V2_FALSE:
                        return;
                    case TAG_V2_OBJECT_START_WITH_CLASS_DEF_V2:
                    case TAG_V2_OBJECT_START_WITH_CLASS_REF_V2:
                    case TAG_V2_FACELESS_START_WITH_CLASS_REF:
                    case TAG_V2_OBJECT_START_WITH_CLASS_DEF_V1:
                    case TAG_V2_OBJECT_START_WITH_CLASS_REF_V1:
                    case TAG_V2_REF:
                        tunnel.undoReadByte();
                        // All six legacy object tags go back through readBeamableTagged, so class
                        // definitions met while skipping are still created in backRefs.
                        readBeamableTagged(Beamable.class, noReaders);
                        return;
                    default:
                        throw new CorruptTunnelException(tunnel, "unknown currentByte " + tag);
                }
            }
        } catch (final IOException e) {
            throw passThrough(e);
        }
    }
    
    private void expectTag(final byte wanted, final byte actually) throws IOException {
        try {
            // Both bytes are shown in hex in the message.
            if (wanted != actually) {
                throw new CorruptTunnelException(tunnel, "wrong tag: expected: " + Numerics.toHex2(wanted) + ", was: " + Numerics.toHex2(actually));
            }
        } catch (final IOException e) {
            throw passThrough(e);
        }
    }
    
    private static IOException passThrough(final IOException e) {
        // Returns the same exception unchanged, so each throw passThrough(e) in a catch block
        // rethrows the original IOException.
        return e;
    }
    
    /**
     * Walks the field names of one definition in the order they arrived on the wire. The base
     * FieldCursor gets the definition, its short-form flag and the object index.
     */
    private final class FieldNameCursor extends ObjectDecoder.FieldCursor {
        private final ObjectShapeDef descriptor;
        /**
         * Starts at 0 and only moves forward; a cursor serves one object.
         */
        private int cursor;
        
        private FieldNameCursor(final ObjectShapeDef descriptor, int i) {
            super(descriptor.beamableDef,
                    descriptor.isShortForm(), i);
            this.descriptor = descriptor;
        }
        
        @Override
        String nextFieldName() {
            // Returns null once every entry up to fieldCount has been handed out. Otherwise it
            // returns the current name and then advances.
            return cursor == descriptor.fieldCount ? null :
                    descriptor.fieldEntries.get(cursor++).fieldName;
        }
        
        @Override
        void skipField() throws IOException {
            // Consumes the current field's value so the next field starts at the right byte. The
            // cursor itself is moved only by nextFieldName.
            skipValue();
        }
    }
}
