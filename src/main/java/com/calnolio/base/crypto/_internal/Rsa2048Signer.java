/*
 * Signs a SHA-256 digest with a 2048-bit RSA private key through the JCA "RSA" Cipher in encrypt
 * mode, giving a 256-byte Signature. The PKCS#8 key bytes are read from the key's secret only
 * while sign runs, and any checked JCA failure is rethrown as IllegalStateException.
 */
package com.calnolio.base.crypto._internal;

import com.calnolio.base.crypto.ClearableByteArray;
import com.calnolio.base.crypto.PrivateKey2048;
import com.calnolio.base.crypto.Sha256;
import com.calnolio.base.crypto.Signature;
import com.calnolio.base.crypto.Signer;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.DestroyFailedException;

import org.jetbrains.annotations.NotNull;

/** Creates 2048 bit RSA signatures using a PrivateKey2048. */
public final class Rsa2048Signer implements Signer {

    private static final int MAX_DATA_LENGTH = 245;

    private final PrivateKey2048 privateKey;
    private final int cryptoHintValue;


    /** A Signer that creates signatures of data for a PrivateKey2048. */
    public Rsa2048Signer(@NotNull PrivateKey2048 privateKey, int cryptoHintValue) {
        this.privateKey = privateKey;
        this.cryptoHintValue = cryptoHintValue;
    }

    @Override
    public int signatureLength() {
        return SIGNATURE_LENGTH;
    }

    @Override
    public int cryptoHint() {
        return cryptoHintValue;
    }

    @Override
    public @NotNull Signature sign(@NotNull Sha256 data) {
        // A SHA-256 digest is 32 bytes, so it stays well below MAX_DATA_LENGTH.
        final byte[] toSign = data.digest.toArray();

        assert toSign.length <= MAX_DATA_LENGTH;

        // The plain-text key bytes are closed when the block exits, including when an exception is
        // thrown.
        try (final ClearableByteArray privateKeyBytes = privateKey.secret.toPlainText()) {
            final PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(new byte[0]) {
                        @Override
                        public byte @NotNull [] getEncoded() {
                            return privateKeyBytes.array();
                        }
                    });

            final Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            final byte[] signed = cipher.doFinal(toSign);

            // Failing to destroy the key does not stop the signature from being returned.
            try {
                key.destroy();
            }
            catch (DestroyFailedException ignore) {
                // keep going, we can't help it
            }

            // A 2048-bit RSA modulus always gives 256 output bytes.
            assert signed.length == SIGNATURE_LENGTH;

            return Signature.of(signed);
        }
        catch (final NoSuchAlgorithmException | BadPaddingException | InvalidKeySpecException | NoSuchPaddingException
                | IllegalBlockSizeException | InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }

    static final int SIGNATURE_LENGTH = 256;
}
