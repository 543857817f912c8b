/*
 * V9 binary writer that opens each graph with a start tag, matching the base writer's V9 end tag,
 * and encodes integers with V9 tag compression. Each object is written as a class definition on
 * first use or a class reference afterwards, followed by its object index. Field names are sent
 * only when a definition requires or requests them. Boxed numbers get a type tag before the value,
 * while secrets are not supported and throw.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.io._internal.TagCompressionV9;
import com.calnolio.base.io.particle.WParticleTunnel;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CompressedV9Writer extends BinaryWriter {

    CompressedV9Writer(WParticleTunnel destination, TransporterSettings settings, @Nullable AbstractEncoder delegate) {
        super(destination, settings, delegate);
    }

    @Override
    void startGraph() throws IOException {
        // Pairs with endGraph in BinaryWriter, which writes TAG_V9_OBJECT_GRAPH_END when atLeastV9
        // is set.
        tunnel.writeByte(TAG_V9_START_OBJECT_GRAPH);
    }

    @Override
    void writeObjectBody(InternalBeamableDef<?> def, int objectIndex, int defId, boolean isNew) throws IOException {
        if (isNew) {
            assert def.fieldCount >= 0;
            // The tag tells the reader whether names follow. The field count is written either
            // way.
            boolean includeFieldNames = def.fieldNamesRequired || def.fieldNamesRequested;
            tunnel.writeByte(includeFieldNames ? TAG_V9_CLASS_DEF : TAG_V9_CLASS_DEF_ONLY_MANDATORY_FIELDS);
            writeCount(defId);
            writeCount(def.typeId.vendorId);
            writeCount(def.typeId.classId);
            writeCount(def.fieldCount);
            if (includeFieldNames) {
                FieldNode fieldNode = def.firstField;
                int i = 0;
                while (fieldNode != null) {
                    i += 1;
                    writeString(fieldNode.field.fieldInMessageName);
                    fieldNode = fieldNode.next;
                }
                assert i == def.fieldCount;
            }
        } else {
            tunnel.writeByte(TAG_V9_CLASS_REF);
            writeCount(defId);
        }
        // Unlike the V2 compact form, the object index is always written, including 0.
        writeCount(objectIndex);
    }

    @Override
    void writeBooleanValue(boolean value) throws IOException {
        tunnel.writeByte(value ? TAG_V9_TRUE : TAG_V9_FALSE);
    }

    @Override
    void writeByte(byte value) throws IOException {
        TagCompressionV9.writeTagCompressedLong(tunnel, value);
    }

    @Override
    void writeCount(int value) throws IOException {
        TagCompressionV9.writeTagCompressedLong(tunnel, value);
    }

    @Override
    void writeLong(long value) throws IOException {
        TagCompressionV9.writeTagCompressedLong(tunnel, value);
    }

    @Override
    void writeDouble(double value) throws IOException {
        // exact as a long
        long asLong = (long) value;
        if (asLong == value) {
            writeLong(asLong);
            return;
        }
        // exact as a float
        float asFloat = (float) value;
        // There are no decimal forms here: anything not exact as a long or a float, such as 0.1,
        // takes the full 8 bytes.
        if (asFloat == value || Double.isNaN(value)) {
            tunnel.writeByte(TAG_V9_FLOAT_4);
            tunnel.writeFloat(asFloat);
            return;
        }
        // full double
        tunnel.writeByte(TAG_V9_FLOAT_8);
        tunnel.writeDouble(value);
    }

    @Override
    void writeByte(@NotNull Byte value) throws IOException {
        tunnel.writeByte(TAG_V9_BYTE);
        // The boxed byte is written raw after its tag, not compressed.
        tunnel.writeByte(value);
    }

    @Override
    void writeInt(@NotNull Integer value) throws IOException {
        tunnel.writeByte(TAG_V9_INT);
        writeCount(value);
    }

    @Override
    void writeLong(@NotNull Long value) throws IOException {
        tunnel.writeByte(TAG_V9_LONG);
        // The cast selects the primitive overload; without it the call would resolve back to this
        // method and recurse.
        writeLong((long) value);
    }

    @Override
    void writeDouble(@NotNull Double value) throws IOException {
        tunnel.writeByte(TAG_V9_DOUBLE);
        // The cast selects the primitive overload; without it the call would resolve back to this
        // method and recurse.
        writeDouble((double) value);
    }

    @Override
    void writeReference(int value) throws IOException {
        tunnel.writeByte(TAG_V9_REF);
        writeCount(value);
    }

    @Override
    void writeSecret(@NotNull byte[] value) {
        // This writer has no encoding for secrets, so calling this throws
        // ShouldNeverHappenException.
        throw new ShouldNeverHappenException();
    }
}
