/*
 * Renders a Beamable as pretty-printed JSON text. It beams the object's graph into an in-memory
 * tunnel, then decodes the tunnel's bytes back into a String.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.io._internal.InternalIOSugar;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.scotty.Transporter;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.io.IOException;

public final class BeamableSugar {
  private BeamableSugar() {}

  public static String debugInfo(Beamable b) {
    WRamTunnel tunnel = RamTunnels.of();
    try (Transporter transporter =
        Scotty.newTransporter(TransporterSettings.ofNewestVersion(TransporterSettings.Encoding.PRETTY_JSON), tunnel)) {

      // Flushing before the read makes buffered output reach the tunnel, so reading from its start
      // sees the whole graph.
      transporter.beamObjectGraph(b).flush();

      return InternalIOSugar.decodeString(tunnel.start().readRemaining());

    } catch (IOException e) {
      // IOException is checked, so it is rethrown wrapped because the method declares no throws.
      throw new ShouldNeverHappenException(e);
    }
  }
}
