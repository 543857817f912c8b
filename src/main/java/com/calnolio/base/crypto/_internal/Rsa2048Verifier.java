/*
 * Checks an RSA signature over a SHA-256 digest by decrypting the signature with the stored public
 * key and comparing the output to the digest bytes. verify first rejects a signature of the wrong
 * length with IllegalArgumentException. It then rebuilds a Java key from the stored bytes,
 * decrypts, and reports a mismatch or bad padding as DecodingException. JCA setup failures are
 * rethrown as ShouldNeverHappenException.
 */
package com.calnolio.base.crypto._internal;

import com.calnolio.base.crypto.PublicKey2048;
import com.calnolio.base.crypto.Sha256;
import com.calnolio.base.crypto.Signature;
import com.calnolio.base.crypto.Verifier;
import com.calnolio.base.io.sugar.DecodingException;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.jetbrains.annotations.NotNull;

/** Verifies 2048 bit RSA signatures using a PublicKey2048. See Rsa2048Signer for a complementary signing class. */
public final class Rsa2048Verifier implements Verifier {

    /**
     * Its bytes are parsed as an X.509-encoded key on every verify call.
     */
    private final PublicKey2048 publicKey;

    /** A Verifier that uses the given PublicKey2048. */
    public Rsa2048Verifier(@NotNull PublicKey2048 publicKey) {
        this.publicKey = publicKey;
    }


    @Override
    public int expectedSignatureLength() {
        // The length is taken from Rsa2048Signer, so signer and verifier share one constant.
        return Rsa2048Signer.SIGNATURE_LENGTH;
    }

    /** Verifies a signature. Throws DecodingException if the signature is invalid. */
    @Override
    public void verify(@NotNull Sha256 data, @NotNull Signature signature) throws DecodingException {
        // A wrong length is treated as a caller error, so no crypto work runs and
        // DecodingException is not used.
        if (signature.length() != expectedSignatureLength())
            throw new IllegalArgumentException(
                    "RSA2048Verifier expects a signature length of " + expectedSignatureLength()
                    + " bytes, was " + signature.length() + " bytes");

        try {
            // The key is rebuilt on every call, because nothing is cached between verifications.
            final PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(publicKey.bytes.toArray()));

            final Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, key);

            // The decrypted signature must equal the digest bytes exactly; any other output,
            // including a digest with extra bytes around it, counts as a mismatch.
            if (!Arrays.equals(
                data.digest.toArray(),
                cipher.doFinal(signature.toByteArray())))
            {
                throw new DecodingException("signature doesn't match");
            }
        }
        catch (final BadPaddingException e) {
            // Bad padding means the signature is corrupt or was not made with the matching private
            // key, so it is reported as bad input.
            throw new DecodingException(e);
        }
        catch (final NoSuchAlgorithmException
                | NoSuchPaddingException
                | InvalidKeyException
                | InvalidKeySpecException
                | IllegalBlockSizeException e)
        {
            // These come from missing algorithms, unusable stored key bytes or block-size
            // problems, and are treated as programming errors rather than bad input.
            throw new ShouldNeverHappenException(e);
        }
    }
}
