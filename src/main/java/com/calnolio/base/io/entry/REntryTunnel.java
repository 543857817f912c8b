/*
 * A read-only random-access byte tunnel that also reports an entry id; start and end move it to
 * offset zero or to size() while keeping the REntryTunnel type.
 */
package com.calnolio.base.io.entry;

import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;

import java.io.IOException;

public interface REntryTunnel extends RRandomAccessByteTunnel {
    long entryId();

    @Override
    REntryTunnel position(long position) throws IOException;

    @Override
    default REntryTunnel start() throws IOException {
        return position(0);
    }

    @Override
    default REntryTunnel end() throws IOException {
        return position(size());
    }
}
