package com.calnolio.base.io.signed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.crypto.KeyPair2048;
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
    private static final KeyPair2048 KEYS = KeyPair2048.ofRandom();
    private static final Signer SIGNER = Signer.ofRsa2048(KEYS.privateKey, 5);
    private static final Verifier.Lookup VERIFIERS = hint -> Verifier.ofRsa2048(KEYS.publicKey);

    @Test
    void signsOnCloseAndVerifiesOnOpen() throws IOException
    {
        WRamTunnel ram = RamTunnels.of();
        WRandomAccessByteTunnel w = SignedTunnels.create(SIGNER, ram);
        w.write(ByteBuffer.wrap("signed".getBytes()));
        w.close();
        assertEquals("signed", new String(SignedTunnels.read(VERIFIERS, ram.start()).readRemaining()));

        WRandomAccessByteTunnel u = SignedTunnels.update(5, hint -> SIGNER, VERIFIERS, ram.start());
        u.position(0).write(ByteBuffer.wrap("S".getBytes()));
        u.end().write(ByteBuffer.wrap("!".getBytes()));
        u.close();
        assertEquals("Signed!", new String(SignedTunnels.read(VERIFIERS, ram.start()).readRemaining()));
    }

    @Test
    void tamperingOrAnotherKeyIsDetected() throws IOException
    {
        WRamTunnel ram = RamTunnels.of();
        SignedTunnels.create(SIGNER, ram).write(ByteBuffer.wrap("signed".getBytes())).close();
        byte[] bytes = ram.start().readRemaining();
        bytes[bytes.length - 1] = 'D';
        assertThrows(OpenTunnelFailedException.class, () -> SignedTunnels.read(VERIFIERS, RamTunnels.wrap(bytes)));
        KeyPair2048 other = KeyPair2048.ofRandom();
        assertThrows(OpenTunnelFailedException.class, () -> SignedTunnels.read(hint -> Verifier.ofRsa2048(other.publicKey), ram.start()));
    }
}
