/*
 * Writes an int, a short, a 9000-byte block, a long, a float and a two-code-point string through a
 * particle tunnel over an OutputStream. It then reads them back in the same order from an
 * InputStream, checking positions and end of data.
 */
package com.calnolio.base.io.particle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.io.JdkIoBridge;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class ParticleTunnelsTest
{
    @Test
    void primitivesRoundTripThroughStreamsBeyondTheBuffer() throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        WParticleTunnel w = ParticleTunnels.write(JdkIoBridge.asYdkWByteTunnel(out, "out"));
        w.writeInt(42).writeShort((short) -2).write(ByteBuffer.allocate(9000));
        w.writeLong(Long.MIN_VALUE).writeFloat(0.5f).writeCharSequence("\u00fc\uD83D\uDE00");
        // 4 + 2 + 9000 + 8 + 4 = 9018 bytes come before the string, so the string takes 6 bytes to
        // reach 9024.
        assertEquals(9024, w.position());
        w.close();

        RParticleTunnel r = ParticleTunnels.read(JdkIoBridge.asYdkRByteTunnel(new ByteArrayInputStream(out.toByteArray()), "in"));
        assertEquals(42, r.readInt());
        assertEquals(-2, r.readShort());
        r.skip(9000);
        assertEquals(Long.MIN_VALUE, r.readLong());
        assertEquals(0.5f, r.readFloat());
        // The string comes back one code point at a time: U+00FC, then U+1F600 from the surrogate
        // pair.
        assertEquals(0xfc, r.readCodePoint());
        assertEquals(0x1F600, r.readCodePoint());
        assertEquals(9024, r.position());
        assertFalse(r.available());
        // Reading past the end throws IOException.
        assertThrows(IOException.class, r::readByte);
    }
}
