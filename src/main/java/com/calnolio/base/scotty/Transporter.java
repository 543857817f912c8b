package com.calnolio.base.scotty;

import com.calnolio.base.io.WTunnel;
import com.calnolio.base.io.sugar.IoConsumer;
import com.calnolio.base.scotty.TransporterSettings.Encoding;
import com.calnolio.base.scotty.TransporterSettings.Version;
import com.calnolio.base.scotty._internal.TransporterImpl;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.sugar.Checks;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface Transporter extends WTunnel {

    /**
     * Use this to write multiple object graphs to one tunnel.<br>
     * The count of calls to this has to match the count of calls to endObjectGraph.
     */
    Transporter startObjectGraph() throws IOException;

    /**
     * @see #startObjectGraph()
     */
    Transporter endObjectGraph() throws IOException;

    boolean isObjectGraphInProgress();

    /**
     * Beams one object as a whole object graph; use {@link #beamObject} to write many objects into one graph.
     */
    default Transporter beamObjectGraph(@NotNull Beamable beamable) throws IOException {
        Checks.checkState(!isObjectGraphInProgress());
        startObjectGraph();
        beamObject(beamable);
        endObjectGraph();
        return this;
    }

    /**
     * @return this
     */
    default Transporter beamObject(@NotNull Beamable beamable)
            throws IOException {
        return beamValue(writer -> writer.writeBeamable(beamable, TransporterImpl.ANY_GENERIC_WRITERS));
    }

    /**
     * Escape hatch.
     *
     * @param valueWriter Beam exactly one value.
     * @return this
     */
    Transporter beamValue(IoConsumer<ValueWriter> valueWriter) throws IOException;

    /**
     * @see Counter
     */
    Counter<Transporter> counter();

    /**
     * Make sure to call this to generate valid output.
     */
    @Override
    void close() throws IOException;

    TransporterSettings settings();

    /**
     * @return this
     */
    Transporter settings(TransporterSettings settings);

    /**
     * @return this
     */
    Transporter version(Version version);

    /**
     * @return this
     */
    Transporter encoding(Encoding encoding);
}
