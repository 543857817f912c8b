/*
 * Static entry points for writing and reading beamable object graphs over particle tunnels, plus
 * in-memory shortcuts built on top of them. The beam, replicate and count methods each create a
 * fresh RAM tunnel and a Transporter, beam one whole object graph into it, and then read a result
 * back: the raw bytes, a copy materialized from those bytes, or the transporter's virtual byte
 * count. The materialize method goes the other way, wrapping bytes in a RAM tunnel and reading one
 * graph with the safe materializer.
 */
package com.calnolio.base.scotty;

import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.io.particle.WParticleTunnel;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;
import com.calnolio.base.scotty.TransporterSettings.Encoding;
import com.calnolio.base.scotty.TransporterSettings.Version;
import com.calnolio.base.scotty._internal.SafeMaterializerImpl;
import com.calnolio.base.scotty._internal.TransporterImpl;
import com.calnolio.base.scotty._internal.UnSafeMaterializerImpl;
import com.calnolio.base.sugar.ShouldNeverHappenException;
import com.calnolio.base.superjava.N;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class Scotty {

    private Scotty() {
    }

    /**
     * @see Transporter
     */
    public static Transporter newTransporter(TransporterSettings settings, @NotNull WParticleTunnel tunnel) {
        return new TransporterImpl(tunnel, settings);
    }

    /**
     * @see TransporterSettings
     * @see Transporter
     */
    public static Transporter newTransporter(Version version, Encoding encoding, @NotNull WParticleTunnel tunnel) {
        return newTransporter(TransporterSettings.of(version, encoding), tunnel);
    }

    public static byte[] beam(
            @NotNull Version version,
            @N Encoding encoding,
            @NotNull Beamable value) {
        // A null encoding is not rejected here; it is passed on to TransporterSettings.of
        // unchanged.
        return beam(TransporterSettings.of(version, encoding), value);
    }

    public static byte[] beam(TransporterSettings settings, @NotNull Beamable value) {
        WRamTunnel tunnel = RamTunnels.of();
        try {
            Transporter transporter = newTransporter(settings, tunnel);
            // The transporter must be closed before the tunnel is rewound, because close is what
            // completes valid output.
            transporter.beamObjectGraph(value);
            transporter.close();
            // start() gives a reader positioned at the beginning of the RAM tunnel, so
            // readRemaining returns every byte written above.
            return tunnel.start().readRemaining();
        } catch (IOException e) {
            // Only an in-memory tunnel is written, so an IOException is treated as impossible and
            // rethrown unchecked.
            throw new ShouldNeverHappenException(e);
        }
    }

    public static SafeMaterializer newMaterializer(@NotNull RParticleTunnel tunnel) {
        return new SafeMaterializerImpl(tunnel);
    }

    public static UnsafeMaterializer newUnsafeMaterializer(@NotNull String name, @NotNull RParticleTunnel tunnel) {
        // todo warning in debug mode
        return new UnSafeMaterializerImpl(tunnel);
    }

    /**
     * Defaults to paranoia mode.
     */
    public static <T extends Beamable> T materialize(byte @NotNull[] bytes, @NotNull Class<T> rootClass)
            throws IOException {
        // Uses the safe materializer, which reads the graph with the caller's rootClass as its
        // root.
        return newMaterializer(RamTunnels.wrap(bytes)).materializeObjectGraph(rootClass);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Beamable> T replicate(@NotNull T beamable) {
        WRamTunnel tunnel = RamTunnels.of();
        try {
            // Round trip in BINARY at the newest version; the copy is read back as Beamable and
            // cast to T, so the unchecked cast relies on the graph's root having the same class as
            // the argument.
            Transporter transporter = newTransporter(
                    TransporterSettings.ofNewestVersion(Encoding.BINARY),
                    tunnel);
            transporter.beamObjectGraph(beamable);
            transporter.close();
            return (T) newUnsafeMaterializer(
                    "AlexK",
                    tunnel.start()).materializeObjectGraphUnsafe(Beamable.class);
        } catch (IOException e) {
            throw new IllegalStateException(e); // should never happen
        }
    }

    /**
     * Computes the size of the beamable graph in virtual memory, i.e. the sum of the total instances'
     * {@link BeamInfo#virtualBytes}.
     */
    public static long count(@NotNull Beamable value) {
        try {
            // The FAKE encoding and the discarded RAM tunnel are used only to drive the counter,
            // whose totalVirtualBytes sums BeamInfo.virtualBytes over the instances beamed in this
            // graph.
            return newTransporter(TransporterSettings.ofNewestVersion(Encoding.FAKE),
                    RamTunnels.of()).beamObjectGraph(value).counter().totalVirtualBytes();
        } catch (IOException ioException) {
            throw new ShouldNeverHappenException(ioException);
        }
    }
}
