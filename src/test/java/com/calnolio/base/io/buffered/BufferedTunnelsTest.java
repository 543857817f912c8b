/*
 * Checks that a bulk-write buffer in front of a RAM tunnel passes bytes on only in whole chunks,
 * yet keeps reads, seeks and size consistent with everything written.
 */
package com.calnolio.base.io.buffered;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class BufferedTunnelsTest
{
    @Test
    void bulkWriteBuffersUntilFullSeekReadOrClose() throws IOException
    {
        WRamTunnel ram = RamTunnels.of();
        WRandomAccessByteTunnel bulk = BufferedTunnels.bulkWrite(ram, 4);
        bulk.write(ByteBuffer.wrap("0123456789".getBytes()));
        // With a chunk size of 4, the first 8 of 10 bytes reach ram and 2 stay buffered, while the
        // buffered tunnel reports all 10.
        assertEquals(8, ram.size());
        assertEquals(10, bulk.size());
        bulk.position(2).write(ByteBuffer.wrap("xy".getBytes()));
        assertEquals("01xy456789", new String(bulk.start().readRemaining()));
        bulk.end().write(ByteBuffer.wrap("!".getBytes()));
        // Seeking and reading pushed the pending bytes out, so ram holds 10; the new "!" waits in
        // the buffer until close.
        assertEquals(10, ram.size());
        bulk.close();
        assertEquals("01xy456789!", new String(ram.start().readRemaining()));
    }
}
