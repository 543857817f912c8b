package com.calnolio.base.io.base64;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;
import com.calnolio.base.io.sugar.DecodingException;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class Base64TunnelsTest
{
    @Test
    void encodesAndDecodesThroughTunnels() throws IOException
    {
        WRamTunnel ram = RamTunnels.of();
        WByteTunnel w = Base64Tunnels.basic().write(ram);
        w.write(ByteBuffer.wrap("hello?".getBytes()));
        w.close();
        assertEquals("aGVsbG8/", new String(ram.start().readRemaining()));
        assertEquals("hello?", new String(Base64Tunnels.basic().read(ram.start()).readRemaining()));
        assertThrows(CorruptTunnelException.class, () -> Base64Tunnels.basic().read(RamTunnels.wrap("a$b=".getBytes())).readRemaining());
    }

    @Test
    void schemes() throws DecodingException
    {
        assertEquals("__79", Base64Tunnels.url().encodeToString(new byte[] { -1, -2, -3 }));
        assertArrayEquals("hi".getBytes(), Base64Tunnels.mime().decodeFromString("aG\r\nk="));
        assertThrows(DecodingException.class, () -> Base64Tunnels.basic().decodeFromString("aG\r\nk="));
    }
}
