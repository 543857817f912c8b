/*
 * Adapts an RByteTunnel to the NIO ReadableByteChannel interface, passing reads, open state and
 * closing to the wrapped tunnel.
 */
package com.calnolio.base.io._internal;

import com.calnolio.base.io.bytes.RByteTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

public final class RByteTunnelChannel implements ReadableByteChannel {

  private final RByteTunnel tunnel;

  public RByteTunnelChannel(RByteTunnel tunnel) {
    this.tunnel = tunnel;
  }

  @Override
  public int read(ByteBuffer dst) throws IOException {
    final int readPos = dst.position();
    tunnel.read(dst);
    // The count comes from how far dst's position moved, so position 10 before and 14 after gives
    // 4.
    final int numberOfBytesRead = dst.position() - readPos;
    if (numberOfBytesRead > 0) {
      return numberOfBytesRead;
    } else {
      // When nothing was read, 0 means the tunnel still reports available; -1 marks end of stream.
      return tunnel.available()? 0 : -1;
    }
  }

  @Override
  public boolean isOpen() {
    return tunnel.isOpen();
  }

  @Override
  public void close() throws IOException {
    tunnel.close();
  }
}
