/*
 * Defines the crypto contract the rest of the code relies on: a factory, picked by an int hint,
 * that opens stream-style encrypters and decrypters at a given IV and byte position, with or
 * without a MAC. Each crypter is AutoCloseable and works buffer to buffer. The MAC variants add a
 * final call that finishes the stream. A Lookup maps a stored hint back to a factory, so readers
 * can find the factory that writers used.
 */
package com.calnolio.base.crypto;

import com.calnolio.base.crypto._internal.AESCryptoFactory;
import com.calnolio.base.io.sugar.DecodingException;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public interface CryptoFactory {

    /**
     * Uses hint 0, so the factory's cryptoHint() is 0.
     */
    static CryptoFactory ofAes128(@NotNull Key128 key) {
        return ofAes128(key, 0);
    }

    static CryptoFactory ofAes128(@NotNull Key128 key, int hint) {
        // The 16 matches Key128.LENGTH.
        return new AESCryptoFactory(16, key.secret, hint);
    }

    int cryptoHint();

    Encrypter newEncrypter(@NotNull InitializationVector128 iv, long pos);
    Decrypter newDecrypter(@NotNull InitializationVector128 iv, long pos);
    MacEncrypter newMacEncrypter(@NotNull InitializationVector128 iv, long pos);
    MacEncrypter newMacEncrypter(@NotNull InitializationVector128 iv, long pos, @NotNull ByteBuffer tag);
    MacDecrypter newMacDecrypter(@NotNull InitializationVector128 iv, long pos);
    MacDecrypter newMacDecrypter(@NotNull InitializationVector128 iv, long pos, @NotNull ByteBuffer tag);

    int macLength();
    int blockSize();
    /**
     * Returns the padding for a payload of the given size, based on this factory's blockSize().
     */
    int calcPadding(int size);

    interface Lookup {
        /**
         * Throws UnknownCryptoHintException when no factory is registered for the hint.
         */
        CryptoFactory lookup(int cryptoHint) throws UnknownCryptoHintException;
    }

    interface Crypter extends AutoCloseable {
        @Override void close();
    }

    interface Encrypter extends Crypter {
        void encrypt(@NotNull ByteBuffer input, @NotNull ByteBuffer output);
    }

    interface Decrypter extends Crypter {
        void decrypt(@NotNull ByteBuffer input, @NotNull ByteBuffer output);
    }

    interface MacEncrypter extends Crypter {
        void encrypt(@NotNull ByteBuffer input, @NotNull ByteBuffer output);
        void encryptFinally(ByteBuffer input, ByteBuffer output);
    }

    interface MacDecrypter extends Crypter {
        void decrypt(@NotNull ByteBuffer input, @NotNull ByteBuffer output);
        /**
         * The only crypter call declared to throw DecodingException.
         */
        void decryptFinally(ByteBuffer input, ByteBuffer output) throws DecodingException;
    }
}
