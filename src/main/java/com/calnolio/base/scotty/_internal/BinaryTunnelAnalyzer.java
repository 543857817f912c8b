/*
 * Walks a tagged binary stream one tag at a time and reports each value, sequence, map, object and
 * back-reference to a visitor, without building the objects themselves. Tags common to both
 * formats are tried first, then either the V9 table or the legacy V2 table, depending on the
 * header found by detectV9. Open containers are kept as frames on the shared stack. Each frame
 * counts its finished children, and when the count is reached it closes itself and counts as one
 * finished child of the frame below it. For objects, the running count also picks which field
 * definition is announced before the next value.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.io.sugar.IoRunnable;
import com.calnolio.base.numeric.Numerics;
import com.calnolio.base.scotty.tool.TunnelAnalyzerBeamableDef;
import com.calnolio.base.scotty.tool.TunnelAnalyzerFieldDef;
import com.calnolio.base.scotty.tool.TunnelAnalyzerVisitor;
import com.calnolio.base.superjava.Open;

import java.io.IOException;
import java.util.Arrays;

final class BinaryTunnelAnalyzer extends AbstractTunnelReader<BinaryTunnelAnalyzer.Frame>
    implements WireTags {
  /**
   * A container whose end is known from a child count fixed when it is opened. Building one pushes
   * it and fires its start callback, so a frame is always on the stack while its children are
   * read.
   */
  @Open
  class Frame {
    /**
     * Number of direct children that must finish before the frame closes, for example 6 for a map
     * of 3 entries.
     */
    private final int expected;
    private final IoRunnable onEnd;
    /**
     * Children finished so far; a FieldFrame also uses it as the index of the next field.
     */
    int seen;

    /**
     * Pushing before start.run() means a start callback that reads from the stream (such as
     * readRefClassNo) reads the bytes that come right after the header. An empty container closes
     * at once and so still counts toward its parent.
     */
    private Frame(int expected, IoRunnable start, IoRunnable onEnd) throws IOException {
      this.expected = expected;
      this.onEnd = onEnd;
      stack.push(this);
      start.run();

      if (expected == 0) finish();
    }

    private void childCompleted() throws IOException {
      // The equality test means a frame closes exactly once, on its last child.
      if (++seen == expected) finish();
    }

    /**
     * Closing cascades: if the parent's last child was this frame, the parent closes too, and so
     * on down the stack in a single call chain.
     */
    private void finish() throws IOException {
      onEnd.run();
      stack.pop();
      if (!stack.isEmpty()) stack.peek().childCompleted();
    }
  }

  /**
   * An object frame whose child count is the definition's binary field count, so each child value
   * lines up with one field in order.
   */
  private final class FieldFrame extends Frame {
    private final TunnelAnalyzerBeamableDef def;

    private FieldFrame(TunnelAnalyzerBeamableDef def, IoRunnable start, IoRunnable onEnd)
        throws IOException {
      super(def.getBinaryFieldCount(), start, onEnd);
      this.def = def;
    }

    private TunnelAnalyzerFieldDef currentFieldDef() {
      // Read before the child completes, so seen still points at the field the coming value
      // belongs to.
      return def.getBinaryFieldDef(seen);
    }
  }

  private TagValueReader decoder;
  /**
   * True only while the first root-level tag is being handled; the legacy table uses it to tell
   * the first value from data that follows it.
   */
  private boolean atStart;

  BinaryTunnelAnalyzer(RParticleTunnel tunnel, CounterImpl counter) {
    super(tunnel, counter);
  }

  /**
   * The decoder is created here and every read path uses it, so this must run before readObjects.
   */
  @Override
  boolean detectV9() {
    decoder = new TagValueReader(tunnel, counter);
    return decoder.hasHeader;
  }

  @Override
  Progress readObjects(TunnelAnalyzerVisitor visitor) throws IOException {
    atStart = true;
    while (tunnel.available()) {
      if (dispatchTag(visitor, tunnel.readByte()) == Progress.DONE) return Progress.DONE;
      atStart = false;
    }

    return Progress.CONTINUE;
  }

  /**
   * The order matters: the shared families (compressed long, null, strings, sequences, maps) are
   * tried before the format-specific tables, so they are accepted in both formats and never end
   * legacy data.
   */
  private Progress dispatchTag(TunnelAnalyzerVisitor visitor, byte tag) throws IOException {
    // ---- value types encoded as data
    if (WireTags.isCompressedLong(tag)) {
      emitValue(
          visitor,
          () -> {
            // The tag byte is itself the first byte of the compressed long, so it is pushed back
            // before the decoder reads the number.
            tunnel.undoReadByte();
            visitor.handleUntypedLong(decoder.readLong());
          });
      return Progress.CONTINUE;
    }
    if (tag == TAG_NULL) {
      emitValue(visitor, visitor::handleNull);
      return Progress.CONTINUE;
    }
    {
      // A result of -1 means the tag is not in this family. Otherwise it is the length, taken
      // either from the short range or from a separate count after TAG_LATIN1.
      int stringLength = decoder.readIndexedInt(tag, TAG_SHORT_LATIN1_START, TAG_SHORT_LATIN1_END, TAG_LATIN1);
      if (stringLength != -1) {
        emitValue(
            visitor,
            () -> visitor.handleString(stringLength <= MAX_SHORT_LATIN1_LENGTH ? decoder.readLatin1ShortString(stringLength) : decoder.readLatin1String(stringLength)));
        return Progress.CONTINUE;
      }
    }
    if (tag == TAG_UTF_8) {
      emitValue(visitor, () -> visitor.handleString(decoder.readUnicode(decoder.readInt())));
      return Progress.CONTINUE;
    }

    // sequences
    {
      // The count is read the same way as for strings; this yields a frame that expects that many
      // child values.
      int sequenceCount = decoder.readIndexedInt(tag, TAG_SHORT_LIST_FLAG_START, TAG_SHORT_LIST_FLAG_END, TAG_LIST);
      if (sequenceCount != -1) {
        readSequence(visitor, sequenceCount, tag);
        return Progress.CONTINUE;
      }
    }

    // maps
    {
      int mapCount = decoder.readIndexedInt(tag, TAG_SHORT_MAP_FLAG_START, TAG_SHORT_MAP_FLAG_END, TAG_MAP);
      if (mapCount != -1) {
        readMap(visitor, mapCount, tag);
        return Progress.CONTINUE;
      }
    }

    if (isV9) {
      return dispatchV9Tag(visitor, tag);
    }

    return dispatchLegacyTag(visitor, tag);
  }

  private Progress dispatchLegacyTag(TunnelAnalyzerVisitor visitor, byte tag) throws IOException {
    // after the first value, a further tag at root level ends the data
    if (!atStart && stack.isEmpty()) {
      // The tag is pushed back, so the bytes that follow the data stay unread in the tunnel for
      // whatever reads next.
      tunnel.undoReadByte();
      visitor.done();
      return Progress.DONE;
    }

    switch (tag) {
      case TAG_V2_OBJECT_START_WITH_CLASS_REF_V1:
        readTypedObject(visitor);
        break;

      case TAG_V2_OBJECT_START_WITH_CLASS_REF_V2:
        readIndexedObject(visitor);
        break;

        // ---- primitive types
      case TAG_V2_TRUE:
        emitValue(visitor, () -> visitor.handleBoolean(true));
        break;
      case TAG_V2_FALSE:
        emitValue(visitor, () -> visitor.handleBoolean(false));
        break;
      case TAG_V2_FLOAT_8:
        emitValue(visitor, () -> visitor.handleUntypedDouble(tunnel.readDouble()));
        break;
      case TAG_V2_FLOAT_4:
        emitValue(visitor, () -> visitor.handleUntypedDouble(tunnel.readFloat()));
        break;

        // ---- value types encoded as arrays
      case TAG_V2_BOOLEAN_ARRAY:
        emitValue(visitor, () -> visitor.handleBooleanArray(decoder.readBooleans()));
        break;
      case TAG_V2_BYTE_ARRAY:
      // Secret payloads are reported to the visitor as plain byte arrays.
      case TAG_V2_SECRET:
        emitValue(visitor, () -> visitor.handleByteArray(decoder.readBytes()));
        break;

      case TAG_V2_DECIMAL_3:
        emitValue(visitor, () -> visitor.handleUntypedDouble(decoder.readSecondsFromMillis()));
        break;
      case TAG_V2_DECIMAL_6:
        emitValue(visitor, () -> visitor.handleUntypedDouble(decoder.readSecondsFromMicros()));
        break;

      case TAG_V2_FACELESS_START_WITH_CLASS_REF:
        readObject(visitor);
        break;

      case TAG_V2_OBJECT_START_WITH_CLASS_DEF_V2:
        readUnnamedObject(visitor, false);
        break;

        // ---- back-reference
      case TAG_V2_REF:
        readReference(visitor);
        break;

      case TAG_V2_OBJECT_START_WITH_CLASS_DEF_V1:
        readClassObject(visitor);
        break;

      default:
        // Reached at root only for the very first tag, because later root tags already returned
        // above; an unknown first tag ends the data without error, while inside a container it is
        // corrupt.
        if (stack.isEmpty()) {
          tunnel.undoReadByte();
          visitor.done();
          return Progress.DONE;
        }

        throw new CorruptTunnelException(tunnel, "unexpected tag: 0x" + Numerics.toHex2(tag));
    }
    return Progress.CONTINUE;
  }

  private Progress dispatchV9Tag(TunnelAnalyzerVisitor visitor, byte tag) throws IOException {
    switch (tag) {
      case TAG_V9_BYTE_ARRAY:
        emitValue(visitor, () -> visitor.handleByteArray(decoder.readBytes()));
        break;
      case TAG_V9_TRUE:
        emitValue(visitor, () -> visitor.handleBoolean(true));
        break;
      case TAG_V9_BOOLEAN_ARRAY:
        emitValue(visitor, () -> visitor.handleBooleanArray(decoder.readBooleans()));
        break;
      case TAG_V9_FALSE:
        emitValue(visitor, () -> visitor.handleBoolean(false));
        break;
      case TAG_V9_FLOAT_8:
        emitValue(visitor, () -> visitor.handleUntypedDouble(tunnel.readDouble()));
        break;
      case TAG_V9_FLOAT_4:
        emitValue(visitor, () -> visitor.handleUntypedDouble(tunnel.readFloat()));
        break;
      case TAG_V9_DOUBLE:
        emitValue(visitor, () -> visitor.handleDouble(readDoubleValue()));
        break;
      case TAG_V9_LONG:
        emitValue(visitor, () -> visitor.handleLong(decoder.readLong()));
        break;
      case TAG_V9_INT:
        emitValue(visitor, () -> visitor.handleInt(decoder.readInt()));
        break;
      case TAG_V9_BYTE:
        emitValue(visitor, () -> visitor.handleByte(tunnel.readByte()));
        break;
      case TAG_V9_DOUBLE_ARRAY:
        emitValue(
            visitor,
            () -> {
              // The element tags are read one by one through readDoubleValue, so each element may
              // be a compressed long or a 4- or 8-byte float.
              var arraySize = readArraySize();
              var result = new double[initialArrayCapacity(arraySize)];
              for (int i = 0; i < arraySize; i++) {
                if (i == result.length) {
                  result = Arrays.copyOf(result, grownArrayCapacity(result.length, arraySize));
                }
                result[i] = readDoubleValue();
              }
              visitor.handleDoubleArray(result);
            });
        break;
      case TAG_V9_LONG_ARRAY:
        emitValue(
            visitor,
            () -> {
              var arraySize = readArraySize();
              var result = new long[initialArrayCapacity(arraySize)];
              for (int i = 0; i < arraySize; i++) {
                if (i == result.length) {
                  result = Arrays.copyOf(result, grownArrayCapacity(result.length, arraySize));
                }
                result[i] = decoder.readLong();
              }
              visitor.handleLongArray(result);
            });
        break;
      case TAG_V9_INT_ARRAY:
        emitValue(
            visitor,
            () -> {
              var arraySize = readArraySize();
              var result = new int[initialArrayCapacity(arraySize)];
              for (int i = 0; i < arraySize; i++) {
                if (i == result.length) {
                  result = Arrays.copyOf(result, grownArrayCapacity(result.length, arraySize));
                }
                result[i] = decoder.readInt();
              }
              visitor.handleIntArray(result);
            });
        break;

        // ---- objects with an inline class layout
      case TAG_V9_CLASS_DEF:
        readUnnamedObject(visitor, false);
        break;

      case TAG_V9_CLASS_DEF_ONLY_MANDATORY_FIELDS:
        readUnnamedObject(visitor, true);
        break;

      case TAG_V9_CLASS_REF:
        readIndexedObject(visitor);
        break;

        // ---- back-reference
      case TAG_V9_REF:
        readReference(visitor);
        break;

        // ---- end of the object graph
      case TAG_V9_OBJECT_GRAPH_END:
        // The graph end marker is accepted only when no container is open; inside a container it
        // is corrupt.
        if (stack.isEmpty()) {
          visitor.endObjectGraph();
          visitor.done();
          return Progress.DONE;
        } else {
          throw new CorruptTunnelException(tunnel, "unexpected tag: 0x" + Numerics.toHex2(tag));
        }

      default:
        throw new CorruptTunnelException(tunnel, "unexpected tag: 0x" + Numerics.toHex2(tag));
    }
    return Progress.CONTINUE;
  }

  /**
   * Rejecting negative sizes keeps initialArrayCapacity from being handed a negative length.
   */
  private int readArraySize() throws IOException {
    int arraySize = decoder.readInt();
    if (arraySize < 0) {
      throw new CorruptTunnelException(tunnel, "negative array size: " + arraySize);
    }
    return arraySize;
  }

  // arrays grow while their elements are read, so a large announced size needs matching data
  private static int initialArrayCapacity(int arraySize) {
    // A capped first allocation means a forged size cannot reserve large memory before any element
    // has been read.
    return Math.min(arraySize, 1024);
  }

  /**
   * Doubles the capacity but never past the announced size. For a size of 3000 the capacity goes
   * 1024, 2048, 3000. The product is done in long so it cannot overflow int, and the floor of 1
   * keeps growth positive.
   */
  private static int grownArrayCapacity(int current, int arraySize) {
    return (int) Math.min(arraySize, Math.max(1L, current * 2L));
  }

  /**
   * Reads one tagged element of a double array, which may be a compressed long, an 8-byte float or
   * a 4-byte float; any other tag is corrupt.
   */
  private double readDoubleValue() throws IOException {
    byte tag = tunnel.readByte();
    if (WireTags.isCompressedLong(tag)) {
      // small double values may be encoded in a long
      tunnel.undoReadByte();
      // The tag was pushed back, so readLong sees the whole compressed encoding again.
      var longValue = decoder.readLong();
      double castedValue = longValue;
      if (castedValue == longValue) {
        return castedValue;
      } else {
        throw new CorruptTunnelException(
            tunnel, "precision lost on cast to double, long was " + longValue);
      }
    }
    if (tag == TAG_V9_FLOAT_8) return tunnel.readDouble();
    if (tag == TAG_V9_FLOAT_4) return tunnel.readFloat();
    throw new CorruptTunnelException(tunnel, "unexpected tag: 0x" + Numerics.toHex2(tag));
  }

  // ---- actual deserialization callbacks

  private void readReference(TunnelAnalyzerVisitor visitor) throws IOException {
    // A reference takes a field slot and counts as a finished child of its container like any
    // value, but it opens no frame.
    announceField(visitor);

    visitor.handleReference(decoder.readInt());

    if (stack.isPresent()) {
      stack.peek().childCompleted();
    }
  }

  /**
   * A faceless object names its class by a number already registered and reports 0 where other
   * forms report a reference class number.
   */
  private void readObject(TunnelAnalyzerVisitor visitor) throws IOException {
    announceField(visitor);

    var classNo = decoder.readInt();

    var def = getBeamable(classNo);

    new FieldFrame(def, () -> visitor.startObject(def, 0), visitor::endObject);
  }

  /**
   * The class is defined inline by name, vendor, id and a list of type and name pairs, and is
   * registered with -1 as its class number.
   */
  private void readClassObject(TunnelAnalyzerVisitor visitor) throws IOException {
    announceField(visitor);

    String className = decoder.readAsString();
    int vendor = decoder.readInt();
    int classId = decoder.readInt();
    int fieldSize = decoder.readInt();

    var fields = IListBuilder.<TunnelFieldDefImpl>of();
    boolean legacyRef = false;
    for (int i = 0; i < fieldSize; i++) {
      String fieldType = decoder.readAsString();
      String fieldName = decoder.readAsString();

      // A leading "$ref" entry is taken out of the field list and noted as a flag, so that the
      // visitor sees only the real fields.
      if (i == 0 && fieldName.equals("$ref")) {
        legacyRef = true;
      } else {
        fields.inject(new TunnelFieldDefImpl(fieldType, fieldName));
      }
    }

    var beamable = ClassDescriptor.create(className, vendor, classId, legacyRef, fields.build());
    putBeamable(beamable, -1);

    // When the definition carries $ref, the start callback reads the reference class number from
    // the bytes right after the field list.
    new FieldFrame(
        beamable,
        () -> visitor.startObject(beamable, readRefClassNo(beamable)),
        visitor::endObject);
  }

  /**
   * Stream order: class number, vendor, class id, field count, then the field names unless
   * indexedFields, then the reference class number.
   */
  private void readUnnamedObject(TunnelAnalyzerVisitor visitor, boolean indexedFields)
      throws IOException {
    announceField(visitor);

    int classNo = decoder.readInt();
    int vendor = decoder.readInt();
    int classId = decoder.readInt();
    int fieldCount = decoder.readInt();

    // if the field layout can't be resolved, the fields are named "field_0", "field_1", ...
    var fields = IListBuilder.<TunnelFieldDefImpl>of();
    if (indexedFields) {
      // With indexedFields the layout comes from ObjectShapeDef and not from the stream; if that
      // lookup fails with an IOException, the names are made up, for example field_0, field_1 and
      // field_2 for a count of 3.
      try {
        new ObjectShapeDef(false, vendor, classId, fieldCount)
            .fieldEntries.map(d -> new TunnelFieldDefImpl(d.typeName, d.fieldName))
            .forEach(fields::inject);
      } catch (IOException e) {
        for (int i = 0; i < fieldCount; i++) {
          String fieldName = "field_" + i;
          fields.inject(new TunnelFieldDefImpl("?", fieldName));
        }
      }
    } else {
      for (int i = 0; i < fieldCount; i++) {
        var fieldName = decoder.readAsString();
        fields.inject(new TunnelFieldDefImpl("?", fieldName));
      }
    }

    var beamable = ClassDescriptor.create("?", vendor, classId, false, fields.build());
    // Registered under the stream's own class number, so later class-reference tags can look it up
    // by that number.
    putBeamable(beamable, classNo);

    int refClassNo = decoder.readInt();

    new FieldFrame(beamable, () -> visitor.startObject(beamable, refClassNo), visitor::endObject);
  }

  /**
   * Unlike readIndexedObject, the reference class number is present only when the definition has
   * $ref.
   */
  private void readTypedObject(TunnelAnalyzerVisitor visitor) throws IOException {
    announceField(visitor);

    var classNo = decoder.readInt();
    var def = getBeamable(classNo);

    new FieldFrame(def, () -> visitor.startObject(def, readRefClassNo(def)), visitor::endObject);
  }

  /**
   * The reference class number always follows the class number here, whatever the definition says.
   */
  private void readIndexedObject(TunnelAnalyzerVisitor visitor) throws IOException {
    announceField(visitor);

    int classNo = decoder.readInt();
    int refClassNo = decoder.readInt();

    var def = getBeamable(classNo);
    new FieldFrame(def, () -> visitor.startObject(def, refClassNo), visitor::endObject);
  }

  private void readSequence(TunnelAnalyzerVisitor visitor, int len, byte tag) throws IOException {
    // announceField runs before the new frame is pushed, so a nested container is reported as the
    // value of the enclosing object's current field.
    peekStack(tag);
    announceField(visitor);

    new Frame(len, visitor::startSequence, visitor::endSequence);
  }

  private void readMap(TunnelAnalyzerVisitor visitor, int len, byte tag) throws IOException {
    peekStack(tag);
    announceField(visitor);

    // Keys and values are counted one by one, so a map of 3 entries closes after 6 children.
    new Frame(len * 2, visitor::startMap, visitor::endMap);
  }

  /**
   * Every plain value goes through here. The field is announced first, then the value is read and
   * reported, then the parent's count moves on, which may close that frame and others below it.
   */
  private void emitValue(TunnelAnalyzerVisitor visitor, IoRunnable f) throws IOException {
    announceField(visitor);
    f.run();
    if (!stack.isEmpty()) {
      stack.peek().childCompleted();
    }
  }

  /**
   * Sequence and map frames have no fields, so their elements are reported without a field.
   */
  private void announceField(TunnelAnalyzerVisitor visitor) {
    if (stack.isPresent() && stack.peek() instanceof FieldFrame) {
      FieldFrame frame = (FieldFrame) stack.peek();
      visitor.handleField(frame.currentFieldDef());
    }
  }

  /**
   * Returns -1 when the definition has no $ref and reads nothing from the stream in that case.
   */
  private int readRefClassNo(TunnelAnalyzerBeamableDef def) throws IOException {
    if (def.contains$ref()) {
      return decoder.readInt();
    }
    return -1;
  }
}
