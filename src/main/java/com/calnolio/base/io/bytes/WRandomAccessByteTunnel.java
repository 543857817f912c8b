package com.calnolio.base.io.bytes;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * In opplite to {@link RRandomAccessByteTunnel} this interface allows to write in any order
 */
public interface WRandomAccessByteTunnel extends RRandomAccessByteTunnel, WByteTunnel {

    @Override
    WRandomAccessByteTunnel write(@NotNull ByteBuffer from) throws IOException;

    /**
     * position may increase or decrease
     */
    @Override
    WRandomAccessByteTunnel position(long newPosition) throws IOException;

    @Override
    default WRandomAccessByteTunnel start() throws IOException {
        return position(0);
    }

    @Override
    default WRandomAccessByteTunnel end() throws IOException {
        return position(size());
    }
}
