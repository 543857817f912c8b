package com.calnolio.base.io.named;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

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
        NamedTunnels.create("n\u00e4me", TypedTunnels.create(1, ram)).write(ByteBuffer.wrap("data".getBytes()));
        assertEquals("data", new String(NamedTunnels.read("n\u00e4me", TypedTunnels.read(1, ram.start())).readRemaining()));
        assertThrows(OpenTunnelFailedException.class, () -> NamedTunnels.read("other", TypedTunnels.read(1, ram.start())));
        assertThrows(IllegalArgumentException.class, () -> NamedTunnels.read("n\u00e4me", ram.start()));
    }
}
