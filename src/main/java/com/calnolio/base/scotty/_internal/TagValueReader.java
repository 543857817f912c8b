/*
 * Decodes tagged binary values from an RParticleTunnel: tag-compressed integers, UTF-8 and Latin-1
 * strings, bit-packed booleans, raw bytes and indexed ints. String and array sizes are charged to
 * a shared counter. The constructor probes once for the V9 graph header, and the result picks
 * between the V9 and V2 tag compression and tag sets for the reader's whole life. Narrower integer
 * reads go through readLong and reject values that do not fit.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.collection.list.WIntList;
import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io._internal.TagCompressionV2;
import com.calnolio.base.io._internal.TagCompressionV9;
import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.numeric.Numerics;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

final
class TagValueReader implements WireTags {

  private final RParticleTunnel tunnel;
  private final CounterImpl<?> counter;
  final boolean hasHeader;

  /**
   * Scratch space reused for short Latin-1 strings, whose length readLatin1ShortString asserts is
   * within these 32 bytes.
   */
  private final byte[] buffer = new byte[32];
  private final ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);

  TagValueReader(RParticleTunnel tunnel, CounterImpl<?> counter) {
    this.tunnel = tunnel;
    this.counter = counter;
    this.hasHeader = readHeader();
  }

  private boolean readHeader() {
    try {
      final byte headerByte = tunnel.readByte();
      if (headerByte == TAG_V9_START_OBJECT_GRAPH) {
        return true;
      }
      // no header: put the byte back so it is read as part of the value
      tunnel.undoReadByte();
      return false;
    } catch (IOException ie) {
      return false;
    }
  }

  byte readByteValue() throws IOException {
    final long number = readLong();
    final byte casted = (byte) number;
    // The round trip detects overflow. For example, 300 casts to 44, which differs, so it throws,
    // while -5 survives unchanged.
    if (casted != number) {
      throw new CorruptTunnelException(tunnel, "precision lost on cast to byte, long was " + number);
    }
    return casted;
  }

  int readInt() throws IOException {
    final long number = readLong();
    final int casted = (int) number;
    if (casted != number) {
      throw new CorruptTunnelException(tunnel, "precision lost on cast to int, long was " + number);
    }
    return casted;
  }

  long readLong() throws IOException {
    if (hasHeader) {
      return TagCompressionV9.readTagCompressedLong(tunnel);
    } else {
      return TagCompressionV2.readTagCompressedLong(tunnel);
    }
  }

  double readSecondsFromMillis() throws IOException {
    // For example, a long of 1500 becomes 1.5 seconds.
    return readLong() * 1e-3;
  }

  double readSecondsFromMicros() throws IOException {
    return readLong() * 1e-6;
  }

  String readAsString() throws IOException {
    // The tag is consumed here, and each branch then reads only its own payload.
    final byte tag = tunnel.readByte();

    if (tag == TAG_UTF_8) { // unicode string, fastest path for a typical string
      final int length = readInt();
      final String s = readUnicode(length);
      // The string is charged by its char length with the Latin-1 flag false, in addition to the
      // size readUnicode already added.
      counter.countString(s.length(), false);
      return s;
    }

    if (WireTags.isShortLatin1Tag(tag)) { // reads and charges; the length is the tag's offset from 58
      final String s = readLatin1ShortString(tag - TAG_SHORT_LATIN1_START);
      counter.countString(s.length(), true);
      return s;
    }

    if (tag == TAG_LATIN1) { // latin1 string
      final String s = readLatin1String(readInt());
      counter.countString(s.length(), true);
      return s;
    }

    if (WireTags.isCompressedLong(tag)) {
      // For compressed-long tags the tag byte is part of the number itself, so it is pushed back
      // before readLong, and the value is returned as decimal text.
      tunnel.undoReadByte();
      return String.valueOf(readLong());
    }

    // The remaining tags differ by format; only V2 has the decimal tags, which scale a long to
    // seconds, e.g. DECIMAL_3 with 2500 gives "2.5".
    if (hasHeader) {
      switch (tag) {
        case TAG_V9_FLOAT_4:
          return String.valueOf(tunnel.readFloat());
        case TAG_V9_FLOAT_8:
          return String.valueOf(tunnel.readDouble());
        case TAG_V9_FALSE:
          return String.valueOf(false);
        case TAG_V9_TRUE:
          return String.valueOf(true);
        default:
          // all others cannot be read as a string
          throw new CorruptTunnelException(tunnel, "wrong tag: String expected, was: " + Numerics.toHex2(tag));
      }
    } else {
      switch (tag) {
        case TAG_V2_FLOAT_4:
          return String.valueOf(tunnel.readFloat());
        case TAG_V2_FLOAT_8:
          return String.valueOf(tunnel.readDouble());
        case TAG_V2_DECIMAL_3:
          return String.valueOf(readSecondsFromMillis());
        case TAG_V2_DECIMAL_6:
          return String.valueOf(readSecondsFromMicros());
        case TAG_V2_TRUE:
          return String.valueOf(true);
        case TAG_V2_FALSE:
          return String.valueOf(false);
        default:
          // all others cannot be read as a string
          throw new CorruptTunnelException(tunnel, "wrong tag: String expected, was: " + Numerics.toHex2(tag));
      }
    }

  }

  String readLatin1ShortString(int length) throws IOException {
    assert length <= byteBuffer.capacity();
    // rewind sets the position to 0 and limit caps it at length, so readAll fills exactly length
    // bytes of the shared array.
    tunnel.readAll(byteBuffer.rewind().limit(length));
    return new String(buffer, 0, length, StandardCharsets.ISO_8859_1);
  }

  String readLatin1String(int length) throws IOException {
    // The size is charged to the counter before the payload is allocated or read.
    counter.add(VirtualSizes.stringSize(length, /*latin*/ true));
    final ByteBuffer bb = ByteBuffer.allocate(length);
    tunnel.readAll(bb);
    return new String(bb.array(), 0, length, StandardCharsets.ISO_8859_1);
  }

  /**
   * Code points above U+FFFF are stored as a high and low surrogate pair; others take one slot.
   */
  private static void appendCodePoint(WIntList buf, int codePoint) {
    if (codePoint <= Character.MAX_VALUE) {
      buf.inject(codePoint);
      return;
    }
    buf.inject(Character.highSurrogate(codePoint))
        .inject(Character.lowSurrogate(codePoint));
  }

  /**
   * length counts code points, not chars. The fast path stores one char per code point. The first
   * supplementary code point switches to a growable list because the result then needs more than
   * length chars; for example "a", U+1F600, "b" with length 3 yields 4 chars.
   */
  String readUnicode(int length) throws IOException {
    counter.add(VirtualSizes.stringSize(length, /*latin*/ false));

    char[] out = new char[length];

    int i = 0;
    while (i < length) {
      final int codePoint = tunnel.readCodePoint();

      if (codePoint <= Character.MAX_VALUE) {
        out[i++] = (char) codePoint;
        continue;
      }

      // from here: first multibyte char encountered

      final WIntList buf = WIntList.of();
      for (int prefix = 0; prefix < i; prefix++) {
        buf.inject(out[prefix]);
      }
      appendCodePoint(buf, codePoint);

      // Starts at i + 1 because the code point at index i was already read, so exactly length
      // minus i minus 1 further code points are consumed.
      for (int j = i + 1; j < length; j++) {
        appendCodePoint(buf, tunnel.readCodePoint());
      }

      int bufSize = buf.size();
      out = new char[bufSize];
      for (i = 0; i < bufSize; i++) {
        out[i] = (char) buf.get(i);
      }

      // Every code point has been read at this point, so the outer loop must not continue.
      break; // as soon as all's copied and appended
    }

    return new String(out);
  }

  boolean[] readBooleans() throws IOException {
    // Bits are packed eight per byte, least significant bit first, so bit j of byte i becomes
    // element i*8+j. For example, length 10 reads one full byte and then one byte of which only
    // bits 0 and 1 are used.
    final int length = readInt();
    counter.add(VirtualSizes.booleanArraySize(length));

    final int fullBytes = length / 8;
    final int remainder = length - fullBytes * 8;
    final boolean[] result = new boolean[length];

    for (int i = 0; i < fullBytes; i++) {
      final byte packedByte = tunnel.readByte();
      for (int j = 0; j < 8; j++) {
        final int mask = 1 << j;
        if ((packedByte & mask) != 0) {
          result[i * 8 + j] = true;
        }
      }
    }
    if (remainder > 0) {
      final byte lastOne = tunnel.readByte();
      for (int k = 0; k < remainder; k++) {
        final int bm = 1 << k;
        if ((lastOne & bm) != 0) {
          result[fullBytes * 8 + k] = true;
        }
      }
    }
    return result;
  }

  byte[]  readBytes() throws IOException {
    final int length = readInt();
    counter.add(VirtualSizes.byteArraySize(length));
    // The length is charged before allocation, and readAll fills the whole buffer before its
    // backing array is returned.
    return tunnel.readAll(ByteBuffer.allocate(length)).array();
  }

  /**
   * A tag inside the range start..end carries its index as its offset from start, so the tag
   * start+3 gives 3. The marker tag means an explicit int follows in the stream. Any other tag
   * returns -1 without consuming further bytes.
   */
  int readIndexedInt(final byte tag, final byte start, final byte end, final byte marker) throws IOException {
    if (tag >= start && tag <= end) {
      return tag - start;
    }
    if (tag == marker) {
      return readInt();
    }
    return -1; // no array marker, no index
  }
}
