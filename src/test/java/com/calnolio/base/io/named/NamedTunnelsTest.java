/*
 * Writes data under a name inside a typed tunnel, appends through an update, and checks that
 * reading demands the same name and the typed layer beneath it.
 */
package com.calnolio.base.io.named;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;
import com.calnolio.base.io.typed.TypedTunnels;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class NamedTunnelsTest
{
    @Test
    void nameIsWrittenAndChecked() throws IOException
    {
        WRamTunnel ram = RamTunnels.of();
        NamedTunnels.create("n\u00e4me", TypedTunnels.create(7, ram)).write(ByteBuffer.wrap("data".getBytes()));
        // end() moves to the current end, so "!" is appended after "data".
        NamedTunnels.update("n\u00e4me", TypedTunnels.update(7, ram.start())).end().write(ByteBuffer.wrap("!".getBytes()));
        assertEquals("data!", new String(NamedTunnels.read("n\u00e4me", TypedTunnels.read(7, ram.start())).readRemaining()));

        // One name has the same length but a different char, the other has an extra char; both
        // fail on open with a corrupt-tunnel cause.
        for (String other : new String[] { "nime", "name!" })
        {
            OpenTunnelFailedException e = assertThrows(OpenTunnelFailedException.class, () -> NamedTunnels.read(other, TypedTunnels.read(7, ram.start())));
            assertInstanceOf(CorruptTunnelException.class, e.getCause());
        }
        // Without the typed layer beneath, the named reader rejects its argument.
        assertThrows(IllegalArgumentException.class, () -> NamedTunnels.read("n\u00e4me", ram.start()));
    }
}
