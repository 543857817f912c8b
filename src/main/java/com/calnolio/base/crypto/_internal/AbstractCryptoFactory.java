/*
 * Builds AesStreamCipher instances for a key supplied by a subclass through createKey, using CBC
 * for the plain encrypter and decrypter and GCM with associated data for the MAC variants. Every
 * cipher gets a fresh key from createKey that is scrambled in place, and an IV made from the
 * caller's IV plus a counter, which is also scrambled. Block size and hint are fixed by the
 * subclass constructor, and the MAC length equals the block size.
 */
package com.calnolio.base.crypto._internal;

import com.calnolio.base.crypto.ClearableByteArray;
import com.calnolio.base.crypto.CryptoFactory;
import com.calnolio.base.crypto.InitializationVector128;
import com.calnolio.base.io._internal.InternalIOSugar;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

/** Common functionality for AES based CryptoFactories. */
abstract class AbstractCryptoFactory implements CryptoFactory {

    private final int blockSize;
    private final int hintValue;

    AbstractCryptoFactory(int blockSize, int hintValue) {
        this.blockSize = blockSize;
        this.hintValue = hintValue;
    }

    @Override
    public int cryptoHint() {
        return hintValue;
    }

    @Override
    public int blockSize() {
        return blockSize;
    }

    @Override
    public int calcPadding(int dataLength) {
        // Gives the bytes needed to reach the next block boundary, e.g. with blockSize 16 and
        // dataLength 20 this is 16 - 4 = 12.
        int result = blockSize - (dataLength % blockSize);

        // Already aligned data gives blockSize, e.g. 32 gives 16 - 0 = 16, which is mapped to 0 so
        // no padding block is added.
        return result == blockSize? 0 : result;
    }

    @Override
    public int macLength() {
        return blockSize;
    }

    @Override
    public Encrypter newEncrypter(@NotNull InitializationVector128 iv, long counter) {
        // CBC takes no associated data, so null is passed where the GCM variants pass a buffer.
        return new AesStreamCipher(
                AesStreamCipher.AesMode.CBC,
                true,
                takeKey(),
                deriveIv(iv, counter),
                null);
    }

    @Override
    public Decrypter newDecrypter(@NotNull InitializationVector128 iv, long counter) {
        return new AesStreamCipher(
                AesStreamCipher.AesMode.CBC,
                false,
                takeKey(),
                deriveIv(iv, counter),
                null);
    }

    @Override
    public MacEncrypter newMacEncrypter(@NotNull InitializationVector128 iv, long counter) {
        // No associated data is passed as an empty buffer to the final overload, so both paths
        // build the same GCM cipher.
        return newMacEncrypter(iv, counter, ByteBuffer.allocate(0));
    }

    @Override
    public final MacEncrypter newMacEncrypter(@NotNull InitializationVector128 iv,
                                              long counter,
                                              @NotNull ByteBuffer assocData) {
        return new AesStreamCipher(
                AesStreamCipher.AesMode.GCM,
                true,
                takeKey(),
                deriveIv(iv, counter),
                assocData);
    }

    @Override
    public final MacDecrypter newMacDecrypter(@NotNull InitializationVector128 iv,
                                              long counter,
                                              @NotNull ByteBuffer assocData) {
        return new AesStreamCipher(
                AesStreamCipher.AesMode.GCM,
                false,
                takeKey(),
                deriveIv(iv, counter),
                assocData);
    }

    @Override
    public MacDecrypter newMacDecrypter(@NotNull InitializationVector128 iv, long counter) {
        return newMacDecrypter(iv, counter, ByteBuffer.allocate(0));
    }


    /** Returns the raw key bytes. */
    abstract ClearableByteArray createKey();


    /** Returns the key bytes, scrambled. */
    private ClearableByteArray takeKey() {
        // Each call asks for a new key object, because scramble below rewrites the returned array
        // in place.
        ClearableByteArray result = createKey();
        scramble(result.array());

        return result;
    }

    /** Calculates IV from an initial IV and a counter value. */
    private byte[] deriveIv(InitializationVector128 iv, long counter) {
        // The counter is added before scrambling, so neighbouring counters produce IVs that differ
        // in many bytes.
        byte[] ivBytes = iv.bytes.toArray();
        addCounter(ivBytes, counter);
        scramble(ivBytes);

        return ivBytes;
    }

    /** Adds a counter value to the given IV. */
    private static void addCounter(byte[] iv, long counter) {
        // A zero counter leaves the IV unchanged. Otherwise each of the eight counter bytes is
        // added to one of the first eight IV bytes, and each byte wraps on its own with no carry
        // into the next.
        if (counter != 0) {
            iv[0] += InternalIOSugar.long0(counter);
            iv[1] += InternalIOSugar.long1(counter);
            iv[2] += InternalIOSugar.long2(counter);
            iv[3] += InternalIOSugar.long3(counter);
            iv[4] += InternalIOSugar.long4(counter);
            iv[5] += InternalIOSugar.long5(counter);
            iv[6] += InternalIOSugar.long6(counter);
            iv[7] += InternalIOSugar.long7(counter);
        }
    }

    /** Scrambles the given 16 bytes in place. */
    private static void scramble(byte @NotNull [] iv) {
        assert iv.length == 16;

        final byte[] tmp = new byte[16];

        // Each output byte comes from a different input position, and all 16 are used once. The
        // byte is offset by a constant, bit-reversed and complemented, e.g. iv[1] = 0x00 gives
        // tmp[4] = ~reverse(0x02) = ~0x40 = 0xBF.
        tmp[0]  = (byte) ~reverseBits((byte) (iv[ 6] + 7));
        tmp[1]  = (byte) ~reverseBits((byte) (iv[ 5] + 31));
        tmp[2]  = (byte) ~reverseBits((byte) (iv[13] + 12));
        tmp[3]  = (byte) ~reverseBits((byte) (iv[ 7] + 13));
        tmp[4]  = (byte) ~reverseBits((byte) (iv[ 1] + 2));
        tmp[5]  = (byte) ~reverseBits((byte) (iv[15] + 9));
        tmp[6]  = (byte) ~reverseBits((byte) (iv[11] + 18));
        tmp[7]  = (byte) ~reverseBits((byte) (iv[14] + 27));
        tmp[8]  = (byte) ~reverseBits((byte) (iv[ 8] + 29));
        tmp[9]  = (byte) ~reverseBits((byte) (iv[10] + 11));
        tmp[10] = (byte) ~reverseBits((byte) (iv[ 0] + 15));
        tmp[11] = (byte) ~reverseBits((byte) (iv[12] + 1));
        tmp[12] = (byte) ~reverseBits((byte) (iv[ 2] + 14));
        tmp[13] = (byte) ~reverseBits((byte) (iv[ 9] + 24));
        tmp[14] = (byte) ~reverseBits((byte) (iv[ 4] + 23));
        tmp[15] = (byte) ~reverseBits((byte) (iv[ 3] + 8));

        // The result is built in tmp because writing into iv directly would overwrite inputs that
        // later lines still read.
        System.arraycopy(tmp, 0, iv, 0, 16);
    }

    /** Reverses the bits in the given byte. */
    private static byte reverseBits(byte input) {
        byte ret = 0;
        for (int i = 7; i >= 0; i--) {
            // The low bit goes to position i, so input 0x01 gives 0x80 and 0x03 gives 0xC0. The
            // sign extension from shifting a negative byte never reaches an output bit, because
            // only eight bits are read.
            ret += (input & 1) << i;
            input >>= 1;
        }
        return ret;
    }
}
