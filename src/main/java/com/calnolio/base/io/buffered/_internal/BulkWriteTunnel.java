/*
 * Collects writes to a random-access byte tunnel in one fixed-size buffer and sends them to the
 * backing tunnel in bulk. The field pos is the logical position and runs ahead of the backing
 * tunnel while bytes are buffered. bufferStart records where those bytes belong. Reads, transfers,
 * flush, close and seeks to a new position first call flushBuffered.
 */
package com.calnolio.base.io.buffered._internal;

import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public final class BulkWriteTunnel implements WRandomAccessByteTunnel {

  @NotNull
  private final WRandomAccessByteTunnel tunnel;

  private final ByteBuffer bufferBytes;
  // position in the backing tunnel where the buffered bytes start, -1 if nothing is buffered
  private long bufferStart = -1;
  /**
   * While bytes are buffered, this equals bufferStart plus the buffer's fill, as write asserts.
   */
  private long pos;

  public BulkWriteTunnel(
      @NotNull final WRandomAccessByteTunnel tunnel, final int bufferSize) {
    if (bufferSize <= 0) {
      throw new IllegalArgumentException("bufferSize must be > 0, was: " + bufferSize);
    }
    this.tunnel = tunnel;
    this.bufferBytes = ByteBuffer.allocate(bufferSize);
    try {
      // An IOException is wrapped so the constructor declares no checked exception.
      this.pos = tunnel.position();
    } catch (final IOException e) {
      throw new IllegalStateException(
          "could not determine position of " + tunnel.debugInfo(), e);
    }
  }

  @Override
  public WRandomAccessByteTunnel write(@NotNull final ByteBuffer data) throws IOException {
    while (data.hasRemaining()) {
      if (bufferStart == -1) {
        bufferStart = pos;
      }
      assert pos == bufferStart + bufferBytes.position();
      // A full buffer is written out and the loop runs again, so the next pass restarts
      // bufferStart at pos.
      if (!bufferBytes.hasRemaining()) {
        flushBuffered();
        continue;
      }
      final int len = Math.min(data.remaining(), bufferBytes.remaining());
      // Capping data at len bytes keeps put within the free space, since ByteBuffer.put overflows
      // otherwise. For example, 100 bytes into 30 free copies 30 and leaves 70 for the next pass.
      final int oldLimit = data.limit();
      data.limit(data.position() + len);
      bufferBytes.put(data);
      data.limit(oldLimit);

      pos += len;
    }
    return this;
  }

  @Override
  public ByteBuffer read(final ByteBuffer buffer) throws IOException {
    flushBuffered();
    final ByteBuffer result = tunnel.read(buffer);
    // Takes the position the read moved the backing tunnel to.
    pos = tunnel.position();
    return result;
  }

  @Override
  public long size() throws IOException {
    final long backSize = tunnel.size();
    if (bufferStart == -1) {
      return backSize;
    }

    // Buffered bytes may reach past the backing end: backing size 10, bufferStart 8 and 5 buffered
    // give 13.
    return Math.max(backSize, bufferStart + bufferBytes.position());
  }

  @Override
  public long position() {
    return pos;
  }

  @Override
  public WRandomAccessByteTunnel position(final long newPos) throws IOException {
    if (newPos == pos) {
      return this;
    }
    // Because size() counts buffered bytes, a seek into them passes this check.
    if (newPos < 0 || newPos > size()) {
      throw new IllegalArgumentException(
          "position " + newPos + " out of bounds, size: " + size());
    }
    flushBuffered();
    tunnel.position(newPos);
    pos = newPos;
    return this;
  }

  @Override
  public void transfer(
      final long start, final long length, final WByteTunnel target) throws IOException {
    flushBuffered();
    tunnel.transfer(start, length, target);
    this.pos = tunnel.position();
  }

  @Override
  public int offset() {
    return tunnel.offset();
  }

  @Override
  public void flush() throws IOException {
    flushBuffered();
    tunnel.flush();
  }

  @Override
  public boolean isFlushable() {
    return tunnel.isFlushable();
  }

  @Override
  public boolean isOpen() {
    return tunnel.isOpen();
  }

  @Override
  public void close() throws IOException {
    // The finally block closes the backing tunnel even if writing the buffer fails.
    try {
      flushBuffered();
    } finally {
      tunnel.close();
    }
  }

  @Override
  @NotNull
  public String debugInfo() {
    return "bulkWrite(" + bufferBytes.capacity() + "):" + tunnel.debugInfo();
  }

  private void flushBuffered() throws IOException {
    if (bufferStart == -1) {
      return;
    }
    bufferBytes.flip();
    // Seeks the backing tunnel to where these bytes belong before writing.
    tunnel.position(bufferStart);
    tunnel.write(bufferBytes);
    if (bufferBytes.hasRemaining()) {
      throw new IOException("could not write all buffered bytes to " + tunnel.debugInfo());
    }
    bufferBytes.clear();
    // -1 makes later flushes do nothing until write starts a new run.
    bufferStart = -1;
  }
}
