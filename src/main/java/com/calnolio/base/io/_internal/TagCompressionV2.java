/*
 * Encodes a long as one to ten bytes and decodes it again, shifting values by OFFSET first so that
 * numbers near it take the fewest bytes. The first byte holds a tag in bit 7, a sign in bit 6, a
 * continuation flag in bit 5 and the low five magnitude bits. Each later byte carries seven bits,
 * with bit 7 marking continuation. The reader expects exactly the layout the writer produces.
 */
package com.calnolio.base.io._internal;

import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.io.particle.WParticleTunnel;
import com.calnolio.base.numeric.Numerics;

import java.io.IOException;

/**
 * Implements tag compressed long encoding.
 */
public final class TagCompressionV2 {

    private TagCompressionV2() {

    }

    /**
     * Values from -1 to 61 fit in one byte, e.g. 30 encodes as 0x80 and 10 as 0xd4.
     */
    private static final int OFFSET = 0x1e;


    public static void writeTagCompressedLong(WParticleTunnel p, long i) throws IOException {
        i -= OFFSET;
        boolean negative = i < 0;
        if (negative) {
            // Subtraction binds before &, so this yields the magnitude without overflow; for
            // Long.MIN_VALUE it gives 0, which with the sign bit becomes the 0xc0 marker the
            // reader maps back.
            i = Long.MIN_VALUE - i & 0x7fffffffffffffffL;
        }

        byte b = (byte)(i & 0x1f);
        boolean doesNotFit = b != i;
        b += negative ? 0x40 : 0;
        b += 0x80;    // set tag

        if (!doesNotFit) {
            p.writeByte(b);
        } else {
            b += 0x20;  // set continuation flag

            p.writeByte(b);     // write first byte
            // E.g. 100: 70 leaves 6 in the first byte (0xa6) and 2 in the next byte.
            i >>= 0x5;

            // Eight seven-bit groups cover bits 5 to 60, and the at most two bits left go out raw
            // in a tenth byte with bit 7 clear.
            for (int j = 1; j < 9; ++j) {
                b = (byte)(i & 0x7f);
                if (i <= b) {
                    p.writeByte(b);
                    return;
                }
                p.writeByte((byte)(b + 0x80));
                i >>= 0x7;
            }
            p.writeByte((byte)i);
        }
    }

    public static long readTagCompressedLong(RParticleTunnel p) throws IOException {
        long b = p.readUnsignedByte();
        if ((b & 0x80) == 0) {
            throw new CorruptTunnelException(p, "not a tag compressed " +
                    "long: bit 7 of first byte is not 1, was 0x" + Numerics.toHex2((int)b));
        }
        // 0xc0 is a negative zero magnitude, which the writer produces only for Long.MIN_VALUE.
        if (b == 0xc0) {
            return Long.MIN_VALUE + OFFSET;
        }

        boolean negative = (b & 0x40) > 0;
        boolean needsSeven = (b & 0x20) > 0;

        long mask = 0x1f;
        long ret = b & mask;

        if (needsSeven) {
            int shift = 5;
            // Reads at most nine further bytes, matching the writer's longest output.
            for (int rb = 0; rb < 9; ++rb) {
                b = p.readUnsignedByte();
                ret += (b & 0x7f) << shift;
                shift += 7;
                if ((b & 0x80) == 0) {
                    return OFFSET + (negative ? -ret : ret);
                }
            }
            throw new CorruptTunnelException(p, "to many bytes with bit 7 == 1");
        }
        return OFFSET + (negative ? -ret : ret);
    }
}
