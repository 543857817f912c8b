/*
 * Provides factory methods that wrap a write tunnel in a BulkWriteTunnel, using either a
 * caller-given buffer size or a default.
 */
package com.calnolio.base.io.buffered;

import com.calnolio.base.io.buffered._internal.BulkWriteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;

import org.jetbrains.annotations.NotNull;

public final class BufferedTunnels {

  /**
   * The default is 4 * 1024 * 1024 = 4,194,304 bytes.
   */
  public static final int DEFAULT_BULK_BUFFER_SIZE = 4 * 1024 * 1024;

  private BufferedTunnels() {
  }

  @NotNull
  public static WRandomAccessByteTunnel bulkWrite(@NotNull final WRandomAccessByteTunnel tunnel) {
    return bulkWrite(tunnel, DEFAULT_BULK_BUFFER_SIZE);
  }

  @NotNull
  public static WRandomAccessByteTunnel bulkWrite(
      @NotNull final WRandomAccessByteTunnel tunnel, final int bufferSize) {
    // The size is passed through unchecked, so any limits on it are enforced by BulkWriteTunnel.
    return new BulkWriteTunnel(tunnel, bufferSize);
  }
}
