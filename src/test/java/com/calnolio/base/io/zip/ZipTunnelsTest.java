/*
 * Writes three zip entries into a RAM tunnel: a file with content, a directory with none, and a
 * file that carries an extra field. It then reads them back in order and checks each name, its
 * content, that a drained entry reads nothing more, and that the extra bytes survive.
 */
package com.calnolio.base.io.zip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class ZipTunnelsTest
{
    @Test
    void writesAndReadsEntriesIncludingEmptyOnes() throws IOException
    {
        WRamTunnel ram = RamTunnels.of();
        WZipTunnel zip = ZipTunnels.write(ram);
        zip.newEntry("a.txt").write(ByteBuffer.wrap("AA".getBytes())).close();
        // A name ending in "/" marks a directory entry, and closing it at once leaves it without
        // content.
        zip.newEntry("dir/").close();
        zip.newEntry("b.txt").extra(new byte[] { 0x34, 0x12, 1, 0, 7 }).write(ByteBuffer.wrap("BB".getBytes())).close();
        zip.close();

        RZipTunnel in = ZipTunnels.read(ram.start());
        StringBuilder seen = new StringBuilder();
        while (in.hasNext())
        {
            try (RZipEntry entry = in.next())
            {
                // A directory gets a zero-length buffer and a file gets exactly its two bytes; the
                // name "dir/" plus the "/" marker is why the expected text holds "dir//".
                byte[] bytes = new byte[entry.isDirectory() ? 0 : 2];
                seen.append(entry.name()).append(entry.isDirectory() ? "/" : "=")
                        .append(new String(entry.readAll(ByteBuffer.wrap(bytes)).array())).append(' ');
                // After `readAll` has drained the entry, a further read leaves the buffer position
                // at zero.
                assertEquals(0, entry.read(ByteBuffer.allocate(1)).position());
                if (entry.name().equals("b.txt"))
                {
                    // The five extra bytes written for "b.txt" come back unchanged.
                    assertArrayEquals(new byte[] { 0x34, 0x12, 1, 0, 7 }, entry.extra());
                }
            }
        }
        in.close();
        assertEquals("a.txt=AA dir// b.txt=BB ", seen.toString());
    }
}
