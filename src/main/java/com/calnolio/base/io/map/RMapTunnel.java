package com.calnolio.base.io.map;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.io.RTunnel;
import com.calnolio.base.io.entry.REntryTunnel;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RMapTunnel extends RTunnel {
    /**
     * The number of entries in this map
     */
    int size();

    /**
     * An iterable over all the entry names in this map
     */
    ObjectIterable<String> entryNames();

    /**
     * Checks if this map contains an entry with this name
     */
    boolean contains(String name);

    /**
     * Returns the entry with the given name
     */
    @NotNull REntryTunnel entry(String name) throws IOException;

    /**
     * Returns the entry with the given name, or null if there is no such entry
     */
    @Nullable REntryTunnel entryOrNull(String name) throws IOException;
}
