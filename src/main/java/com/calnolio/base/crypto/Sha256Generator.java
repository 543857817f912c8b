/*
 * Computes SHA-256 incrementally over a MessageDigest. Callers chain any number of update calls
 * and then call done once. Any later update or done throws IllegalStateException, because the
 * digest is reset when it is produced.
 */
package com.calnolio.base.crypto;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jetbrains.annotations.NotNull;

public final class Sha256Generator {

    public static Sha256Generator of() {
        return new Sha256Generator();
    }

    private final MessageDigest digest;

    private boolean done;

    private Sha256Generator() {
        try {
            digest = MessageDigest.getInstance("SHA-256");
        }
        catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public Sha256Generator update(@NotNull ByteBuffer data) {
        checkNotDone();
        digest.update(data);
        return this;
    }

    public Sha256Generator update(@NotNull RByteTunnel data) throws IOException {
        // The buffer holds at most 65535 bytes. For a random-access tunnel it shrinks to the bytes
        // left, for example 100 remaining bytes gives a 100-byte buffer.
        int size = Short.MAX_VALUE * 2 + 1;
        if (data instanceof RRandomAccessByteTunnel) {
            RRandomAccessByteTunnel tunnel = (RRandomAccessByteTunnel) data;
            size = (int) Math.min(size, tunnel.size() - tunnel.position());
        }
        ByteBuffer buf = ByteBuffer.allocate(size);
        while (data.available()) {
            // clear before reading and flip before hashing, so only the bytes just read are fed to
            // the digest.
            update(data.read(buf.clear()).flip());
        }
        return this;
    }

    /**
     * Sets the flag before computing, so the generator is unusable even if a caller retries.
     */
    public Sha256 done() {
        checkNotDone();
        done = true;
        return Sha256.of(IByteList.of(digest.digest()));
    }

    private void checkNotDone() {
        if (done) {
            throw new IllegalStateException("already done");
        }
    }
}
