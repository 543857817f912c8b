/*
 * Decodes Scotty V2 JSON into primitives, arrays, sequences, maps and Beamable objects for
 * ObjectDecoder. Every read goes through one JsonReader over the materializer's tunnel and reports
 * sizes to its counter. Containers and objects arrive as single-key JSON objects: the key names
 * the kind (for example "$ints", "$map" or a class name) and readWrapped consumes the closing
 * brace after the body. The layout is chosen once at construction: typed mode uses a distinct tag
 * per kind, while non-typed mode shares "$list" and has a "$secret" path. Skipping walks the same
 * grammar without building values, and beamEntry caches the definition holders that reads and
 * skips share.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.collection.list.IDoubleListBuilder;
import com.calnolio.base.collection.list.IIntListBuilder;
import com.calnolio.base.collection.list.ILongListBuilder;
import com.calnolio.base.collection.list._internal._byte.ByteListTrojan;
import com.calnolio.base.collection.list._internal._double.DoubleListTrojan;
import com.calnolio.base.collection.list._internal._int.IntListTrojan;
import com.calnolio.base.collection.list._internal._long.LongListTrojan;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.sugar.IoRunnable;
import com.calnolio.base.io.sugar.IoSupplier;
import com.calnolio.base.numeric.Numerics;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Object decoder to read a Scotty V2 JSON tunnel.
 */
final class ScottyJsonDecoder extends ObjectDecoder {
  /**
   * The bytes open a JSON object whose first key is "$9"; MAGIC and GRAPH_HEADER below are this
   * same array object, not copies of it.
   */
  static final byte[] typedPrefix = {'{', '"', '$', '9', '"', ':'};
  static final byte[] MAGIC = typedPrefix, GRAPH_HEADER = typedPrefix;

  private final JsonReader tokens;
  /**
   * One holder per BeamRegistry.key(vendorId, classId) for the life of this decoder; only
   * beamEntry fills it.
   */
  private final WMap<Long, BeamableDefHolder> beamCache = WMap.of();
  /**
   * Set at construction from whether the JsonReader found its magic. It picks tag names for arrays
   * and sequences, enables the secret path when false, and decides whether expectEnd needs a
   * closing brace.
   */
  private final boolean typedMode;

  ScottyJsonDecoder(AbstractMaterializer materializer) {
    super(materializer);
    // The JsonReader shares this decoder's tunnel, so tunnel.undoReadByte pushes back the byte
    // that tokens.readNextByte just consumed.
    this.tokens = new JsonReader(materializer.tunnel, materializer.counter);
    this.typedMode = tokens.hasMagic;
  }

  @Override
  boolean isCompressed() {
    return typedMode;
  }

  @Override
  public boolean readBoolean() throws IOException {
    return tokens.readBoolean();
  }

  @Override
  public byte readByte() throws IOException {
    return tokens.readByte();
  }

  @Override
  public int readInt() throws IOException {
    return tokens.readInt();
  }

  @Override
  public long readLong() throws IOException {
    return tokens.readLong();
  }

  @Override
  public double readDouble() throws IOException {
    return tokens.readDouble();
  }

  @Override
  public @NotNull String readString() throws IOException {
    // Accepts any scalar as a string: a quoted string, a boolean literal, or a number turned into
    // text.
    byte m = tokens.readNextByte();
    switch (m) {
      case '"':
        return tokens.readString(true);
      case 't':
      case 'f':
        // Pushing back the 't' or 'f' lets readBoolean parse the whole literal from its first
        // byte.
        tunnel.undoReadByte();
        return String.valueOf(tokens.readBoolean());
      default:
        // The sign or digit already consumed is handed to readNumber, which fills longValue or
        // doubleValue as isLongValue tells; the matching field is formatted.
        tokens.readNumber((char) m);
        if (tokens.isLongValue) {
          return String.valueOf(tokens.longValue);
        }
        return String.valueOf(tokens.doubleValue);
    }
  }

  @Override
  public boolean @NotNull [] readBooleanArray() throws IOException {
    // Both object handlers are null, so only the tag handler applies. Its key must be "$booleans",
    // and readWrapped reads the body and then the closing brace, giving the shape {"$booleans":
    // body}.
    return tokens.readObject(null, null, s -> {
      if (!s.equals("$booleans"))
        throw new CorruptTunnelException(tunnel, "$booleans expected, was " + s);
      return readWrapped(this::readBooleanArrayBody);
    });
  }

  @Override
  public byte @NotNull [] readByteArray() throws IOException {
    return tokens.readObject(null, null, s -> {
      if (!s.equals("$bytes"))
        throw new CorruptTunnelException(tunnel, "$bytes expected, was " + s);
      return readWrapped(this::readByteArrayBody);
    });
  }

  @Override
  public int @NotNull [] readIntArray() throws IOException {
    return tokens.readObject(null, null, s -> {
      // In non-typed tunnels int, long and double arrays and sequences all share "$list", so the
      // method the caller picks decides how the elements are parsed.
      String tag = typedMode ? "$ints" : "$list";
      if (!s.equals(tag))
        throw new CorruptTunnelException(tunnel, tag + " expected, was " + s);
      return readWrapped(this::readIntArrayBody);
    });
  }

  @Override
  public long @NotNull [] readLongArray() throws IOException {
    return tokens.readObject(null, null, s -> {
      String tag = typedMode ? "$longs" : "$list";
      if (!s.equals(tag))
        throw new CorruptTunnelException(tunnel, tag + " expected, was " + s);
      return readWrapped(this::readLongArrayBody);
    });
  }

  @Override
  public double @NotNull [] readDoubleArray() throws IOException {
    return tokens.readObject(null, null, s -> {
      String tag = typedMode ? "$doubles" : "$list";
      if (!s.equals(tag))
        throw new CorruptTunnelException(tunnel, tag + " expected, was " + s);
      return readWrapped(this::readDoubleArrayBody);
    });
  }

  @Override
  public @NotNull <SEQ, E> SEQ readSequence(
    @NotNull ValueReader.Creator<SEQ> creator,
    @NotNull ValueReader.SequenceInjector<SEQ, E> injector,
    @NotNull ValueReader.Trimmer<SEQ> trimmer,
    @NotNull GenericReader<E> reader
  ) throws IOException {
    return tokens.readObject(null, null, s -> {
      String tag = typedMode ? "$seq" : "$list";
      if (!s.equals(tag))
        throw new CorruptTunnelException(tunnel, tag + " expected, was " + s);
      return readWrapped(() -> readSeqElements(creator, injector, trimmer, reader));
    });
  }

  @Override
  public @NotNull <MAP, K, V> MAP readMap(
    @NotNull ValueReader.Creator<MAP> creator,
    @NotNull ValueReader.MapInjector<MAP, K, V> injector,
    @NotNull ValueReader.Trimmer<MAP> trimmer,
    @NotNull GenericReader<K> keyReader,
    GenericReader<V> valueReader
  ) throws IOException {
    return tokens.readObject(null, null, s -> {
      if (!s.equals("$map"))
        throw new CorruptTunnelException(tunnel, "$map expected, was " + s);
      // A map body is one flat array alternating keys and values, parsed by readMapElements.
      return readWrapped(() -> readMapElements(creator, injector, trimmer, keyReader, valueReader));
    });
  }

  @Override
  void expectEnd() throws IOException {
    // typed mode wraps the whole document in an object
    if (typedMode) {
      tokens.expectChar('}');
    }
  }

  @Override
  boolean readNullFlag() throws IOException {
    // An 'n' starts null and readNull consumes the rest of it. Any other byte is pushed back so
    // the caller reads the value from its start.
    if (tokens.readNextByte() == 'n') {
      tokens.readNull();
      return true;
    }
    else {
      tunnel.undoReadByte();
      return false;
    }
  }

  @Override
  @NotNull <T extends Beamable> T readBeamableObject(
    @NotNull Class<T> beamableClass,
    GenericReader<?>... readers
  ) throws IOException {
    // In non-typed mode a secret class is stored as {"$secret": base64}, and its bytes are wrapped
    // as a byte list for ScottyV2SecretHandler. Otherwise the class-name handler gets vendor id,
    // class id and index for readBeamableBody, and back references go to readIndexedValue.
    if (!typedMode && ScottyV2SecretHandler.isSecretClass(beamableClass)) {
      //noinspection unchecked
      return (T) tokens.readObject(null, null, s -> {
        if (!s.equals("$secret"))
          throw new CorruptTunnelException(tunnel, "$secret expected, was " + s);
        return readWrapped(() -> {
          return ScottyV2SecretHandler.toBeamable(
            ByteListTrojan.createInternal(tokens.readBase64Bytes())
          );
        });
      });
    }
    else {
      //noinspection unchecked
      return (T) tokens.readObject(
        (s, count1, count2, typeRegistered) ->
          readBeamableBody(count1, count2, s, typeRegistered, beamableClass, readers),
        this::readIndexedValue
      );
    }
  }

  @Override
  @NotNull FieldCursor openFields(
    @NotNull BeamableDefHolder def,
    int objectIndex
  ) {
    // The cast holds for holders from beamEntry, which creates only FlaggedDef. objectIndex is
    // passed as the cursor's fieldCount argument.
    return new ObjectKeyReader((FlaggedDef) def, objectIndex);
  }

  @Override
  @NotNull Object readUntyped() throws IOException {
    assert typedMode;
    // Peeking instead of reading leaves the first byte in place for the reader each branch calls.
    byte m = tokens.peekNextByte();
    switch (m) {
      case '"':
        return readString();
      case 'n':
        throw new CorruptTunnelException(tunnel, "unexpected null");
      case 't':
      case 'f':
        return readBoolean();
      case '{':
        // A brace may open a Beamable, a back reference, or a wrapped scalar such as {"$int":5},
        // whose tag supplies the numeric type.
        return tokens.readObject(
          (s, count1, count2, typeRegistered) ->
            readBeamableBody(
              count1,
              count2,
              s,
              typeRegistered,
              Beamable.class,
              ANY_GENERIC_READERS
            ),
          this::readIndexedValue,
          s -> {
            if (s.equals("$byte")) {
              return readWrapped(this::readByte);
            }
            if (s.equals("$int")) {
              return readWrapped(this::readInt);
            }
            if (s.equals("$long")) {
              return readWrapped(this::readLong);
            }
            if (s.equals("$double")) {
              return readWrapped(this::readDouble);
            }

            throw new CorruptTunnelException(tunnel, "unexpected type, was " + s);
          }

        );
      // A bare number carries no type here, so an untyped value must arrive wrapped, as in
      // {"$long":7}.
      case '-': case '0': case '1': case '2': case '3': case '4': case '5': case '6': case '7': case '8': case '9':
        throw new CorruptTunnelException(tunnel, "untyped number not supported for any");
      default:
        throw new CorruptTunnelException(tunnel, "unexpected char 0x" + Numerics.toHex2(m));
    }
  }

  private boolean @NotNull [] readBooleanArrayBody() throws IOException {
    boolean[] a =  tokens.readBooleanArray();
    // Each body reader reports its element count to the counter after parsing.
    counter.countBooleanArray(false, a.length);
    return a;
  }

  private byte @NotNull [] readByteArrayBody() throws IOException {
    byte[] a = tokens.readBase64Bytes();
    counter.countByteArray(false, a.length);
    return a;
  }

  private int @NotNull [] readIntArrayBody() throws IOException {
    IIntListBuilder builder = IIntListBuilder.of();
    // The JSON array gives no length in advance, so elements collect in a growable builder, and
    // IntListTrojan.array yields the primitive array from the built list.
    readElements(
      () -> builder.inject(tokens.readInt()),
      VirtualSizes::intArraySize
    );
    counter.countIntArray(false, builder.size());
    return IntListTrojan.array(builder.build());
  }

  private long @NotNull [] readLongArrayBody() throws IOException {
    ILongListBuilder builder = ILongListBuilder.of();
    readElements(
      () -> builder.inject(tokens.readLong()),
      VirtualSizes::longArraySize
    );
    counter.countLongArray(false, builder.size());
    return LongListTrojan.array(builder.build());
  }

  private double @NotNull [] readDoubleArrayBody() throws IOException {
    IDoubleListBuilder builder = IDoubleListBuilder.of();
    readElements(
      () -> builder.inject(tokens.readDouble()),
      VirtualSizes::doubleArraySize
    );
    counter.countDoubleArray(false, builder.size());
    return DoubleListTrojan.array(builder.build());
  }

  private void skipValue() throws IOException {
    // Consumes one complete value of any kind, choosing the parser from its first byte.
    skipValueOfType(tokens.readNextByte());
  }

  private void skipValueOfType(byte m) throws IOException {
    switch (m) {
      case 't':
      case 'f':
        tokens.parseBoolean((char) m);
        return;
      case '-': case '0': case '1': case '2': case '3': case '4': case '5': case '6': case '7': case '8': case '9':
        tokens.readNumber((char) m);
        return;
      case 'n':
        tokens.readNull();
        return;
      case '"':
        tokens.skipString();
        return;
      case '{': {
        tunnel.undoReadByte(); // push back '{'
        // readObject reads the opening brace itself, hence the pushback. None of these handlers
        // calls readWrapped, so the one closing brace is expected after readObject returns.
        tokens.readObject(
          (s, count1, count2, reg) -> {
            tokens.expectChar('[');
            // A skipped object still gets a lenient cache entry and goes through readBeamedShape
            // with noReaders, so its whole field list is consumed.
            readBeamedShape(beamEntry(true, count1, count2, s), reg, Beamable.class, noReaders);
            return "";
          },
          i -> "",
          s -> {
            switch (s) {
              case "$double":
              case "$long":
              case "$int":
              case "$byte":
              case "$bytes":
              case "$booleans": {
                // These tags wrap one value, which skipValue passes over as a single unit.
                skipValue();
                return "";
              }

              case "$ints": {
                // Typed numeric arrays are parsed in full and dropped, which also adds their sizes
                // to the counter.
                readIntArrayBody();
                return "";
              }
              case "$longs": {
                readLongArrayBody();
                return "";
              }
              case "$doubles": {
                readDoubleArrayBody();
                return "";
              }

              case "$seq":
              case "$list":
              case "$map": {
                // Map entries need no pairing while skipping: each key and value is skipped as its
                // own element of the flat array.
                skipArrayElements();
                return "";
              }

              case "$secret":
              case "$number":
                skipValue();
                return "";
            }
            // Any other tag stops the skip with ShouldNeverHappenException.
            throw new ShouldNeverHappenException();
          }
        );
        tokens.expectChar('}');
        return;
      }
      default:
        throw new CorruptTunnelException(tunnel, "unexpected char: " + (char) m);
    }
  }

  /**
   * Parses [a,b,...]. The first element's byte is pushed back for the runnable, later elements
   * must follow a ',', and ']' ends the list, even right after '['.
   */
  private void readElements(IoRunnable runnable, CounterImpl.SizeCalculator sizer) throws IOException {
    tokens.expectChar('[');
    int count = 0;
    while (true) {
      byte m = tokens.readNextByte();
      if (m == ']') {
        break;
      }
      if (count == 0) {
        tunnel.undoReadByte();
      }
      else if (m != ',') {
        throw new CorruptTunnelException(
          tunnel,
          "',' or ']' expected, was '" + (char) m + "' (0x" + Numerics.toHex2(m) + ")"
        );
      }
      runnable.run();
      // The post-increment test fires when count was 0, 10000, 20000 and so on. Three elements add
      // size(1) in the loop and size(3) after it, and an empty array adds only size(0).
      if (count++ % 10000 == 0) {
        counter.add(sizer.calculateSize(count));
      }
    }
    counter.add(sizer.calculateSize(count));
  }

  private <SEQ, E> SEQ readSeqElements(
    @NotNull ValueReader.Creator<SEQ> creator,
    @NotNull ValueReader.SequenceInjector<SEQ, E> injector,
    @NotNull ValueReader.Trimmer<SEQ> trimmer,
    @NotNull GenericReader<E> reader) throws IOException {
    // When reader is the skipReader instance, elements are skipped and never injected, and the
    // freshly created sequence is trimmed to the counted size.
    boolean isAnyReader = reader == skipReader;
    tokens.expectChar('[');
    int size = 0;
    // -1 is passed because the element count is unknown until ']' is read.
    SEQ ret = creator.create(-1);
    while (true) {
      byte m = tokens.readNextByte();
      if (m == ']') {
        break;
      }
      if (size == 0) {
        tunnel.undoReadByte();
      }
      else if (m != ',') {
        throw new CorruptTunnelException(
          tunnel,
          "',' or ']' expected, was '" + (char) m + "' (0x" + Numerics.toHex2(m) + ")"
        );
      }
      if (isAnyReader) {
        skipValue();
      }
      else {
        ret = injector.inject(ret, size, reader.read(this));
      }
      // Same cadence as readElements, sized as a reference array.
      if (size++ % 10000 == 0) {
        counter.add(VirtualSizes.refArraySize(size));
      }
    }
    counter.countSequence(size);
    return trimmer.trim(ret, size);
  }

  /**
   * Same separator rules as readElements, but each element is discarded and this loop adds nothing
   * to the counter itself.
   */
  private void skipArrayElements() throws IOException {
    tokens.expectChar('[');
    boolean first = true;
    while (true) {
      byte m = tokens.readNextByte();
      if (m == ']') {
        break;
      }
      if (first) {
        tunnel.undoReadByte();
        first = false;
      }
      else if (m != ',') {
        throw new CorruptTunnelException(
          tunnel,
          "',' or ']' expected, was '" + (char) m + "' (0x" + Numerics.toHex2(m) + ")"
        );
      }
      skipValue();
    }
  }

  private <MAP, K, V> MAP readMapElements(
    @NotNull ValueReader.Creator<MAP> creator,
    @NotNull ValueReader.MapInjector<MAP, K, V> injector,
    @NotNull ValueReader.Trimmer<MAP> trimmer,
    @NotNull GenericReader<K> keyReader,
    @NotNull GenericReader<V> valueReader
  ) throws IOException {
    // Only keyReader is compared with skipReader; on a match the values are skipped as well,
    // whatever valueReader is.
    boolean isAnyReader = keyReader == skipReader;
    tokens.expectChar('[');
    int size = 0;
    MAP ret = creator.create(-1);
    while (true) {
      byte m = tokens.readNextByte();
      if (m == ']') {
        break;
      }
      if (size == 0) {
        tunnel.undoReadByte();
      }
      else if (m != ',') {
        throw new CorruptTunnelException(
          tunnel,
          "',' or ']' expected, was '" + (char) m + "' (0x" + Numerics.toHex2(m) + ")"
        );
      }
      if (isAnyReader) {
        skipValue();
        // A key and its value are also separated by a comma, so [k1,v1,k2,v2] gives two entries
        // and size 2.
        tokens.expectChar(',');
        skipValue();
      }
      else {
        K k = keyReader.read(this);
        tokens.expectChar(',');
        V v = valueReader.read(this);
        ret = injector.inject(ret, size, k, v);
      }
      if (size++ % 10000 == 0) {
        counter.add(VirtualSizes.refTripleArraySize(size));
      }
    }
    counter.countMap(size);
    return trimmer.trim(ret, size);
  }

  @NotNull private <T extends Beamable> T readBeamableBody(
    int vendorId,
    int classId,
    String className,
    int objectIndex,
    Class<T> cls,
    GenericReader<?>[] readers
  ) throws IOException {
    // The shape is {"Class":[fields]}. '[' opens the field list, readBeamedShape reads it through
    // the cursor from openFields, whose ']' ends it, and readWrapped then consumes the closing
    // brace.
    return (T) readWrapped(() -> {
      tokens.expectChar('[');
      @Nullable Beamable b = readBeamedShape(
        beamEntry(false, vendorId, classId, className),
        objectIndex,
        cls,
        readers
      );
      // The result is checked only by this assertion before the cast.
      assert b != null;
      return b;
    });
  }

  /**
   * Reads field names from a flat array laid out as "name",value,"name",value.
   */
  private final class ObjectKeyReader extends FieldCursor {
    private ObjectKeyReader(@NotNull FlaggedDef def, int fieldCount) {
      super(def.beamableDef, def.isFlagged(), fieldCount);
    }

    @Override
    String nextFieldName() throws IOException {
      // ']' closes the field list, and null tells the caller there are no more fields.
      byte m = tokens.readNextByte();
      if (m == ']') {
        return null;
      }
      // A leading comma separates this field from the previous one; the first field has none.
      if (m == ',') {
        m = tokens.readNextByte();
      }
      if (m != '"')
        throw new CorruptTunnelException(ScottyJsonDecoder.this.tunnel, "\" expected, was " + (char) m);
      // A comma separates the name from its value, which the caller then reads or passes to
      // skipField.
      String ret = tokens.readString(false);
      tokens.expectChar(',');
      return ret;
    }

    @Override
    void skipField() throws IOException {
      skipValue();
    }
  }

  /**
   * A back reference is resolved by index in the inherited beamables collection, and then the
   * wrapper's closing brace is consumed.
   */
  @NotNull private <T> T readIndexedValue(int pathIdx) throws IOException {
    return readWrapped(() -> {
      return (T) beamables.get(pathIdx);
    });
  }

  /**
   * Every tagged body must be followed directly by the brace closing its single-key object, so a
   * second key fails here.
   */
  private <T> T readWrapped(IoSupplier<T> f) throws IOException {
    T t = f.get();
    tokens.expectChar('}');
    return t;
  }

  private BeamableDefHolder beamEntry(
    boolean lenient,
    int vendorId,
    int classId,
    String className
  ) throws IOException {
    // The first call for a vendor and class pair fixes the holder's lenient flag and class name.
    // Later reads or skips get that same holder, so a class first met while skipping keeps lenient
    // true for later real reads.
    long k = BeamRegistry.key(vendorId, classId);
    BeamableDefHolder holder = beamCache.getOrNull(k);
    if (holder == null) {
      holder = new FlaggedDef(lenient, vendorId, classId, className);
      beamCache.inject(k, holder);
    }
    return holder;
  }

}
