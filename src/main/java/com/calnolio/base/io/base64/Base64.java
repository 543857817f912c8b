package com.calnolio.base.io.base64;

import com.calnolio.base.io.base64._internal.Base64DecodingTunnel;
import com.calnolio.base.io.base64._internal.Base64EncodingTunnel;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.sugar.DecodingException;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * A Base64 scheme that encodes and decodes bytes with a {@link java.util.Base64.Encoder} and
 * {@link java.util.Base64.Decoder}. The following schemes are available:
 *
 * <ul>
 * <li><a id="basic"><b>Basic</b></a>
 *
 * Uses "The Base64 Alphabet" as specified in Table 1 of RFC 4648 and RFC 2045 for encoding and decoding operation.
 * The encoder does not add any line feed (line separator) character. The decoder rejects data that contains characters
 * outside the base64 alphabet.
 *
 * <li><a id="mime"><b>MIME</b></a>
 *
 * Uses the "The Base64 Alphabet" as specified in Table 1 of RFC 2045 for encoding and decoding operation. The encoded
 * output must be represented in lines of no more than 76 characters each and uses a carriage return {@code '\r'}
 * followed immediately by a linefeed {@code '\n'} as the line separator. No line separator is added to the end of
 * the encoded output. All line separators or other characters not found in the base64 alphabet table are ignored in
 * decoding operation.
 *
 * <li><a id="url"><b>URL and Filename safe</b></a>
 *
 * Uses the "URL and Filename safe Base64 Alphabet" as specified in Table 2 of RFC 4648 for encoding and decoding.
 * The encoder does not add any line separator character. The decoder rejects data that contains characters outside
 * the base64 alphabet.
 * </ul>
 *
 * @see com.calnolio.base.io.base64.Base64Tunnels
 */
public abstract class Base64 {

    Base64() {

    }


    /**
     * Encodes the specified byte array into a newly-allocated byte array using the {@link java.util.Base64.Encoder}.
     *
     * @param src the byte array to encode
     * @return A newly-allocated byte array containing the resulting encoded bytes.
     */
    public final byte[] encode(byte @NotNull [] src) {
        return encoder().encode(src);
    }


    /**
     * Decodes a Base64 encoded {@code src} into a newly-allocated byte array using the {@link java.util.Base64.Decoder}.
     *
     * @param src the byte array to decode
     * @return A newly-allocated byte array containing the decoded bytes.
     * @throws DecodingException if {@code src} is not in valid Base64 scheme
     */
    public final byte[] decode(byte @NotNull [] src) throws DecodingException {
        try {
            return decoder().decode(src);
        } catch (IllegalArgumentException e) {
            throw new DecodingException(e);
        }
    }


    /**
     * Encodes all remaining bytes from the specified {@code byte buffer} into a newly-allocated {@code byte buffer}
     * using the {@link java.util.Base64.Encoder}.
     *
     * @param src the source byte buffer
     * @return A newly-allocated byte buffer containing the encoded bytes.
     */
    public final ByteBuffer encode(@NotNull ByteBuffer src) {
        return encoder().encode(src);
    }


    /**
     * Decodes all bytes from the specified {@code byte buffer} using the {@link java.util.Base64.Decoder}, writing the
     * results into a newly-allocated {@code byte buffer}.
     *
     * @param src the source byte buffer
     * @return A newly-allocated {@code byte buffer} containing the decoded bytes.
     * @throws DecodingException if {@code src} is not in valid Base64 scheme
     */
    public final ByteBuffer decode(@NotNull ByteBuffer src) throws DecodingException {
        try {
            return decoder().decode(src);
        } catch (IllegalArgumentException e) {
            throw new DecodingException(e);
        }
    }


    /**
     * Encodes the specified byte array into a String using the {@link java.util.Base64.Encoder}.
     *
     * @param src the byte array to encode
     * @return A String containing the resulting Base64 encoded characters
     */
    public final String encodeToString(byte[] src) {
        return encoder().encodeToString(src);
    }


    /**
     * Decodes a Base64 encoded String into a newly-allocated byte array using the {@link java.util.Base64.Decoder}.
     *
     * @param src the string to decode
     * @return A newly-allocated byte array containing the decoded bytes.
     * @throws DecodingException if {@code src} is not in valid Base64 scheme
     */
    public final byte[] decodeFromString(@NotNull String src) throws DecodingException {
        try {
            return decoder().decode(src);
        } catch (IllegalArgumentException e) {
            throw new DecodingException(e);
        }
    }


    /**
     * Returns a {@link WByteTunnel} that will encode bytes with {@code this} Base64 scheme before writing them
     * to the {@code delegate} tunnel.
     *
     * @param delegate the delegate to write the encoded bytes to
     * @return A {@link WByteTunnel} that will encode bytes before writing them to the {@code delegate} tunnel.
     */
    public final WByteTunnel write(WByteTunnel delegate) {
        return new Base64EncodingTunnel(delegate, encoder());
    }


    /**
     * Returns a {@link RByteTunnel} that will decode bytes coded with {@code this} Base64 scheme before they are
     * read from the {@code delegate} tunnel.
     *
     * @param delegate the delegate to read the encoded bytes from
     * @return A {@link RByteTunnel} that will decode bytes coming from the {@code delegate} tunnel.
     */
    public final RByteTunnel read(RByteTunnel delegate) {
        return new Base64DecodingTunnel(delegate, decoder());
    }


    abstract java.util.Base64.Encoder encoder();

    abstract java.util.Base64.Decoder decoder();
}
