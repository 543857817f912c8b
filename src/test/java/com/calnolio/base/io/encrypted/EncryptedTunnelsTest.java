/*
 * Stacks an encrypted tunnel on a named tunnel on a typed tunnel over RAM, writes 10000 bytes,
 * then patches and extends them through an update tunnel and reads the result back. It also shows
 * that a different key fails when the tunnel is opened, while a flipped stored bit is found only
 * when the data is read. Create, update and read must nest the same layers with the same name "n"
 * and type 7.
 */
package com.calnolio.base.io.encrypted;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.crypto.CryptoFactory;
import com.calnolio.base.crypto.Key128;
import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.named.NamedTunnels;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;
import com.calnolio.base.io.typed.TypedTunnels;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class EncryptedTunnelsTest
{
    @Test
    void encryptsOverSeveralBlocksUpdatesInPlaceAndNeedsTheKey() throws IOException
    {
        CryptoFactory factory = CryptoFactory.ofAes128(Key128.ofRandom(), 3);
        byte[] data = new byte[10000];
        Arrays.fill(data, (byte) 'x');
        WRamTunnel ram = RamTunnels.of();
        WRandomAccessByteTunnel w = EncryptedTunnels.create(factory, NamedTunnels.create("n", TypedTunnels.create(7, ram)));
        w.write(ByteBuffer.wrap(data));
        w.close();

        // Update reopens the existing data in place; the lookup ignores its hint and always
        // returns the same factory.
        WRandomAccessByteTunnel u = EncryptedTunnels.update(3, hint -> factory, NamedTunnels.update("n", TypedTunnels.update(7, ram.start())));
        u.position(5000).write(ByteBuffer.wrap(new byte[] { 1, 2 }));
        u.end().write(ByteBuffer.wrap(new byte[] { 3 }));
        u.close();
        // Mirror the two edits on the plain copy: bytes 5000 and 5001 become 1 and 2, and a 3 is
        // appended as byte 10000, giving 10001 bytes.
        data[5000] = 1;
        data[5001] = 2;
        data = Arrays.copyOf(data, 10001);
        data[10000] = 3;
        assertArrayEquals(data, EncryptedTunnels.read(hint -> factory, NamedTunnels.read("n", TypedTunnels.read(7, ram.start()))).readRemaining());

        CryptoFactory otherKey = CryptoFactory.ofAes128(Key128.ofRandom(), 3);
        // A factory with another random key cannot open the tunnel at all.
        assertThrows(OpenTunnelFailedException.class,
                () -> EncryptedTunnels.read(hint -> otherKey, NamedTunnels.read("n", TypedTunnels.read(7, ram.start()))));

        byte[] corrupt = ram.start().readRemaining();
        // Flips the lowest bit of the byte in the middle of the stored form.
        corrupt[corrupt.length / 2] ^= 1;
        RRandomAccessByteTunnel r = EncryptedTunnels.read(hint -> factory, NamedTunnels.read("n", TypedTunnels.read(7, RamTunnels.wrap(corrupt))));
        // Opening still succeeds; the damage shows up on reading, as a checksum failure whose
        // message starts with the given prefix.
        assertTrue(assertThrows(CorruptTunnelException.class, r::readRemaining).getMessage().startsWith("message=wrong checksum;"));
    }
}
