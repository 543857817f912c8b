package com.calnolio.base.scotty._internal;

import com.calnolio.base.io.RTunnel;
import com.calnolio.base.scotty.Counter;
import com.calnolio.base.scotty.Legacy;
import com.calnolio.base.scotty.MaterializerSettings;

import java.io.IOException;

/**
 * Common methods of the materializers.
 */
public interface MaterializerMethods<THIS extends MaterializerMethods<THIS>> extends RTunnel {

    /**
     * Starts reading one object graph.
     */
    THIS startObjectGraph() throws IOException;

    /**
     * Ends reading one object graph.
     */
    THIS endObjectGraph() throws IOException;

    /**
     * Returns true while an object graph is being read.
     */
    boolean isObjectGraphInProgress();

    /** Closes the reader, it cannot be used afterwards. */
    @Override
    void close() throws IOException;

    /** Returns the current settings, see {@link #settings(MaterializerSettings)}. */
    MaterializerSettings settings();

    /**
     * Sets this instance's settings.
     */
    THIS settings(MaterializerSettings settings);

    /** Returns the current legacy settings, see {@link #legacy(Legacy)}. */
    Legacy legacy();

    /**
     * Sets this instance's legacy settings.
     */
    THIS legacy(Legacy legacy);


    /**
     * Returns this reader's resource counter.
     * <p>See {@link Counter} for details.
     *
     * <p>The counter's max total is 5 MB by default.
     */
    Counter<THIS> counter();

    /**
     * Returns true if more bytes are available in the tunnel.
     */
    boolean available() throws IOException;

    /** The counter's default max total is 5 MB. */
    long COUNTER_DEFAULT_MAX_TOTAL = 5 * 1024 * 1024;
}
