/*
 * Wraps a writable byte tunnel with a signed header made of magic bytes, cryptoHint, signature
 * length, a signature slot and ':', followed by the payload. Without a verifier lookup, or on an
 * empty tunnel, the constructor writes a fresh header with a zeroed signature slot. Otherwise it
 * reads the existing header and checks its signature with the matching Verifier. Positions, sizes
 * and offsets hide the header, as in RSignedTunnel. close() hashes the AAD and payload through
 * RSignedTunnel.updateDigest, writes the Signer's signature into the slot and then closes the
 * wrapped tunnel, so until close the slot holds zeros or an older signature.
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

/**
 * A tunnel that writes ahead a signature of its payload. Will rewrite the signature upon close()
 * on random access tunnel.
 *
 */
public final class WSignedTunnel implements WRandomAccessByteTunnel {

    /**
     * Shared with RSignedTunnel, which compares the first magic.length header bytes against this
     * array.
     */
    static final byte[] magic = new byte[]{'S','i','g','n','e','d','Y'};
    @NotNull
    private final WRandomAccessByteTunnel tunnel;
    private final Signer signer;
    private final int cryptoHint;
    private final int headerLength;
    /**
     * Tracks this wrapper's own state; isOpen reports it, and close clears it only after the
     * signature has been written and the wrapped tunnel closed.
     */
    private boolean open = true;

    public static WRandomAccessByteTunnel open(
            @NotNull WRandomAccessByteTunnel tunnel,
            int cryptoHint,
            @NotNull Signer.Lookup signerLookup,
            @Nullable Verifier.Lookup verifierLookup
    ) throws OpenTunnelFailedException {
        return InternalIOSugar.openTunnel(tunnel, verifierLookup == null,
                () -> new WSignedTunnel(tunnel, cryptoHint, signerLookup, verifierLookup));
    }

    private WSignedTunnel(@NotNull WRandomAccessByteTunnel tunnel_,
                          int cryptoHint_, @NotNull Signer.Lookup signerLookup,
                          @Nullable Verifier.Lookup verifierLookup) throws IOException {
        tunnel = tunnel_;
        assert tunnel.isOpen();

        if (verifierLookup == null // no verifier: write a fresh header
                || tunnel.size() == 0) { // new, empty tunnel
            cryptoHint = cryptoHint_;
            this.signer = signerLookup.lookup(cryptoHint_);
            int sigLength = this.signer.signatureLength();
            // Counts the magic, two ints, the signature slot and ':'; a 64-byte signature gives 7
            // + 4 + 4 + 64 + 1 = 80.
            headerLength = magic.length + Integer.BYTES + Integer.BYTES + sigLength + 1;

            ByteBuffer headerBuffer = ByteBuffer.allocate(headerLength);
            headerBuffer.put(magic);
            headerBuffer.putInt(cryptoHint).putInt(sigLength);
            // some empty bytes for signature
            byte[] tmpDummySig = new byte[sigLength];
            headerBuffer.put(tmpDummySig);
            headerBuffer.put((byte) ':');

            // flip limits the buffer to the header bytes just put, so after this write the wrapped
            // tunnel sits at headerLength, as the assertion at the end expects.
            tunnel_.write(headerBuffer.flip());
        }
        else {
            ByteBuffer headerBuffer = ByteBuffer.allocate(magic.length + Integer.BYTES + Integer.BYTES);
            tunnel_.readAll(headerBuffer).rewind();
            try {
                if (!Arrays.equals(InternalIOSugar.getBytes(headerBuffer, magic.length), magic)) {
                    throw new CorruptTunnelException(this, "wrong magic bytes");
                }
            } catch (IOException e) {
                throw passThrough(e);
            }

            cryptoHint = headerBuffer.getInt();
            // The Signer used for later signing is picked from the stored cryptoHint rather than
            // the cryptoHint argument, so an existing tunnel keeps the scheme it was created with.
            this.signer = signerLookup.lookup(cryptoHint);

            int sigLength = headerBuffer.getInt();
            try {
                if (sigLength != this.signer.signatureLength()) {
                    throw new CorruptTunnelException(this, "signatureLength " + sigLength + " in SignedTunnel doesn't match to signature length of looked up Signer, was " + this.signer.signatureLength() + ", cryptoHint was : " + cryptoHint);
                }
            } catch (IOException e) {
                throw passThrough(e);
            }
            try {
                // Set before verifySignature because the size and position methods it calls on
                // this wrapper subtract headerLength; signer must already be set because
                // provideAad reads its signature length.
                headerLength = magic.length + Integer.BYTES + Integer.BYTES + sigLength + 1;
                RSignedTunnel.verifySignature(
                        Signature.of(tunnel_.readAll(ByteBuffer.allocate(sigLength)).array()),
                        verifierLookup.lookup(this.cryptoHint), this
                );
                if(tunnel_.readAll(ByteBuffer.allocate(1)).get(0) != ':') {
                    throw new CorruptTunnelException(this, "':' expected");
                }
            } catch (IOException e) {
                throw passThrough(e);
            }
        }

        assert tunnel.position() == headerLength;
    }

    @Override
    public int offset() {
        return headerLength + tunnel.offset();
    }

    @Override
    public WRandomAccessByteTunnel position(long position) throws IOException {
        // Payload offsets are shifted past the header, so position(0) lands on the first byte
        // after ':'.
        tunnel.position(headerLength + position);
        return this;
    }

    @Override
    public long size() throws IOException {
        return tunnel.size() - headerLength;
    }

    @Override
    public long position() throws IOException {
        return tunnel.position() - headerLength;
    }

    @Override
    public WRandomAccessByteTunnel write(@NotNull ByteBuffer buf) throws IOException {
        // Payload bytes go to the wrapped tunnel's current position; the signature in the header
        // is refreshed only in close().
        tunnel.write(buf);
        return this;
    }

    /**
     * Will rewrite the signature bytes in header on random access tunnel.
     */
    @Override
    public void close() throws IOException {
        if (open) {
            // Hashing reads the payload back through this wrapper, so the wrapped tunnel must
            // support reads as well as writes; the input matches what RSignedTunnel hashes when it
            // verifies.
            Sha256Generator sha256Generator = Sha256Generator.of();
            RSignedTunnel.updateDigest(sha256Generator, this);
            long previousPosition = tunnel.position();
            // Overwrite the placeholder signature in the header
            tunnel.position(magic.length + Integer.BYTES + Integer.BYTES);
            tunnel.write(ByteBuffer.wrap(
                    signer.sign(sha256Generator.done()).toByteArray()
            ));
            tunnel.position(previousPosition);

            tunnel.close();
            // Cleared only after a successful close, so if signing or closing throws, open stays
            // true and a later close() runs the whole sequence again.
            open = false;
        }
    }

    @Override
    public ByteBuffer read(ByteBuffer buf) throws IOException {
        return tunnel.read(buf);
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void provideAad(WParticleTunnel tunnel) throws IOException {
        this.tunnel.provideAad(tunnel);
        // Must write the same two ints in the same order as RSignedTunnel.provideAad, or
        // signatures made here won't verify there.
        tunnel.writeInt(cryptoHint).writeInt(signer.signatureLength());
    }

    @Override
    public @NotNull String debugInfo() {
        return "WSignedTunnel->" + tunnel.debugInfo();
    }

    // Returns the exception unchanged so that it can be rethrown.
    private static IOException passThrough(IOException e) {
        return e;
    }
}
