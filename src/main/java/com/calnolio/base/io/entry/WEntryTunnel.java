/*
 * A writable entry tunnel that joins REntryTunnel with WRandomAccessByteTunnel. It narrows
 * position, start, end and write to return WEntryTunnel, so calls can be chained without casts.
 */
package com.calnolio.base.io.entry;

import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public interface WEntryTunnel extends REntryTunnel, WRandomAccessByteTunnel {
    @Override
    WEntryTunnel position(long position) throws IOException;

    @Override
    default WEntryTunnel start() throws IOException {
        // Redeclared so that the default goes through the WEntryTunnel-typed position and returns
        // that type.
        return position(0);
    }

    @Override
    default WEntryTunnel end() throws IOException {
        return position(size());
    }

    @Override
    WEntryTunnel write(@NotNull ByteBuffer src) throws IOException;
}
