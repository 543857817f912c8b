/*
 * Compresses 500 bytes of repeated text through a gzip tunnel into RAM and checks that it shrinks
 * below 100 bytes and unzips to the same text.
 */
package com.calnolio.base.io.gzip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class GzipTunnelsTest
{
    @Test
    void zipsAndUnzips() throws IOException
    {
        String text = "gzip ".repeat(100);
        WRamTunnel ram = RamTunnels.of();
        WByteTunnel zip = GzipTunnels.zip(ram);
        zip.write(ByteBuffer.wrap(text.getBytes()));
        // Closed before the ram tunnel is measured and read back.
        zip.close();
        assertTrue(ram.size() < 100);
        assertEquals(text, new String(GzipTunnels.unzip(ram.start()).readRemaining()));
    }
}
