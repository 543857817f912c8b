/*
 * Adapts a ReadableByteChannel to RByteTunnel, counting the bytes delivered as the position. It
 * can only tell whether more data exists by reading, so available() reads up to one byte into a
 * lookahead buffer. read() hands back that byte before it reads from the channel again. The flags
 * lastReadGotData and readPending record what the most recent read found and whether a new probe
 * is needed.
 */
package com.calnolio.base.io._internal;

import com.calnolio.base.io.bytes.RByteTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

import org.jetbrains.annotations.NotNull;

public final class RByteChannelTunnel implements RByteTunnel {

  private final ReadableByteChannel channel;
  /**
   * Holds the byte probed by available() until read() hands it out; when its limit is 0, no byte
   * is waiting.
   */
  private final ByteBuffer lookahead = ByteBuffer.allocate(1);
  private boolean lastReadGotData;
  private long bytesRead;
  private boolean readPending = true;
  @NotNull private final String debugDescription;

  public RByteChannelTunnel(ReadableByteChannel channel, @NotNull String debugDescription) {
    this.channel = channel;
    this.debugDescription = debugDescription;
    // The limit is set to 0 so that no lookahead byte appears pending before the first probe.
    lookahead.limit(0);
  }

  @Override
  public boolean available() throws IOException {
    // a one-byte read-ahead tells whether the channel has reached its end
    if (readPending) {
      lookahead.clear();
      lastReadGotData = channel.read(lookahead) != -1;
      lookahead.flip();
      readPending = false;
    }
    return lastReadGotData;
  }

  @Override
  public ByteBuffer read(ByteBuffer dest) throws IOException {
    final int readPos = dest.position();
    // A pending lookahead byte is returned on its own, one byte per call, and the channel is not
    // read in that call.
    if (lookahead.hasRemaining() && dest.hasRemaining()) {
      dest.put(lookahead.get());
    } else {
      final int readResult = channel.read(dest);
      lastReadGotData = readResult != -1;
    }
    // The increase in dest's position is what was actually delivered, so a channel read that
    // returns -1 adds nothing.
    bytesRead += dest.position() - readPos;
    readPending = false;
    return dest;
  }

  @Override
  public long position() {
    return bytesRead;
  }

  @Override
  public boolean isOpen() {
    return channel.isOpen();
  }

  @Override
  public void close() throws IOException {
    channel.close();
  }

  @Override
  @NotNull
  public String debugInfo() {
    return debugDescription;
  }
}
