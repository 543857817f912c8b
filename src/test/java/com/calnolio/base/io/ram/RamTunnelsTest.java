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
        assertEquals(27, ram.size());
        ram.start();
        assertEquals(5, ram.readInt());
        assertEquals(-7L, ram.readLong());
        assertEquals('h', ram.readCodePoint());
        assertEquals(0xe9, ram.readCodePoint());
        assertEquals(0x1F600, ram.readCodePoint());
        assertEquals(1.5, ram.readDouble());

        WRamTunnel copy = RamTunnels.of();
        ByteTunnel.copy(RamTunnels.wrap(new byte[] { 1, 2, 3 }), copy);
        assertArrayEquals(new byte[] { 1, 2, 3 }, copy.start().readRemaining());
        assertArrayEquals(new byte[] { 2, 3 }, RamTunnels.read(RamTunnels.wrap(new byte[] { 1, 2, 3 }).position(1)).readRemaining());
    }

    @Test
    void undoOnlyAfterReadByteAndNoReadPastTheEnd() throws IOException
    {
        RRamTunnel ram = RamTunnels.wrap(new byte[] { 7, 8 });
        assertEquals(7, ram.readByte());
        ram.undoReadByte();
        assertEquals(7, ram.peekByte());
        assertArrayEquals(new byte[] { 7, 8 }, ram.peekBytes(2));
        assertEquals(0x708, ram.readShort());
        assertThrows(IllegalStateException.class, ram::undoReadByte);
        assertThrows(IOException.class, ram::readInt);
    }
}
