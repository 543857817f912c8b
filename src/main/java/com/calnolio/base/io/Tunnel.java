/*
 * A Channel that must also return a non-null debug description.
 */
package com.calnolio.base.io;

import java.nio.channels.Channel;

import org.jetbrains.annotations.NotNull;

public interface Tunnel extends Channel {
    @NotNull
    String debugInfo();
}
