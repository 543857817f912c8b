/*
 * Fills a RAM tunnel that starts with room for 2 bytes, reads the values back in order, and checks
 * copying and ranged transfer between RAM tunnels with their bounds checks.
 */
package com.calnolio.base.io.ram;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.io.bytes.ByteTunnel;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class RamTunnelsTest
{
    @Test
    void writesGrowAndReadBackAndCopy() throws IOException
    {
        WRamTunnel ram = RamTunnels.ofInitialCapacity(2);
        ram.writeInt(5).writeLong(-7L).writeCharSequence("h\u00e9\uD83D\uDE00").writeDouble(1.5);
        // 4 + 8 + 8 = 20 bytes for the numbers, so the three code points take 7, far beyond the
        // initial capacity of 2.
        assertEquals(27, ram.size());
        // start() rewinds the same tunnel so it can be read from the beginning.
        ram.start();
        assertEquals(5, ram.readInt());
        assertEquals(-7L, ram.readLong());
        assertEquals("68 e9 1f600", Integer.toHexString(ram.readCodePoint()) + " " + Integer.toHexString(ram.readCodePoint()) + " "
                + Integer.toHexString(ram.readCodePoint()));
        assertEquals(1.5, ram.readDouble());
        assertThrows(IOException.class, ram::readByte);

        WRamTunnel copy = RamTunnels.of();
        // Copying starts at position 1, so only 2 and 3 are taken.
        ByteTunnel.copy(RamTunnels.wrap(new byte[] { 1, 2, 3 }).position(1), copy);
        assertArrayEquals(new byte[] { 2, 3 }, copy.start().readRemaining());
        RRamTunnel abc = RamTunnels.wrap("abc".getBytes());
        // Transfers one byte from offset 0, appended at copy's end.
        abc.transfer(0, 1, copy.end());
        assertArrayEquals(new byte[] { 2, 3, 'a' }, copy.start().readRemaining());
        // Position 4 lies past the 3 bytes; the transfer arguments (2, 2) are rejected as well.
        assertThrows(IllegalArgumentException.class, () -> abc.position(4));
        assertThrows(IllegalArgumentException.class, () -> abc.transfer(2, 2, copy));
    }
}
