/*
 * Presents a random-access byte tunnel whose content is preceded by a signed header: magic bytes,
 * a 4-byte crypto hint, a 4-byte signature length, a signature slot and a ':' byte. On an empty
 * tunnel, or when no verifier lookup is given, the constructor writes this header with a zeroed
 * signature placeholder. Otherwise it reads the header, checks it and verifies the stored
 * signature through RSignedTunnel.verify. Position, size and offset are shifted by the header
 * length, so callers see only the content. The first close hashes that content with
 * RSignedTunnel.hashContent, writes the signature into the placeholder and closes the inner
 * tunnel.
 */
package com.calnolio.base.io.signed._internal;

import com.calnolio.base.crypto.Sha256Generator;
import com.calnolio.base.crypto.Signature;
import com.calnolio.base.crypto.Signer;
import com.calnolio.base.crypto.Verifier;
import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io._internal.InternalIOSugar;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.particle.WParticleTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WSignedTunnel implements WRandomAccessByteTunnel {
    @NotNull
    private final WRandomAccessByteTunnel inner;
    /**
     * Chosen from the crypto hint; it signs on close, and its signature length fixes the size of
     * the header's signature slot.
     */
    private final Signer signer;
    private final int cryptoHint;
    /**
     * Equals 7 magic bytes + 4 + 4 + signature length + 1, so 16 + signature length; for example
     * 80 when the signature is 64 bytes.
     */
    private final int headerLength;
    /**
     * Tracked here rather than taken from the inner tunnel, so that close signs only once.
     */
    private boolean open = true;

    public static WRandomAccessByteTunnel open(@NotNull WRandomAccessByteTunnel inner, int cryptoHint, @NotNull Signer.Lookup signerLookup, @Nullable Verifier.Lookup verifierLookup) throws OpenTunnelFailedException {
        return InternalIOSugar.openTunnel(
                inner,
                verifierLookup == null,
                () -> new WSignedTunnel(
                        inner,
                        cryptoHint,
                        signerLookup,
                        verifierLookup)
        );
    }

    private WSignedTunnel(@NotNull WRandomAccessByteTunnel inner, int keyID, @NotNull Signer.Lookup signerLookup, @Nullable Verifier.Lookup verifierLookup) throws IOException {
        this.inner = inner;
        assert inner.isOpen();

        //////////////////////////////////////////////////////////////////////
        // 1. Check header
        //////////////////////////////////////////////////////////////////////
        final int signatureLength;
        // Write mode: the header is written at the inner tunnel's current position with an
        // all-zero signature, and close fills that signature in later.
        if (verifierLookup == null || inner.size() == 0) {
            // without verification or on an empty tunnel, we do not read the header, but write it. So we need to initialize
            // the header and write it down
            this.cryptoHint = keyID;
            signer = signerLookup.lookup(cryptoHint);
            final int expectedSignatureLength = signer.signatureLength();
            headerLength = magic.length + 4/*keyid*/ + 4/*sigLen*/ + expectedSignatureLength + 1/*':'*/;
            inner.write(ByteBuffer
                    .allocate(headerLength)
                    .put(magic)
                    .putInt(keyID)
                    .putInt(expectedSignatureLength)
                    .put(new byte[expectedSignatureLength])
                    .put((byte) ':')
                    .flip());
        } else {
            // buffer for reading the fixed part of the header
            final ByteBuffer buf = ByteBuffer.allocate(magic.length + 4/*keyid*/ + 4/*sigLen*/);
            // Reads the fixed 15-byte part in full, then rewinds so the magic, hint and length can
            // be parsed from index 0.
            inner.readAll(buf).rewind();
            if (!Arrays.equals(InternalIOSugar.getBytes(buf, magic.length), magic)) {
                throw new CorruptTunnelException(this, "wrong magic bytes");
            }
            this.cryptoHint = buf.getInt();
            signer = signerLookup.lookup(this.cryptoHint);
            final int encodedSignatureLength = buf.getInt();
            signatureLength = encodedSignatureLength;
            // A stored length that differs from the signer's would shift the ':' byte and the
            // start of the content, so the header is treated as corrupt.
            if (encodedSignatureLength != signer.signatureLength()) {
                throw new CorruptTunnelException(this, "signatureLength " + encodedSignatureLength + " in SignedTunnel doesn't match to signature length of looked up Signer, was " + signer.signatureLength() + ", cryptoHint was : " + this.cryptoHint);
            }
            headerLength = magic.length + 4/*keyid*/ + 4/*sigLen*/ + signatureLength + 1/*':'*/;
            // read and check the signature
            RSignedTunnel.verify(Signature.of(inner.readAll(ByteBuffer.allocate(signatureLength)).array()), verifierLookup.lookup(cryptoHint), this);
            // make sure that ':' follows
            if (inner.readAll(ByteBuffer.allocate(1)).get(0) != ':') {
                throw new CorruptTunnelException(this, "':' expected");
            }
        }
        // In both branches the inner tunnel now sits just past the header, which is content
        // position 0.
        assert inner.position() == headerLength;
    }

    @Override
    public int offset() {
        return headerLength + inner.offset();
    }

    @Override
    public WRandomAccessByteTunnel position(long position) throws IOException {
        // Maps a content position to the inner position; with an 80-byte header, position(0) seeks
        // the inner tunnel to 80.
        inner.position(headerLength + position);
        return this;
    }

    @Override
    public long size() throws IOException {
        // Content size excludes the header; an inner tunnel of 100 bytes with an 80-byte header
        // gives 20.
        return inner.size() - headerLength;
    }

    @Override
    public long position() throws IOException {
        return inner.position() - headerLength;
    }

    @Override
    public WRandomAccessByteTunnel write(@NotNull ByteBuffer src) throws IOException {
        // Writes go straight to the inner tunnel at its current position, which position(long) has
        // already shifted past the header.
        inner.write(src);
        return this;
    }

    @Override
    public void close() throws IOException {
        // Closing again does nothing, so the signature is written only once.
        if (open) {
            final Sha256Generator sha256Generator = Sha256Generator.of();
            RSignedTunnel.hashContent(sha256Generator, this);
            // Saved so the inner tunnel can be returned to the same position after the signature
            // is written at byte 15.
            final long position = inner.position();
            // write the signature into the placeholder of the header
            inner.position(magic.length + 4/*keyid*/ + 4/*sigLen*/);
            inner.write(ByteBuffer.wrap(signer.sign(sha256Generator.done()).toByteArray()));
            inner.position(position);
            inner.close();
            // Set only after every step succeeds; if signing or writing throws, isOpen still
            // reports true.
            open = false;
        }
    }

    @Override
    public ByteBuffer read(ByteBuffer dest) throws IOException {
        return inner.read(dest);
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void provideAad(WParticleTunnel dest) throws IOException {
        inner.provideAad(dest);
        // Adds the crypto hint and signature length to the inner tunnel's associated data, so the
        // header's parameters are covered too.
        dest.writeInt(cryptoHint).writeInt(signer.signatureLength());
    }

    @NotNull
    @Override
    public String debugInfo() {
        return "WSignedTunnel->" + inner.debugInfo();
    }

    /**
     * Written first in every header and compared byte for byte when a header is read.
     */
    static final byte[] magic = new byte[] { 'S', 'i', 'g', 'n', 'e', 'd', 'Y'};
}
