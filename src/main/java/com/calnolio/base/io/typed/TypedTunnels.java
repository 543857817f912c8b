package com.calnolio.base.io.typed;

import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.typed._internal.TypedTunnel;

import org.jetbrains.annotations.NotNull;

public final class TypedTunnels {

  private TypedTunnels() {
  }

  /**
   * Creates a typed byte tunnel on top of the given primary byte tunnel.
   * @param type The type of the new tunnel
   * @param primary The primary byte tunnel
   * @return The typed tunnel
   * @throws OpenTunnelFailedException If the tunnel could not be opened
   */
  public static WRandomAccessByteTunnel
  create(int type,
         @NotNull WRandomAccessByteTunnel primary)
  throws OpenTunnelFailedException {
    return TypedTunnel.open(primary, primary, type, true);
  }

  /**
   * Opens a typed byte tunnel on top of the given primary byte tunnel
   * in read-mode.
   * @param type The type of the tunnel
   * @param primary The primary byte tunnel
   * @return The typed tunnel
   * @throws OpenTunnelFailedException If the tunnel could not be opened
   */
  public static RRandomAccessByteTunnel
  read(int type,
       @NotNull RRandomAccessByteTunnel primary)
  throws OpenTunnelFailedException {
    return TypedTunnel.open(primary, null, type, false);
  }

  /**
   * Opens a typed byte tunnel on top of the given primary byte tunnel
   * in read- and write-mode.
   * @param type The type of the tunnel
   * @param primary The primary byte tunnel
   * @return The typed tunnel
   * @throws OpenTunnelFailedException If the tunnel could not be opened
   */
  public static WRandomAccessByteTunnel
  update(int type,
         @NotNull WRandomAccessByteTunnel primary)
  throws OpenTunnelFailedException {
    return TypedTunnel.open(primary, primary, type, false);
  }
}
