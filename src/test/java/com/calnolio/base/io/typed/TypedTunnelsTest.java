/*
 * Checks that a typed tunnel keeps a type id in front of its payload. `create` writes id 42 into a
 * RAM tunnel, and `read` and `update` open it again only when given that same id. A different id
 * fails, and so do bytes without the typed header, each with `OpenTunnelFailedException`.
 */
package com.calnolio.base.io.typed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class TypedTunnelsTest
{
    @Test
    void typeIdIsWrittenAndChecked() throws IOException
    {
        WRamTunnel ram = RamTunnels.of();
        WRandomAccessByteTunnel w = TypedTunnels.create(42, ram);
        w.write(ByteBuffer.wrap("data".getBytes()));
        // Reading from `ram.start()` with the right id yields only "data", so the type id is
        // consumed by `read` and never reaches `readRemaining`.
        assertEquals("data", new String(TypedTunnels.read(42, ram.start()).readRemaining()));

        // `update` reopens the tunnel for writing, and after `end()` the write appends, so the
        // next read sees "data!" rather than "!ata".
        TypedTunnels.update(42, ram.start()).end().write(ByteBuffer.wrap("!".getBytes()));
        assertEquals("data!", new String(TypedTunnels.read(42, ram.start()).readRemaining()));

        OpenTunnelFailedException e = assertThrows(OpenTunnelFailedException.class, () -> TypedTunnels.read(43, ram.start()));
        assertEquals(OpenTunnelFailedException.Reason.WRONG_TYPE_ID, e.reason);
        // A tunnel that already holds a typed tunnel is refused by `create`, even for another id.
        assertThrows(OpenTunnelFailedException.class, () -> TypedTunnels.create(1, ram));
        // Plain bytes without the typed header fail as an `OpenTunnelFailedException` whose cause
        // is a `CorruptTunnelException`, not as a wrong type id.
        assertInstanceOf(CorruptTunnelException.class,
                assertThrows(OpenTunnelFailedException.class, () -> TypedTunnels.read(42, RamTunnels.wrap("no typed tunnel".getBytes()))).getCause());
    }
}
