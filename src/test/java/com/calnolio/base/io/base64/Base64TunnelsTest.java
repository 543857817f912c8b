/*
 * Writes bytes through a URL-safe Base64 tunnel into RAM, decodes them back, and shows that the
 * basic alphabet rejects the URL-safe output.
 */
package com.calnolio.base.io.base64;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class Base64TunnelsTest
{
    @Test
    void encodesAndDecodesThroughTunnels() throws IOException
    {
        WRamTunnel ram = RamTunnels.of();
        WByteTunnel w = Base64Tunnels.url().write(ram);
        w.write(ByteBuffer.wrap("hello?".getBytes()));
        w.close();
        // Six input bytes give eight characters with no padding; the last group "lo?" encodes to
        // "bG8_", '_' being the URL-safe alphabet's sixty-fourth symbol.
        assertEquals("aGVsbG8_", new String(ram.start().readRemaining()));
        assertEquals("hello?", new String(Base64Tunnels.url().read(ram.start()).readRemaining()));
        // The basic decoder does not accept '_', so reading reports a corrupt tunnel.
        assertThrows(CorruptTunnelException.class, () -> Base64Tunnels.basic().read(ram.start()).readRemaining());
    }
}
