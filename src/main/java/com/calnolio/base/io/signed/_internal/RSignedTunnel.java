/*
 * Opens a byte tunnel written by WSignedTunnel, checks its header and signature, and then exposes
 * only the payload that follows the header. The header holds the shared magic bytes, an int
 * cryptoHint, an int signature length, the signature bytes and a ':' byte. The constructor reads
 * and checks these fields in that order and leaves the inner tunnel positioned right after them.
 * Every position, size and offset is then shifted by headerLength, so callers see payload offset 0
 * at the first byte after ':'. verifySignature and updateDigest are also used by WSignedTunnel,
 * which hashes the same AAD and payload when it signs.
 */
package com.calnolio.base.io.signed._internal;

import com.calnolio.base.crypto.Sha256Generator;
import com.calnolio.base.crypto.Signature;
import com.calnolio.base.crypto.Verifier;
import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io._internal.InternalIOSugar;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.particle.WParticleTunnel;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;
import com.calnolio.base.io.sugar.DecodingException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * A read-only tunnel that expects an tunnel that is signed before using {@link WSignedTunnel}.
 *
 */
public final class RSignedTunnel implements RRandomAccessByteTunnel {

    private final RRandomAccessByteTunnel inner;
    private final int cryptoHint;
    private final int signatureLength;
    private final int headerLength;

    public static RRandomAccessByteTunnel open(@NotNull RRandomAccessByteTunnel tunnel, @NotNull Verifier.Lookup verifierLookup) throws OpenTunnelFailedException {
        return InternalIOSugar.openTunnel(tunnel, false, () -> new RSignedTunnel(tunnel, verifierLookup));
    }

    private RSignedTunnel(@NotNull RRandomAccessByteTunnel tunnel, @NotNull Verifier.Lookup verifierLookup) throws IOException {
        inner = tunnel;

        // Reads the magic, cryptoHint and signature length in one buffer; rewind moves the buffer
        // back to 0 so the fields can be parsed from the start.
        ByteBuffer headerBuffer = tunnel.readAll(ByteBuffer.allocate(WSignedTunnel.magic.length + Integer.BYTES + Integer.BYTES)).rewind();
        try {
            if (!Arrays.equals(InternalIOSugar.getBytes(headerBuffer, WSignedTunnel.magic.length), WSignedTunnel.magic)) {
                throw new CorruptTunnelException(this, "wrong magic bytes");
            }
        } catch (IOException e) {
            throw passThrough(e);
        }
        cryptoHint = headerBuffer.getInt();

        // The Verifier is chosen by the cryptoHint stored in the header, and the stored signature
        // length must equal the length that verifier expects, or the tunnel is treated as corrupt.
        Verifier usedVerifier = verifierLookup.lookup(cryptoHint);
        try {
            signatureLength = headerBuffer.getInt();
            if (signatureLength != usedVerifier.expectedSignatureLength()) {
                throw new CorruptTunnelException(this, "signatureLength " + signatureLength + " in SignedTunnel doesn't match to signature length of looked up Verifier, was " + usedVerifier.expectedSignatureLength() + ", cryptoHint was : " + cryptoHint);
            }
        } catch (IOException e) {
            throw passThrough(e);
        }
        try {
            // headerLength must be set before verifySignature, because that call reads size() and
            // position() of this tunnel, which subtract headerLength; with a 64-byte signature it
            // is 7 + 4 + 4 + 64 + 1 = 80.
            headerLength = WSignedTunnel.magic.length + Integer.BYTES + Integer.BYTES + signatureLength + 1;
            // The inner position is now just past the signature bytes; updateDigest restores that
            // position after hashing, so the ':' check below reads the correct byte.
            verifySignature(
                    Signature.of(tunnel.readAll(ByteBuffer.allocate(signatureLength)).array()),
                    usedVerifier, this
            );
            if(tunnel.readAll(ByteBuffer.allocate(1)).get(0) != ':') {
                throw new CorruptTunnelException(this, ": expected");
            }
        } catch (IOException e) {
            throw passThrough(e);
        }
        assert tunnel.position() == headerLength;
    }

    @Override
    public int offset() {
        return headerLength + inner.offset();
    }

    @Override
    public RRandomAccessByteTunnel position(long position) throws IOException {
        // Payload position 0 maps to inner position headerLength, so position(10) with
        // headerLength 80 moves the inner tunnel to 90.
        inner.position(headerLength + position);
        return this;
    }

    @Override
    public long size() throws IOException {
        return inner.size() - headerLength;
    }

    @Override
    public long position() throws IOException {
        return inner.position() - headerLength;
    }

    @Override
    public void close() throws IOException {
        inner.close();
    }

    @Override
    public ByteBuffer read(ByteBuffer buf) throws IOException {
        // Reads go straight to the inner tunnel; its position already includes headerLength, so
        // the data comes from the payload only.
        return inner.read(buf);
    }

    @Override
    public boolean isOpen() {
        return inner.isOpen();
    }

    @Override
    public void provideAad(WParticleTunnel tunnel) throws IOException {
        // Appends cryptoHint and the signature length after the inner AAD, so the digest also
        // covers these header fields; WSignedTunnel.provideAad writes the same values in the same
        // order.
        inner.provideAad(tunnel);
        tunnel.writeInt(cryptoHint).writeInt(signatureLength);
    }

    @Override
    public @NotNull String debugInfo() {
        return "RSignedTunnel->" + inner.debugInfo();
    }

    /**
     * A DecodingException from the verifier's check is turned into a CorruptTunnelException that
     * names the tunnel.
     */
    static void verifySignature(Signature expectedSignature, Verifier verifier, RRandomAccessByteTunnel tunnel) throws IOException {
        assert tunnel instanceof RSignedTunnel || tunnel instanceof WSignedTunnel;
        Sha256Generator sha256Generator = Sha256Generator.of();
        updateDigest(sha256Generator, tunnel);
        try {
            verifier.verify(sha256Generator.done(), expectedSignature);
        }
        catch (DecodingException e) {
            throw new CorruptTunnelException(tunnel, e.getMessage(), e);
        }
    }

    /**
     * Hashes the tunnel's AAD first, then the payload from start() until available() is false, in
     * chunks of at most 0xFFFF bytes; a 100-byte payload, for example, uses a 100-byte buffer. The
     * caller's position is restored at the end so reading or writing can continue where it left
     * off.
     */
    static void updateDigest(Sha256Generator sha256Generator, RRandomAccessByteTunnel tunnel) throws IOException {
        assert tunnel instanceof RSignedTunnel || tunnel instanceof WSignedTunnel;
        WRamTunnel ramTunnel = RamTunnels.of();
        tunnel.provideAad(ramTunnel);
        sha256Generator.update(ByteBuffer.wrap(ramTunnel.start().readRemaining()));

        ByteBuffer payloadBuffer = ByteBuffer.allocate(Math.min(0xFFFF, (int) tunnel.size()));
        long oldPos = tunnel.position();

        tunnel.start();
        while (tunnel.available()) {
            sha256Generator.update(tunnel.read(payloadBuffer.clear()).flip());
        }
        // Throws if the loop stopped before the end of the payload, so a short read can't produce
        // a digest over only part of the data.
        if (tunnel.position() != tunnel.size()) {
            throw new IOException("could not read tunnel completely");
        }

        tunnel.position(oldPos);
    }

    // Returns the exception unchanged so that it can be rethrown.
    private static IOException passThrough(IOException e) {
        return e;
    }
}
