/*
 * Writes data through an RSA-signed tunnel and reads it back with a verifier lookup. It then edits
 * the data through an update tunnel and shows that the result still verifies. Finally it checks
 * that changed bytes, or a lookup without the signer's key id, make opening fail.
 */
package com.calnolio.base.io.signed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.crypto.KeyPair2048;
import com.calnolio.base.crypto.PublicKey2048Store;
import com.calnolio.base.crypto.Signer;
import com.calnolio.base.crypto.Verifier;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class SignedTunnelsTest
{
    @Test
    void signsOnCloseVerifiesOnOpenAndDetectsTampering() throws IOException
    {
        KeyPair2048 keys = KeyPair2048.ofRandom();
        // The signer carries id 5, matching the id the store maps to the public key.
        Signer signer = Signer.ofRsa2048(keys.privateKey, 5);
        Verifier.Lookup verifiers = PublicKey2048Store.of(IMap.of(5, keys.publicKey));
        WRamTunnel ram = RamTunnels.of();
        SignedTunnels.create(signer, ram).write(ByteBuffer.wrap("signed".getBytes())).close();
        assertEquals("signed", new String(SignedTunnels.read(verifiers, ram.start()).readRemaining()));

        // Update needs a way to sign again, found by id 5, and the verifiers to check the existing
        // data.
        WRandomAccessByteTunnel u = SignedTunnels.update(5, hint -> signer, verifiers, ram.start());
        u.position(0).write(ByteBuffer.wrap("S".getBytes()));
        u.end().write(ByteBuffer.wrap("!".getBytes()));
        u.close();
        assertEquals("Signed!", new String(SignedTunnels.read(verifiers, ram.start()).readRemaining()));

        byte[] bytes = ram.start().readRemaining();
        // Changing the last byte makes verification fail on open.
        bytes[bytes.length - 1] = '?';
        assertThrows(OpenTunnelFailedException.class, () -> SignedTunnels.read(verifiers, RamTunnels.wrap(bytes)));
        // A store holding the same key under id 6 finds no verifier for id 5.
        assertThrows(OpenTunnelFailedException.class, () -> SignedTunnels.read(PublicKey2048Store.of(IMap.of(6, keys.publicKey)), ram.start()));
    }
}
