/*
 * Checks the bridge between JDK streams and the library's tunnels in both directions. An
 * InputStream is read as an RByteTunnel and copied into an OutputStream-backed tunnel. A RAM
 * tunnel is exposed as an OutputStream and an InputStream. A java.util.stream.Stream is turned
 * into a closable IoIterable.
 */
package com.calnolio.base.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.io.bytes.ByteTunnel;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;
import com.calnolio.base.io.sugar.IoIterable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class JdkIoBridgeTest
{
    @Test
    void tunnelsToAndFromStreams() throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteTunnel.copy(JdkIoBridge.asYdkRByteTunnel(new ByteArrayInputStream("stream".getBytes()), "in"),
                JdkIoBridge.asYdkWByteTunnel(out, "out"));
        assertEquals("stream", out.toString());
        // An empty stream reports no data available.
        assertFalse(JdkIoBridge.asYdkRByteTunnel(new ByteArrayInputStream(new byte[0]), "empty").available());
        RByteTunnel ab = JdkIoBridge.asYdkRByteTunnel(new ByteArrayInputStream("ab".getBytes()), "ab");
        assertTrue(ab.available());
        assertEquals("ab", new String(ab.readRemaining()));

        WRamTunnel ram = RamTunnels.of();
        // Try-with-resources closes the OutputStream before the RAM tunnel is read back.
        try (OutputStream os = JdkIoBridge.asJdkOutputStream(ram))
        {
            os.write("ab".getBytes());
        }
        assertEquals("ab", new String(JdkIoBridge.asJdkInputStream(ram.start()).readAllBytes()));

        // A one-element array lets the onClose lambda change the flag, since captured locals must
        // be effectively final.
        boolean[] closed = { false };
        StringBuilder seen = new StringBuilder();
        try (IoIterable<String> it = JdkIoBridge.asYdkIoIterable(Stream.of("a", "b").onClose(() -> closed[0] = true)))
        {
            it.forEach(seen::append);
        }
        assertEquals("ab", seen.toString());
        // Closing the IoIterable closes the Stream it wraps, which runs the onClose handler.
        assertTrue(closed[0]);
    }
}
