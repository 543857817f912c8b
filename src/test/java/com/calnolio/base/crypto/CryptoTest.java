/*
 * Exercises the crypto types. A Password wipes the char array it is built from, and Key128 and
 * KeyPair2048 survive a round trip through their raw bytes or Scotty.replicate. RSA signatures
 * verify only with the matching digest and key. Private and public key stores written through an
 * AES-based CryptoFactory read back equal. One random key pair is shared by every test.
 */
package com.calnolio.base.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;
import com.calnolio.base.io.sugar.DecodingException;
import com.calnolio.base.scotty.Scotty;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class CryptoTest
{
    /**
     * Created once when the class is initialised and reused by each test here.
     */
    private static final KeyPair2048 KEYS = KeyPair2048.ofRandom();

    private static Sha256 sha(String text)
    {
        // getBytes uses the platform default charset, which is harmless here since every input is
        // ASCII.
        return Sha256Generator.of().update(ByteBuffer.wrap(text.getBytes())).done();
    }

    @Test
    void passwordClearsTheGivenCharsAndKeepsTheSecret()
    {
        // An accented char plus a surrogate pair, so the array holds 8 chars.
        char[] chars = "s\u00e9cret\uD83D\uDE00".toCharArray();
        Password password = Password.of(chars);
        // Password.of zeroes the caller's array: all 8 slots hold char zero afterwards.
        assertArrayEquals(new char[chars.length], chars);
        assertEquals("s\u00e9cret\uD83D\uDE00", new String(password.toPlainText().array()));
        // Equality compares the secret's content, not identity.
        assertEquals(Password.of("s\u00e9cret\uD83D\uDE00".toCharArray()), password);
        assertNotEquals(Password.of("other".toCharArray()), password);
        assertEquals(password, Scotty.replicate(password));
    }

    @Test
    void keysCheckTheirLengthAndBeam()
    {
        Key128 key = Key128.ofRandom();
        // The raw secret bytes rebuild an equal key.
        assertEquals(key, Key128.of(key.secret.toPlainText().array()));
        assertEquals(key, Scotty.replicate(key));
        assertEquals(KEYS, Scotty.replicate(KEYS));
        // A length other than the key's fixed size, here 3 bytes, is rejected.
        assertThrows(IllegalArgumentException.class, () -> Key128.of(new byte[3]));
    }

    @Test
    void sha256AndRsaSignaturesVerifyOnlyForTheirDigestAndKey() throws IOException, DecodingException
    {
        // The digest bytes are read as an unsigned big integer and printed in hex; leading zero
        // bytes would vanish from this form, but this digest starts with "ba".
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                new BigInteger(1, sha("abc").digest.toArray()).toString(16));
        // Hashing the same bytes through a tunnel yields the same digest as the generator.
        assertEquals(sha("abc"), Sha256.of(RamTunnels.wrap("abc".getBytes())));
        Signature signature = Signer.ofRsa2048(KEYS.privateKey).sign(sha("abc"));
        Verifier.ofRsa2048(KEYS.publicKey).verify(sha("abc"), signature);
        // A signature over "abc" fails against the digest of "abd" and against a freshly generated
        // key, each time with DecodingException.
        assertThrows(DecodingException.class, () -> Verifier.ofRsa2048(KEYS.publicKey).verify(sha("abd"), signature));
        assertThrows(DecodingException.class, () -> Verifier.ofRsa2048(KeyPair2048.ofRandom().publicKey).verify(sha("abc"), signature));
    }

    @Test
    void keyStoresAreWrittenEncryptedAndReadBack() throws IOException
    {
        CryptoFactory factory = CryptoFactory.ofAes128(Key128.ofRandom(), 4);
        WRamTunnel ram = RamTunnels.of();
        PrivateKey2048Store.of(KEYS.privateKey, 3).write(ram, "store", factory);
        // The store is found by the name it was written under and comes back equal, number 3
        // included.
        assertEquals(PrivateKey2048Store.of(KEYS.privateKey, 3), PrivateKey2048Store.read(ram.start(), "store", hint -> factory));
        // Reading under a name it was not written with fails with IOException.
        assertThrows(IOException.class, () -> PrivateKey2048Store.read(ram.start(), "other", hint -> factory));
        PublicKey2048Store publicKeys = PublicKey2048Store.of(IMap.of(3, KEYS.publicKey));
        WRamTunnel publicRam = RamTunnels.of();
        publicKeys.write(publicRam, "keys", factory);
        assertEquals(publicKeys, PublicKey2048Store.read(publicRam.start(), "keys", hint -> factory));
    }
}
