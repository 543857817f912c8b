/*
 * Appends entries to a sequence tunnel, reads them forward, backward and by id, then reopens the
 * sequence to edit one entry in place and append another. Entry ids come from the tunnel at append
 * time, so the expected strings are built from the recorded ids.
 */
package com.calnolio.base.io.sequence;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.base.io.entry.REntryTunnel;
import com.calnolio.base.io.entry.WEntryTunnel;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class SequenceTunnelsTest
{
    /**
     * Drains the iterator, producing "id=content " per entry; an empty entry shows as "id= ".
     */
    private static String all(RSequenceTunnel sequence) throws IOException
    {
        StringBuilder seen = new StringBuilder();
        while (sequence.hasNext())
        {
            REntryTunnel entry = sequence.next();
            seen.append(entry.entryId()).append('=').append(new String(entry.readRemaining())).append(' ');
        }
        return seen.toString();
    }

    @Test
    void appendsAndIteratesBothWaysAndById() throws IOException
    {
        WRamTunnel ram = RamTunnels.of();
        WSequenceTunnel sequence = SequenceTunnels.create(ram);
        long[] ids = new long[3];
        // Covers a short entry, an empty one and a 300-byte one.
        String[] values = { "one", "", "x".repeat(300) };
        for (int i = 0; i < 3; i++)
        {
            WEntryTunnel entry = sequence.append();
            ids[i] = entry.entryId();
            entry.write(ByteBuffer.wrap(values[i].getBytes()));
        }
        sequence.close();
        String third = ids[2] + "=" + values[2] + " ";

        RSequenceTunnel read = SequenceTunnels.read(ram.start());
        assertEquals(ids[0] + "=one " + ids[1] + "= " + third, all(read));
        // backward() yields the same entries in reverse even after the forward pass has run.
        assertEquals(third + ids[1] + "= " + ids[0] + "=one ", all(read.backward()));
        assertEquals("one", new String(read.entry(ids[0]).readRemaining()));

        WSequenceTunnel update = SequenceTunnels.update(ram.start());
        // Writing 'N' at offset 1 turns "one" into "oNe".
        update.entry(ids[0]).position(1).write(ByteBuffer.wrap("N".getBytes()));
        WEntryTunnel fourth = update.append();
        // The new entry is written as "four", then its first byte is overwritten, giving "Four";
        // reading backward lists it first.
        fourth.write(ByteBuffer.wrap("four".getBytes())).position(0).write(ByteBuffer.wrap("F".getBytes()));
        update.close();
        assertEquals(fourth.entryId() + "=Four " + third + ids[1] + "= " + ids[0] + "=oNe ",
                all(SequenceTunnels.read(ram.start()).backward()));
    }
}
