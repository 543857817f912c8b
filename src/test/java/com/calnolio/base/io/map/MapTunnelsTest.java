/*
 * Stores two named entries in a map tunnel and reads them back by name, both plainly and with an
 * RSA-signed variant. The signed case shows two levels of checks. A changed entry byte is caught
 * only when that entry is opened. A further change near the end stops the map from opening at all.
 */
package com.calnolio.base.io.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.crypto.KeyPair2048;
import com.calnolio.base.crypto.Signer;
import com.calnolio.base.crypto.Verifier;
import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class MapTunnelsTest
{
    /**
     * Writes "alpha" under "a" and "beta" under "b", then closes the map; both tests rely on this
     * content.
     */
    private static void fill(WMapTunnel map) throws IOException
    {
        map.inject("a").write(ByteBuffer.wrap("alpha".getBytes()));
        map.inject("b").write(ByteBuffer.wrap("beta".getBytes()));
        map.close();
    }

    private static String read(RMapTunnel map, String name) throws IOException
    {
        return new String(map.entry(name).readRemaining());
    }

    @Test
    void namedEntriesAreStoredAndFound() throws IOException
    {
        WRamTunnel ram = RamTunnels.of();
        fill(MapTunnels.create(ram));
        RMapTunnel map = MapTunnels.read(ram.start());
        // A missing name gives false from contains and null from entryOrNull rather than an
        // exception.
        assertEquals("2 [a, b] beta alpha false null",
                map.size() + " " + map.entryNames() + " " + read(map, "b") + " " + read(map, "a") + " " + map.contains("c") + " " + map.entryOrNull("c"));
    }

    @Test
    void signedMapDetectsTampering() throws IOException
    {
        KeyPair2048 keys = KeyPair2048.ofRandom();
        // The lookup ignores its hint and always returns a verifier for the one public key.
        Verifier.Lookup verifiers = hint -> Verifier.ofRsa2048(keys.publicKey);
        WRamTunnel ram = RamTunnels.of();
        fill(SignedMapTunnels.create(Signer.ofRsa2048(keys.privateKey), ram));
        byte[] bytes = ram.start().readRemaining();
        assertEquals("alpha", read(SignedMapTunnels.read(verifiers, RamTunnels.wrap(bytes)), "a"));

        // ISO-8859-1 maps each byte to exactly one char, so the string index of "alpha" equals its
        // byte offset; that byte becomes 'A'.
        bytes[new String(bytes, StandardCharsets.ISO_8859_1).indexOf("alpha")] = 'A';
        RMapTunnel tampered = SignedMapTunnels.read(verifiers, RamTunnels.wrap(bytes));
        assertEquals("beta", read(tampered, "b"));
        // Entry "b" still reads, but opening "a" throws, so tampering is detected per entry.
        assertThrows(CorruptTunnelException.class, () -> tampered.entry("a"));

        // With the 'A' change still in place, flipping a bit 20 bytes from the end makes the whole
        // map fail to open.
        bytes[bytes.length - 20] ^= 1;
        assertThrows(OpenTunnelFailedException.class, () -> SignedMapTunnels.read(verifiers, RamTunnels.wrap(bytes)));
    }
}
