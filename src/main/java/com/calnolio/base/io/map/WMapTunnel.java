/*
 * A writable map of named entry tunnels, where inject adds an entry by name and entry and
 * entryOrNull narrow the read-side lookups to WEntryTunnel.
 */
package com.calnolio.base.io.map;

import com.calnolio.base.io.WTunnel;
import com.calnolio.base.io.entry.WEntryTunnel;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WMapTunnel extends RMapTunnel, WTunnel {
    WEntryTunnel inject(String name) throws IOException;

    @Override
    @NotNull WEntryTunnel entry(String name) throws IOException;

    @Override
    @Nullable WEntryTunnel entryOrNull(String name) throws IOException;
}
