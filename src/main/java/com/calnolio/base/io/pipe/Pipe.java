/*
 * Connects a JDK piped output stream to a piped input stream whose internal buffer holds capacity
 * bytes, and exposes the two ends as a write tunnel and a read tunnel through JdkIoBridge.
 */
package com.calnolio.base.io.pipe;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

public final class Pipe {

    public static Pipe of(int capacity) {

        return new Pipe(capacity);
    }

    private final WByteTunnel writeEnd;
    private final RByteTunnel readEnd;

    private Pipe(int capacity) {

        try {
            // A freshly created output is not yet connected, so connecting it to the new input
            // cannot fail; the checked IOException is rethrown unchecked.
            final PipedOutputStream output = new PipedOutputStream();
            readEnd = JdkIoBridge.asYdkRByteTunnel(new PipedInputStream(output, capacity), "RByteTunnelPipe");
            writeEnd = JdkIoBridge.asYdkWByteTunnel(output, true, "WByteTunnelPipe");
        } catch (IOException cause) {
            throw new ShouldNeverHappenException(cause);
        }
    }

    public WByteTunnel writeTunnel() {

        return writeEnd;
    }

    public RByteTunnel readTunnel() {

        return readEnd;
    }
}
