/*
 * Feeds bytes into one SHA-256 MessageDigest, either from ByteBuffers or by draining a byte tunnel
 * chunk by chunk, then produces a Sha256 once through done. A finished flag makes the generator
 * one-shot: after done, update(ByteBuffer) and done throw IllegalStateException. The tunnel
 * variant reaches that check through update(ByteBuffer).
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

  private final MessageDigest digest;
  private boolean finished;

  public static Sha256Generator of() {
    return new Sha256Generator();
  }

  private Sha256Generator() {
    try {
      digest = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      // SHA-256 must be supported on every Java platform, so the checked exception is rethrown as
      // unchecked.
      throw new IllegalStateException(e);
    }
  }

  public Sha256Generator update(@NotNull ByteBuffer buffer) {
    checkNotFinished();
    digest.update(buffer);
    return this;
  }

  public Sha256Generator update(@NotNull RByteTunnel tunnel) throws IOException {
    int size;
    if (tunnel instanceof RRandomAccessByteTunnel) {
      var randomAccessTunnel = (RRandomAccessByteTunnel)tunnel;
      // The chunk is capped at 65535 bytes but shrinks to what remains in a random-access tunnel.
      // For example, size 1000 at position 200 gives an 800-byte buffer.
      size = (int)Math.min(65535, randomAccessTunnel.size() - randomAccessTunnel.position());
    } else {
      size = 65535;
    }
    var buffer = ByteBuffer.allocate(size);
    while (tunnel.available()) update(tunnel.read(buffer.clear()).flip());
    return this;
  }

  public Sha256 done() {
    checkNotFinished();
    finished = true;
    // The flag is set before the digest is taken, so a second done fails even though digest()
    // resets the MessageDigest.
    return Sha256.of(IByteList.of(digest.digest()));
  }

  private void checkNotFinished() {
    if (finished) {
      throw new IllegalStateException("already done");
    }
  }

}
