package com.calnolio.base.crypto._internal;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.collection.list._internal._byte.ByteListTrojan;
import com.calnolio.base.crypto.ClearableByteArray;
import com.calnolio.base.crypto.CryptoFactory;
import com.calnolio.base.crypto.InitializationVector128;
import com.calnolio.base.crypto.Key128;
import com.calnolio.base.crypto.UnknownCryptoHintException;
import com.calnolio.base.io.sugar.DecodingException;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import org.jetbrains.annotations.NotNull;

/** Internal crypto sugar functions. */
public final class InternalCryptoSugar {

    private InternalCryptoSugar() {
    }



    /** Returns a secure random byte array of length 'length'. */
    public static byte[] secureRandomBytes(int length) {
        final byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    /** Encrypt the given data with the default password, which is random each app start. */
    public static IByteList encryptSecret(byte @NotNull [] data) {
        return encrypt(data, defaultFactory);
    }

    /**
     * Encrypts data.
     * @param data the data to encrypt
     * @param factory the CryptoFactory for encryption
     * @return the encrypted data (the original data bytes must not be modified)
     */
    public static IByteList encrypt(byte @NotNull [] data, @NotNull CryptoFactory factory) {
        // Empty input yields empty output with no header. decrypt maps empty input back to an
        // empty array.
        if (data.length == 0) return IByteList.of();

        // Layout: version 1 byte + hint 4 bytes + IV 16 bytes + ciphertext of data length + MAC.
        // For example, 10 data bytes with a 16 byte MAC gives 21 + 10 + 16 = 47 bytes.
        final ByteBuffer target = ByteBuffer.allocate(HEADER_LENGTH + data.length + factory.macLength());

        // VERSION
        target.put(VERSION);

        // CRYPTO HINT VALUE
        target.putInt(factory.cryptoHint());

        // INITIALIZATION VECTOR
        final InitializationVector128 iv = InitializationVector128.ofRandom();
        iv.write(target);

        // DATA ENCRYPTION
        try (final CryptoFactory.MacEncrypter encrypter = factory.newMacEncrypter(iv, 0)) {
            encrypter.encryptFinally(ByteBuffer.wrap(data), target);
        }

        // The buffer was sized exactly, so it must be full here.
        assert !target.hasRemaining();

        return ByteListTrojan.createInternal(target.array());
    }

    /** Decrypt the given data with the default password, which is random each app start. */
    public static byte[] decryptSecret(@NotNull IByteList encrypted) throws DecodingException {
        return decrypt(encrypted, d -> defaultFactory);
    }

    /**
     * Decrypts encrypted data.
     *
     * @param encrypted the encrypted data (the original encrypted bytes must not be modified)
     * @param cryptoFactoryLookup a lookup for retrieving the app's CryptoFactory
     * @return the decrypted data
     */
    public static byte[] decrypt(@NotNull IByteList encrypted, CryptoFactory.@NotNull Lookup cryptoFactoryLookup) throws DecodingException {
        if (encrypted.isEmpty()) return new byte[0];

        // This is checked before reading the hint. The MAC length is known only after the factory
        // lookup, so it is checked again below.
        if (encrypted.size() < HEADER_LENGTH)
            throw new DecodingException(
                    "encrypted.length must be >= " + HEADER_LENGTH + ", was " + encrypted.size());

        final ByteBuffer source = ByteBuffer.wrap(ByteListTrojan.array(encrypted));

        // VERSION
        byte version = source.get();
        if (version != VERSION)
            throw new DecodingException("encrypted version must be " + VERSION + ", was " + version);

        // CRYPTO HINT VALUE
        int hintValue = source.getInt();

        final CryptoFactory factory;
        try {
            factory = cryptoFactoryLookup.lookup(hintValue);
        }
        catch (final UnknownCryptoHintException e) {
            throw new DecodingException(e);
        }

        final int macLength = factory.macLength();

        if (encrypted.size() < HEADER_LENGTH + macLength)
            throw new DecodingException("encrypted.length must be >= " + (HEADER_LENGTH + macLength) + ", was " + encrypted.size());

        // INITIALIZATION VECTOR
        final byte[] ivBytes = new byte[InitializationVector128.LENGTH];
        source.get(ivBytes);
        final InitializationVector128 iv = InitializationVector128.of(ByteListTrojan.createIByteList(ivBytes));

        // Plaintext length = total - header - MAC. For example, 47 - 21 - 16 = 10.
        final ByteBuffer target = ByteBuffer.allocate(encrypted.size() - HEADER_LENGTH - macLength);

        try (final CryptoFactory.MacDecrypter decrypter = factory.newMacDecrypter(iv, 0)) {
            decrypter.decryptFinally(source, target);
        }

        assert !source.hasRemaining();
        assert !target.hasRemaining();

        return target.array();
    }

    // region - Private -------------------------------------------------------------------------------------------------------------

    private static final SecureRandom random = new SecureRandom();

    private static final byte VERSION = 0;

    /** The header of encrypted data is 1 version byte + 4 hint bytes + 16 IV bytes. */
    private static final int HEADER_LENGTH = 21;

    /**
     * The key is generated once per class load, so encryptSecret output can only be decrypted
     * within the same process run.
     */
    private static final byte[] defaultKey = secureRandomBytes(Key128.LENGTH);

    private static final CryptoFactory defaultFactory = new AbstractCryptoFactory(defaultKey.length, 0) {

        @Override
        ClearableByteArray createKey() {
            // A clone is handed out, so clearing the returned key leaves the shared default key
            // intact.
            return new ClearableByteArray(defaultKey.clone());
        }
    };
    // endregion
}
