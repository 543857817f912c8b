package com.calnolio.base.io._internal;

import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.io.particle.WParticleTunnel;
import com.calnolio.base.numeric.Numerics;

import java.io.IOException;

/**
 * Tag compression to encode long values.<br><br>
 * <p>
 * Values are zig-zag encoded around the offset {@code 31}. Encoded values below {@code 64} fit in a single byte
 * of the form {@code 10xxxxxx}; larger ones set bit 6 of the first byte and continue in groups of seven bits,
 * where bit 7 of each following byte marks that another byte follows.
 */
public final class TagCompressionV9 {

    private TagCompressionV9() {

    }

    private static final int OFFSET = 0x1f;
    private static final int WRITE_OFFSET = 0x80;
    private static final int MARK_BYTE = 0x40;


    public static void writeTagCompressedLong(WParticleTunnel p, long value) throws IOException {
        value = encodeZigZagWithOffset(value);
        if ((value & ~0x3fL) == 0) {
            p.writeByte((byte) (WRITE_OFFSET + value));
        } else {
            p.writeByte((byte) (WRITE_OFFSET + MARK_BYTE + (value & 0x3f)));
            value >>>= 6;
            while ((value & ~0x7fL) != 0) {
                p.writeByte((byte) (WRITE_OFFSET + (value & 0x7f)));
                value >>>= 7;
            }
            p.writeByte((byte) value);
        }
    }

    public static long readTagCompressedLong(RParticleTunnel p) throws IOException {
        long b = p.readUnsignedByte();
        if ((b & WRITE_OFFSET) == 0) {
            throw new CorruptTunnelException(p, "not a tag compressed " +
                    "long: bit 7 of first byte is not 1, was 0x" + Numerics.toHex2((int) b));
        }
        if ((b & MARK_BYTE) == 0) {
            return decodeZigZagWithOffset(b & ~WRITE_OFFSET & ~MARK_BYTE);
        }
        long value = b & 0x3f;
        int shift = 6;
        while (((b = p.readByte()) & WRITE_OFFSET) != 0) {
            value |= ((b & 0x7f) << shift);
            shift += 7;
            if (shift > 0x3f) {
                throw new CorruptTunnelException(p, "to many bytes with bit 7 == 1");
            }
        }
        value |= (b << shift);
        return decodeZigZagWithOffset(value);
    }

    public static long encodeZigZagWithOffset(long v) {
        v -= OFFSET;
        return (v << 1) ^ (v >> 63);
    }

    public static long decodeZigZagWithOffset(long v) {
        return ((((v << 63 >> 63) ^ v) >> 1) ^ (v & (1L << 63))) + OFFSET;
    }
}
