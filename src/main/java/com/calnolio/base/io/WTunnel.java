/*
 * A write-side tunnel whose defaults report no flush support and make flush do nothing.
 */
package com.calnolio.base.io;

import java.io.IOException;

public interface WTunnel extends Tunnel {
    default boolean isFlushable() {
        return false;
    }

    default void flush() throws IOException {
    }
}
