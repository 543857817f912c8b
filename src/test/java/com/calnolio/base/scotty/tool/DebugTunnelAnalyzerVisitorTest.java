/*
 * Checks the lines `DebugTunnelAnalyzerVisitor` prints while `TunnelAnalyzerImpl` walks beamed
 * bytes without building objects. Two V9 graphs beamed into one tunnel are printed in binary and
 * in JSON, and a single V1 binary value is printed as well. Each graph's output ends with "---
 * Done ---".
 */
package com.calnolio.base.scotty.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnolio.base.collection.list.IBooleanList;
import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.crypto.InitializationVector128;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.scotty.Transporter;
import com.calnolio.base.scotty.TransporterSettings.Encoding;
import com.calnolio.base.scotty.TransporterSettings.Version;
import com.calnolio.base.scotty._internal.TunnelAnalyzerImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

class DebugTunnelAnalyzerVisitorTest
{
    /** Analyzes the graphs of the tunnel and returns the printed lines. */
    private static List<String> analyze(byte[] tunnel, int graphs)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TunnelAnalyzerImpl analyzer = new TunnelAnalyzerImpl(RamTunnels.wrap(tunnel));
        // Each graph is prepared with `newObjectGraph` and then analyzed, and every graph prints
        // into the same buffer.
        for (int i = 0; i < graphs; i++) {
            analyzer.newObjectGraph();
            // The `PrintStream` flushes on each line, so the buffer holds all output by the time
            // it is read.
            analyzer.analyze(new DebugTunnelAnalyzerVisitor(new PrintStream(out, true)));
        }
        // The buffer is split at line breaks, one list element per printed line.
        return out.toString().lines().toList();
    }

    private static byte[] twoGraphs(Encoding encoding) throws IOException
    {
        // The list holds shared twice, so the second occurrence is beamed as a back-reference.
        IIntList shared = IIntList.of(7, 8);
        WRamTunnel tunnel = RamTunnels.of();
        Transporter transporter = Scotty.newTransporter(Version.V9, encoding, tunnel);
        // The first graph mixes a String, the shared `IIntList` twice, a Boolean and a Double, so
        // the output shows untyped elements, a nested definition and a reference.
        // `beamObjectGraph` returns the transporter, so a second graph follows on the same tunnel.
        transporter.beamObjectGraph(IList.of("q", shared, shared, true, 1.5)).beamObjectGraph(IBooleanList.of(true, false));
        transporter.close();
        // Returns every byte written, read from the start of the tunnel.
        return tunnel.start().readRemaining();
    }

    @Test
    void binaryTunnelIsPrintedObjectByObject() throws IOException
    {
        // In binary a class prints as "?" with its id, and each definition lists its fields before
        // the values. The second use of shared prints as "ref: 2", matching the "#2" its
        // definition got. Numbering restarts at "#1" in the next graph.
        assertEquals(List.of(
                "startObjectGraph: V9",
                "beamableDef: ?:ln-1 (Binary)#1",
                "   - 0. Sequence<E> value",
                "  field: Sequence<E> value",
                "  Sequence",
                "    String: 'q'",
                "    beamableDef: ?:ln-y (Binary)#2",
                "       - 0. int[] value",
                "      field: int[] value",
                "      int[]: [7, 8]",
                "    ref: 2",
                "    boolean: true",
                "    double: 1.5",
                "endObjectGraph",
                "--- Done ---",
                "startObjectGraph: V9",
                "beamableDef: ?:ln-u (Binary)#1",
                "   - 0. boolean[] value",
                "  field: boolean[] value",
                "  boolean[]: [true, false]",
                "endObjectGraph",
                "--- Done ---"), analyze(twoGraphs(Encoding.BINARY), 2));
    }

    @Test
    void jsonTunnelIsPrintedObjectByObject() throws IOException
    {
        // In JSON the class name is printed, but field types show as "?" and no field list comes
        // before the values.
        assertEquals(List.of(
                "startObjectGraph: V9",
                "beamableDef: IList:ln-1 (JSON)#1",
                "  field: ? value",
                "  Sequence",
                "    String: 'q'",
                "    beamableDef: IIntList:ln-y (JSON)#2",
                "      field: ? value",
                "      int[]: [7, 8]",
                "    ref: 2",
                "    boolean: true",
                "    double: 1.5",
                "endObjectGraph",
                "--- Done ---",
                "startObjectGraph: V9",
                "beamableDef: IBooleanList:ln-u (JSON)#1",
                "  field: ? value",
                "  boolean[]: [true, false]",
                "endObjectGraph",
                "--- Done ---"), analyze(twoGraphs(Encoding.JSON), 2));
    }

    @Test
    void v1ByteArrayIsTheValueOfItsField()
    {
        // The V1 output has no `startObjectGraph` or `endObjectGraph` lines, and the vector's 16
        // zero bytes print as the value of its bytes field.
        byte[] tunnel = Scotty.beam(Version.V1, Encoding.BINARY, InitializationVector128.of(IByteList.of(new byte[16])));
        assertEquals(List.of(
                "beamableDef: InitializationVector128:ln-1pj (Binary)",
                "   - 0. IByteList:ln-w bytes",
                "  field: IByteList:ln-w bytes",
                "  byte[]: [0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]",
                "--- Done ---"), analyze(tunnel, 1));
    }
}
