package com.calnolio.base.io._internal;

import com.calnolio.base.io.bytes.RByteTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

import org.jetbrains.annotations.NotNull;

public final class RByteChannelTunnel implements RByteTunnel {

  private final static ByteBuffer emptyBuffer = ByteBuffer.allocate(0);

  private final ReadableByteChannel channel;
  private boolean lastReadGotData;
  private long bytesRead;
  private boolean readPending = true;
  @NotNull private final String debugDescription;

  public RByteChannelTunnel(ReadableByteChannel channel, @NotNull String debugDescription) {
    this.channel = channel;
    this.debugDescription = debugDescription;
  }

  @Override
  public boolean available() throws IOException {
    // a zero-length read tells whether the channel has reached its end
    if (readPending) {
      read(emptyBuffer);
      assert (!readPending);
    }
    return lastReadGotData;
  }

  @Override
  public ByteBuffer read(ByteBuffer dest) throws IOException {
    final int readPos = dest.position();
    final int readResult = channel.read(dest);
    lastReadGotData = readResult != -1;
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
