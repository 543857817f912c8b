/*
 * Pre-V9 binary writer that encodes every integer with V2 tag compression. Object headers take one
 * of two layouts, chosen per object by atLeastV2: a full one that spells out the class name and
 * each field's type and name, and a compact one that sends field names only and can omit the
 * object index. Each double is shrunk to the first exact form among integer, float, three decimals
 * and six decimals, falling back to a full double. Graphs get no start marker, and the end marker
 * is left to the base writer's V9 check. Boxed number writers are not supported here and throw.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.io._internal.TagCompressionV2;
import com.calnolio.base.io.particle.WParticleTunnel;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CompressedV2Writer extends BinaryWriter {

    CompressedV2Writer(WParticleTunnel destination, TransporterSettings settings, @Nullable AbstractEncoder delegate) {
        super(destination, settings, delegate);
    }

    @Override
    void startGraph() {
        // implicit start
    }

    @Override
    void writeObjectBody(InternalBeamableDef<?> def, int objectIndex, int defIndex, boolean isNew) throws IOException {
        if (atLeastV2) {
            writeObjectCompact(def, objectIndex, defIndex, isNew);
        } else {
            writeObjectFull(def, objectIndex, defIndex, isNew);
        }
    }

    @Override
    void writeBooleanValue(boolean value) throws IOException {
        tunnel.writeByte(value ? TAG_V2_TRUE : TAG_V2_FALSE);
    }

    @Override
    void writeByte(byte value) throws IOException {
        // Bytes, counts and longs share one variable-length encoding, so a byte costs no more than
        // its compressed value.
        TagCompressionV2.writeTagCompressedLong(tunnel, value);
    }

    @Override
    void writeCount(int value) throws IOException {
        TagCompressionV2.writeTagCompressedLong(tunnel, value);
    }

    @Override
    void writeLong(long value) throws IOException {
        TagCompressionV2.writeTagCompressedLong(tunnel, value);
    }

    @Override
    void writeDouble(double value) throws IOException {
        // exact as a long
        long asLong = (long) value;
        // NaN and infinities fail this test, because (long) NaN is 0 and (long) infinity is
        // Long.MAX_VALUE, and neither equals the value. Infinity then passes the float check,
        // since the float cast keeps it infinite.
        if (asLong == value) {
            writeLong(asLong);
            return;
        }
        // exact as a float
        float asFloat = (float) value;
        // NaN needs its own test because it never compares equal, even to itself. Plain fractions
        // such as 2.5 land here: (long) 2.5 is 2, which fails the long check, but 2.5f equals 2.5
        // exactly.
        if (asFloat == value || Double.isNaN(value)) {
            tunnel.writeByte(TAG_V2_FLOAT_4);
            tunnel.writeFloat(asFloat);
            return;
        }
        // exact with 3 decimals (e.g. 12345 for value of 12.345)
        long longWithThreeDecimals = (long) (value * 1_000.0);
        // Multiplying back by 0.001 must reproduce the exact double, so any rounding in either
        // step sends the value on to the next form.
        if (longWithThreeDecimals * 0.001 == value) {
            tunnel.writeByte(TAG_V2_DECIMAL_3);
            writeLong(longWithThreeDecimals);
            return;
        }
        // exact with 6 decimals (e.g. 12345678 for value of 12.345678)
        long longWithSixDecimals = (long) (value * 1_000_000.0);
        if (longWithSixDecimals * 0.000001 == value) {
            tunnel.writeByte(TAG_V2_DECIMAL_6);
            writeLong(longWithSixDecimals);
            return;
        }
        // full double
        tunnel.writeByte(TAG_V2_FLOAT_8);
        tunnel.writeDouble(value);
    }

    @Override
    void writeByte(@NotNull Byte value) {
        // Boxed values are not written by this writer; reaching here throws
        // ShouldNeverHappenException.
        throw new ShouldNeverHappenException();
    }

    @Override
    void writeInt(@NotNull Integer value) {
        throw new ShouldNeverHappenException();
    }

    @Override
    void writeLong(@NotNull Long value) {
        throw new ShouldNeverHappenException();
    }

    @Override
    void writeDouble(@NotNull Double value) {
        throw new ShouldNeverHappenException();
    }

    @Override
    void writeReference(int value) throws IOException {
        // A back-reference is the tag followed by the referenced index as a count.
        tunnel.writeByte(TAG_V2_REF);
        writeCount(value);
    }

    @Override
    void writeSecret(@NotNull byte[] value) throws IOException {
        // A secret goes out as the tag, its byte length, and then the raw bytes.
        tunnel.writeByte(TAG_V2_SECRET);
        writeCount(value.length);
        tunnel.write(ByteBuffer.wrap(value));
    }

    /**
     * Used when atLeastV2 is false. A new definition writes its class name, its vendor and class
     * ids, then fieldCount + 1 type/name pairs: a leading int "$ref" pair followed by each field's
     * type name and message name. The new definition's own index is not written, while a known
     * definition writes only its index. Both cases end with the object index.
     */
    private void writeObjectFull(InternalBeamableDef<?> def, int objectIndex, int defId, boolean isNew) throws IOException {
        if (isNew) {
            assert def.fieldCount >= 0;
            tunnel.writeByte(TAG_V2_OBJECT_START_WITH_CLASS_DEF_V1);
            writeString(def.className());
            writeCount(def.typeId.vendorId);
            writeCount(def.typeId.classId);
            writeCount(def.fieldCount + 1);
            String intName = Types.INT.getName();
            // These goes through writeStringBody directly, with isLatin1 true and the char length,
            // which skips writeString's scan.
            writeStringBody(intName, intName.length(), true);
            String refName = "$ref";
            writeStringBody(refName, refName.length(), true);
            FieldNode fieldNode = def.firstField;
            int i = 0;
            while (fieldNode != null) {
                i += 1;
                writeString(fieldNode.field.type.getName());
                writeString(fieldNode.field.fieldInMessageName);
                fieldNode = fieldNode.next;
            }
            assert i == def.fieldCount;
        } else {
            tunnel.writeByte(TAG_V2_OBJECT_START_WITH_CLASS_REF_V1);
            writeCount(defId);
        }
        writeCount(objectIndex);
    }

    /**
     * Unlike the full form, a new definition here carries its own index and field names only,
     * without types. For a known definition, an objectIndex of 0 selects the faceless tag and
     * writes no object index; any other index is written after the definition index.
     */
    private void writeObjectCompact(InternalBeamableDef<?> def, int objectIndex, int defId, boolean isNew) throws IOException {
        if (isNew) {
            assert def.fieldCount >= 0;
            tunnel.writeByte(TAG_V2_OBJECT_START_WITH_CLASS_DEF_V2);
            writeCount(defId);
            writeCount(def.typeId.vendorId);
            writeCount(def.typeId.classId);
            writeCount(def.fieldCount);
            FieldNode fieldNode = def.firstField;
            int i = 0;
            while (fieldNode != null) {
                i += 1;
                writeString(fieldNode.field.fieldInMessageName);
                fieldNode = fieldNode.next;
            }
            assert i == def.fieldCount;
            writeCount(objectIndex);
        } else if (objectIndex != 0) {
            tunnel.writeByte(TAG_V2_OBJECT_START_WITH_CLASS_REF_V2);
            writeCount(defId);
            writeCount(objectIndex);
        } else {
            tunnel.writeByte(TAG_V2_FACELESS_START_WITH_CLASS_REF);
            writeCount(defId);
        }
    }
}
