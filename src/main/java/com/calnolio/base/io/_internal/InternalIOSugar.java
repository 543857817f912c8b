/*
 * Static helpers for the I/O tunnels: splitting a long into bytes and joining them back, reading
 * and writing UTF-8 code points one byte at a time, converting between char and byte arrays with
 * optional zeroing of the source, moving data between ByteBuffers, and opening a tunnel with
 * cleanup on failure. The code-point reader uses the private lead-byte and continuation-byte
 * predicates at the end of the class to choose how many bytes to consume. Most methods are
 * stateless and depend only on their arguments and the tunnel or buffer passed in.
 */
package com.calnolio.base.io._internal;

import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.Tunnel;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.io.particle.WParticleTunnel;
import com.calnolio.base.io.ram.RRamTunnel;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;
import com.calnolio.base.io.sugar.IoSupplier;
import com.calnolio.base.numeric.Numerics;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class InternalIOSugar {

    private static final Charset UTF8 = StandardCharsets.UTF_8;

    /**
     * Masks for the payload bits of UTF-8 bytes: a continuation byte carries 6 bits, and lead
     * bytes of two-, three- and four-byte sequences carry 5, 4 and 3 bits.
     */
    private static final int LOW_6_BITS = 0b111111;
    private static final int LOW_5_BITS = 0b11111;
    private static final int LOW_4_BITS = 0b1111;
    private static final int LOW_3_BITS = 0b111;

    private InternalIOSugar() {}

    /**
     * long7 through long0 return byte 7 (most significant) down to byte 0 of x; the cast keeps
     * only the low 8 bits of the shifted value.
     */
    public static byte long7(long x) {
      return (byte) (x >> 56);
    }

    public static byte long6(long x) {
      return (byte) (x >> 48);
    }

    public static byte long5(long x) {
      return (byte) (x >> 40);
    }

    public static byte long4(long x) {
      return (byte) (x >> 32);
    }

    public static byte long3(long x) {
      return (byte) (x >> 24);
    }

    public static byte long2(long x) {
      return (byte) (x >> 16);
    }

    public static byte long1(long x) {
      return (byte) (x >> 8);
    }

    public static byte long0(long x) {
      return (byte) x;
    }

    /**
     * Each byte is masked with 0xFF after widening, because a negative byte would otherwise
     * sign-extend; for example, (byte)0x80 would become 0xFFFFFFFFFFFFFF80 and set every higher
     * bit.
     */
    public static long makeLong(byte b7, byte b6, byte b5, byte b4, byte b3, byte b2, byte b1, byte b0) {
      return (((long)b7 & 0xFF) << 56) |
          (((long)b6 & 0xFF) << 48) |
          (((long)b5 & 0xFF) << 40) |
          (((long)b4 & 0xFF) << 32) |
          (((long)b3 & 0xFF) << 24) |
          (((long)b2 & 0xFF) << 16) |
          (((long)b1 & 0xFF) << 8) |
          (((long)b0 & 0xFF) << 0);
    }

    /**
     * The count is the drop in dest.remaining(), so it is 0 when the tunnel supplies nothing.
     */
    public static int readAndReturnNumberOfBytesRead(RByteTunnel tunnel, ByteBuffer dest) throws IOException {
      int remainingBefore = dest.remaining();
      tunnel.read(dest);
      int numBytesRead = remainingBefore - dest.remaining();
      return numBytesRead;
    }

    public static int readUnsignedByte(RParticleTunnel tunnel) throws IOException {
      return tunnel.readByte() & 0xFF;
    }

    /**
     * Reads 1 to 4 bytes depending on the lead byte and throws CorruptTunnelException, listing the
     * bytes read so far, as soon as a byte fails its check.
     */
    public static int readCodePointUTF8(RParticleTunnel tunnel) throws IOException {
      byte b0 = tunnel.readByte();
      if (isSingleByte(b0)) {
        return b0 & 0xff;
      }
      if (isTwoByteLead(b0)) {
        byte b1 = tunnel.readByte();
        if (isContinuationByte(b1)) {
          // For example, 0xC3 0xA9 gives ((0xC3 & 0x1F) << 6) + (0xA9 & 0x3F) = 192 + 41 = 233,
          // which is U+00E9.
          return ((b0 & LOW_5_BITS) << 6) + (b1 & LOW_6_BITS);
        }
        throw new CorruptTunnelException(tunnel, "bad utf-8 encoding: 0x" + Numerics.toHex2(b0) + ", 0x" + Numerics.toHex2(b1));
      }
      if (isThreeByteLead(b0)) {
        byte b1 = tunnel.readByte();
        if (isContinuationByte(b1)) {
          byte b2 = tunnel.readByte();
          if (isContinuationByte(b2)) {
            return ((b0 & LOW_4_BITS) << 12) + ((b1 & LOW_6_BITS) << 6) + (b2 & LOW_6_BITS);
          }
          throw new CorruptTunnelException(tunnel, "bad utf-8 encoding: 0x" + Numerics.toHex2(b0) + ", 0x" + Numerics.toHex2(b1) + ", 0x" + Numerics.toHex2(b2));
        }
        throw new CorruptTunnelException(tunnel, "bad utf-8 encoding: 0x" + Numerics.toHex2(b0) + ", 0x" + Numerics.toHex2(b1));
      }
      if (isFourByteLead(b0)) {
        byte b1 = tunnel.readByte();
        if (isContinuationByte(b1)) {
          byte b2 = tunnel.readByte();
          if (isContinuationByte(b2)) {
            byte b3 = tunnel.readByte();
            if (isContinuationByte(b3)) {
              return ((b0 & LOW_3_BITS) << 18) + ((b1 & LOW_6_BITS) << 12) + ((b2 & LOW_6_BITS) << 6) + (b3 & LOW_6_BITS);
            }
            throw new CorruptTunnelException(tunnel, "bad utf-8 encoding: 0x" + Numerics.toHex2(b0) + ", 0x" + Numerics.toHex2(b1) + ", 0x" + Numerics.toHex2(b2) + ", 0x" + Numerics.toHex2(b3));
          }
          throw new CorruptTunnelException(tunnel, "bad utf-8 encoding: 0x" + Numerics.toHex2(b0) + ", 0x" + Numerics.toHex2(b1) + ", 0x" + Numerics.toHex2(b2));
        }
        throw new CorruptTunnelException(tunnel, "bad utf-8 encoding: 0x" + Numerics.toHex2(b0) + ", 0x" + Numerics.toHex2(b1));
      }
      // Reached for a stray continuation byte (10xxxxxx) or a byte from 0xF8 to 0xFF.
      throw new CorruptTunnelException(tunnel, "bad utf-8 encoding: 0x" + Numerics.toHex2(b0));
    }


    /**
     * Chooses the encoded length from the size of the code point; for example, 0xE9 is below 0x800
     * and becomes 0xC3 0xA9.
     */
    public static void writeCodePointUTF8(WParticleTunnel tunnel, int codePoint) throws IOException {
      if (codePoint < 0x80) {
        tunnel.writeByte((byte)codePoint);
        return;
      }
      if (codePoint < 0x800) {
        tunnel.writeByte((byte)(0xc0 | (codePoint >> 6)))
            .writeByte((byte)(0x80 | (codePoint & LOW_6_BITS)));
        return;
      }
      // This test comes after the 0x800 check, so anything from 0x800 to 0xFFFF falls through to
      // the three-byte form below; for example, 0x1F600 becomes 0xF0 0x9F 0x98 0x80.
      if (codePoint > 0xffff) {
        tunnel.writeByte((byte)(0xf0 | (codePoint >> 18)))
            .writeByte((byte)(0x80 | (codePoint >> 12) & LOW_6_BITS))
            .writeByte((byte)(0x80 | (codePoint >> 6) & LOW_6_BITS))
            .writeByte((byte)(0x80 | codePoint & LOW_6_BITS));
        return;
      }
      tunnel.writeByte((byte)(0xe0 | (codePoint >> 12)))
          .writeByte((byte)(0x80 | (codePoint >> 6) & LOW_6_BITS))
          .writeByte((byte)(0x80 | codePoint & LOW_6_BITS));
    }

    public static void writeCharSequenceUTF8(WParticleTunnel tunnel, @NotNull CharSequence charSequence) throws IOException {
      int length = charSequence.length();
      for (int i = 0; i < length; i++) {
        char c = charSequence.charAt(i);
        // A surrogate of either kind uses up the next char as well, and writeSurrogatePairUTF8
        // throws if the two chars do not form a pair.
        if (Character.isSurrogate(c)) {
          if (i < length - 1) {
            i++;
            char low = charSequence.charAt(i);
            writeSurrogatePairUTF8(tunnel, c, low);
            continue;
          } else {
            throw new CorruptTunnelException(tunnel, "illegal surrogate at end of char sequence: 0x"+Numerics.toHex4(c));
          }
        }
        writeCodePointUTF8(tunnel, c);
      }
    }

    /**
     * The chars are combined into a single code point, which is then written as four bytes.
     */
    public static void writeSurrogatePairUTF8(WParticleTunnel tunnel, char high, char low) throws IOException {
      if (Character.isHighSurrogate(high) && Character.isLowSurrogate(low)) {
        int codePoint = Character.toCodePoint(high, low);
        writeCodePointUTF8(tunnel, codePoint);
        return;
      }
      // accepts a pair given in reversed order as well
      if (Character.isLowSurrogate(high) && Character.isHighSurrogate(low)) {
        int codePoint = Character.toCodePoint(low, high);
        writeCodePointUTF8(tunnel, codePoint);
        return;
      }
      throw new CorruptTunnelException(tunnel, "illegal surrogate pair: 0x" + Numerics.toHex4(high) + ", 0x" + Numerics.toHex4(low));
    }


    public static byte @NotNull [] encodeString(@NotNull String string) {
      return string.getBytes(UTF8);
    }

    public static String decodeString(byte[] bytes) {
      return new String(bytes, UTF8);
    }

    /**
     * Wraps the array in a CharSequence so the RAM tunnel can write it without first building a
     * String.
     */
    public static byte @NotNull [] charToByteArray(char @NotNull [] chars, boolean clearTheChars) {
      WRamTunnel bt = RamTunnels.of();
      try {
        bt.writeCharSequence(new CharSequence() {
          public int length() {
            return chars.length;
          }

          public char charAt(int index) {
            return chars[index];
          }

          public CharSequence subSequence(int start, int end) {
            throw new UnsupportedOperationException();
          }
        });
        byte[] bytes = bt.start().readRemaining();

        // Overwrites the tunnel's buffer with zeros as well as the char array, so the encoded data
        // is left only in the returned copy.
        if (clearTheChars) {
          final int size = (int) bt.size();
          bt.start();

          for (int i = 0; i < size; i++) {
            bt.writeByte((byte) 0);
          }
          java.util.Arrays.fill(chars, (char) 0);
        }
        return bytes;
      } catch (IOException e) {
        throw new ShouldNeverHappenException(e);
      }
    }

    /**
     * Works in two passes: the first counts the chars needed, counting a code point above 0xFFFF
     * as two, and the second fills an array of exactly that size.
     */
    public static char[] byteToCharArray(byte[] bytes, boolean clearTheBytes) throws IOException {
      int numOfchars = 0;
      RRamTunnel bt = RamTunnels.wrap(bytes);
      while (bt.available()) {
        int readCodePoint = bt.readCodePoint();
        numOfchars++;
        if (readCodePoint > 0xFFFF) {
          numOfchars++;
        }
      }
      bt.start();
      char[] resultChars = new char[numOfchars];
      for (int i = 0; i < numOfchars; i++) {
        int readCodePoint = bt.readCodePoint();
        // Supplementary code points take two slots, so i is advanced once inside the loop in
        // addition to the loop's own increment.
        if (readCodePoint > 0xFFFF) {
          resultChars[i++] = Character.highSurrogate(readCodePoint);
          resultChars[i] = Character.lowSurrogate(readCodePoint);
        } else {
          resultChars[i] = (char) readCodePoint;
        }
      }
      if (clearTheBytes) {
        java.util.Arrays.fill(bytes, (byte) 0);
      }
      return resultChars;
    }


    /**
     * Reads exactly size bytes and advances the position of src; ByteBuffer.get throws
     * BufferUnderflowException if fewer than size bytes remain.
     */
    public static byte[] getBytes(ByteBuffer src, int size) {
      byte[] result = new byte[size];
      src.get(result);
      return result;
    }

    /**
     * Writes the low 32 bits in big-endian order; the asserts, which run only when assertions are
     * enabled, require the upper 4 bytes to be zero.
     */
    public static void putUnsignedInt(long longValue, ByteBuffer dst) {
      assert (long7(longValue) == 0);
      assert (long6(longValue) == 0);
      assert (long5(longValue) == 0);
      assert (long4(longValue) == 0);
      dst.put(long3(longValue));
      dst.put(long2(longValue));
      dst.put(long1(longValue));
      dst.put(long0(longValue));
    }

    /**
     * Reads four big-endian bytes and zero-extends them, so 0xFF 0xFF 0xFF 0xFF gives 4294967295
     * and not -1.
     */
    public static long getUnsignedInt(ByteBuffer src) {
      return InternalIOSugar.makeLong((byte) 0, (byte) 0, (byte) 0, (byte) 0,
          src.get(), src.get(), src.get(), src.get());
    }

    /**
     * ByteBuffer.put(ByteBuffer) throws if src has more remaining than dst, so src is first capped
     * at dst's free space; for example, with 10 bytes in src and 4 free in dst, 4 bytes are
     * copied, src advances by 4, and its old limit is restored.
     */
    public static void transferAsMuchAsPossible(ByteBuffer src, ByteBuffer dst) {
      int originalLimit = src.limit();
      src.limit(src.position() + Math.min(src.remaining(), dst.remaining()));

      dst.put(src);

      src.limit(originalLimit);
    }

    /**
     * Checks that the tunnel is empty or at position 0, then runs the opener; on any failure it
     * closes begunTunnel and throws OpenTunnelFailedException.
     */
    public static <T extends Tunnel> T openTunnel(RRandomAccessByteTunnel begunTunnel, boolean isEmptyTunnel, IoSupplier<T> tunnelOpener) throws OpenTunnelFailedException {
      try {
        if (isEmptyTunnel) {
          if (begunTunnel.size() > 0) {
            throw new IOException("This method is only allowed to be called for empty tunnels.");
          }
        } else if (begunTunnel.position() != 0) {
          throw new IOException("This method is only allowed to be called for tunnel.position() = 0.");
        }

        // RuntimeExceptions are wrapped in IOException so that the catch below also closes the
        // tunnel for them.
        try {
          return tunnelOpener.get();
        } catch (RuntimeException e) {
          throw new IOException(e);
        }
      } catch (IOException exceptionFromOpenTunnel) {
        try {
          begunTunnel.close();
        } catch (IOException ignored) {
          // the original failure is reported below
        }

        // An OpenTunnelFailedException from the opener is passed on as it is rather than wrapped a
        // second time.
        if (exceptionFromOpenTunnel instanceof OpenTunnelFailedException) {
          throw ((OpenTunnelFailedException)exceptionFromOpenTunnel);
        }

        throw new OpenTunnelFailedException(exceptionFromOpenTunnel, begunTunnel.debugInfo());
      }
    }


    /**
     * Bytes are signed in Java, so b0 >= 0 means the top bit is clear, which marks a one-byte
     * (ASCII) character.
     */
    private static boolean isSingleByte(byte b0) {
      return b0 >= 0;
    }

    private static boolean isTwoByteLead(byte b0) {
      return (b0 & 0b11100000) == 0b11000000;
    }

    private static boolean isThreeByteLead(byte b0) {
      return (b0 & 0b11110000) == 0b11100000;
    }

    private static boolean isFourByteLead(byte b0) {
      return (b0 & 0b11111000) == 0b11110000;
    }

    private static boolean isContinuationByte(byte b) {
      return (b & 0b11000000) == 0b10000000;
    }
  }
