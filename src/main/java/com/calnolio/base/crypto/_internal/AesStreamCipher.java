/*
 * Wraps a JCE AES cipher in CBC or GCM mode, with no padding, as an incremental encrypter and
 * decrypter over ByteBuffers. The instance hands itself to Cipher.init as the Key, so the cipher
 * reads the raw bytes held in the ClearableByteArray, and any AAD is fed once during construction.
 * Callers pass chunks through encrypt or decrypt and end with encryptFinally or decryptFinally.
 * That final call runs doFinal and then closes the instance, which clears the key, so any later
 * call throws IllegalStateException. In CBC mode every input must be a multiple of the key length
 * in bytes.
 */
package com.calnolio.base.crypto._internal;

import com.calnolio.base.crypto.ClearableByteArray;
import com.calnolio.base.crypto.CryptoFactory;
import com.calnolio.base.io.sugar.DecodingException;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AesStreamCipher implements CryptoFactory.Encrypter, CryptoFactory.Decrypter, CryptoFactory.MacEncrypter, CryptoFactory.MacDecrypter, Key {
    private final ClearableByteArray key;
    private final Cipher cipher;
    /**
     * Required input multiple, where 0 turns the length check off; it is fixed once in the
     * constructor.
     */
    private final int blockSize;
    private boolean closed;

    AesStreamCipher(AesMode mode, boolean encrypt, ClearableByteArray key, byte[] iv, @Nullable ByteBuffer aad) {
        this.key = key;

        try {
            this.cipher = Cipher.getInstance(mode.transformation);
            // Init runs here, so the key array must already hold the key bytes; the cipher fetches
            // them through getEncoded on this object.
            this.cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, this, mode.createSpec(iv));
        } catch (InvalidKeyException | InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new ShouldNeverHappenException(e);
        }

        // For CBC a 16-byte key gives 16, so 32 bytes of input pass and 20 bytes fail; for GCM the
        // value is 0 and any length passes.
        this.blockSize = mode.blockSize(key.array());
        if (aad != null) {
            // updateAAD must come before any update call on the cipher, which is why it runs in
            // the constructor; it consumes the whole buffer.
            this.cipher.updateAAD(aad);
            assert !aad.hasRemaining();
        }
    }

    /**
     * Idempotent: the key is cleared only on the first call.
     */
    public void close() {
        if (!this.closed) {
            this.key.close();
            this.closed = true;
        }

    }

    public void encrypt(@NotNull ByteBuffer in, @NotNull ByteBuffer out) {
        this.update(in, out);
    }

    /**
     * Encryption cannot fail authentication, so a DecodingException from finish is rethrown
     * unchecked and this method declares no checked exception.
     */
    public void encryptFinally(ByteBuffer in, ByteBuffer out) {
        try {
            this.finish(in, out);
        } catch (DecodingException e) {
            throw new ShouldNeverHappenException(e);
        }
    }

    public void decrypt(@NotNull ByteBuffer in, @NotNull ByteBuffer out) {
        this.update(in, out);
    }

    /**
     * In GCM a tag mismatch reaches finish as a BadPaddingException subclass and surfaces here as
     * a DecodingException.
     */
    public void decryptFinally(ByteBuffer in, ByteBuffer out) throws DecodingException {
        this.finish(in, out);
    }

    @NotNull
    public String getAlgorithm() {
        return "AES";
    }

    @NotNull
    public String getFormat() {
        return "RAW";
    }

    public byte @NotNull [] getEncoded() {
        return this.key.array();
    }

    private void checkRemaining(ByteBuffer in) {
        // A single chunk can also be empty, since 0 % n is 0.
        if (this.blockSize > 0 && in.remaining() % this.blockSize != 0) {
            throw new IllegalArgumentException("in.remaining() must be multiple of " + this.blockSize);
        }
    }

    private void checkNotClosed() {
        if (this.closed) {
            throw new IllegalStateException("already closed");
        }
    }

    private void update(ByteBuffer in, ByteBuffer out) {
        // The length check runs before the closed check, so a closed instance given a bad length
        // throws IllegalArgumentException rather than IllegalStateException.
        this.checkRemaining(in);
        this.checkNotClosed();

        try {
            this.cipher.update(in, out);
        } catch (ShortBufferException e) {
            // A ShortBufferException means the out buffer lacked room for the output.
            throw new IllegalArgumentException(e);
        }
        assert !in.hasRemaining();
    }

    private void finish(ByteBuffer in, ByteBuffer out) throws DecodingException {
        this.checkRemaining(in);
        this.checkNotClosed();

        try {
            this.cipher.doFinal(in, out);
            assert !in.hasRemaining();
            // The instance closes only after doFinal succeeds; if doFinal throws, this line is
            // skipped and the key is not cleared here.
            this.close();
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            throw new DecodingException(e);
        } catch (ShortBufferException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static enum AesMode {
        CBC("AES/CBC/NoPadding") {
            AlgorithmParameterSpec createSpec(byte[] iv) {
                return new IvParameterSpec(iv);
            }

            int blockSize(byte @NotNull [] key) {
                return key.length;
            }
        },
        GCM("AES/GCM/NoPadding") {
            AlgorithmParameterSpec createSpec(byte[] iv) {
                // The tag length in bits is derived from the IV length, so a 12-byte IV yields 96
                // and a 16-byte IV yields 128.
                return new GCMParameterSpec(iv.length * 8, iv);
            }

            int blockSize(byte @NotNull [] key) {
                return 0;
            }
        };

        private final String transformation;

        private AesMode(String transformation) {
            this.transformation = transformation;
        }

        abstract AlgorithmParameterSpec createSpec(byte[] iv);

        abstract int blockSize(byte @NotNull [] key);
    }
}
