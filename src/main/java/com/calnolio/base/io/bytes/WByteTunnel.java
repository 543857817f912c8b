/*
 * Declares the contract for a writable byte tunnel, plus a default view that forwards writes,
 * position, debug info and open state to this tunnel but ignores close.
 */
package com.calnolio.base.io.bytes;

import com.calnolio.base.io.WTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * 'Byte' in opposite of 'Particle', denoting an 8 bit tunnel
 */
public interface WByteTunnel extends ByteTunnel, WTunnel {

    /**
     * Writes at least 1 byte of the given {@link ByteBuffer} to this byte tunnel
     */
    WByteTunnel write(@NotNull ByteBuffer from) throws IOException;

    default WByteTunnel asUncloseable() {
        // The wrapper can go to code that closes whatever it receives without closing the real
        // tunnel, and isOpen still reports the real tunnel's state after such a close.
        return new WByteTunnel() {
            @Override
            public WByteTunnel write(@NotNull ByteBuffer from) throws IOException {
                WByteTunnel.this.write(from);
                // Returns the wrapper, not the outer tunnel, so chained calls keep the no-op
                // close.
                return this;
            }

            @Override
            public long position() throws IOException {
                return WByteTunnel.this.position();
            }

            @NotNull
            @Override
            public String debugInfo() {
                return WByteTunnel.this.debugInfo();
            }

            @Override
            public boolean isOpen() {
                return WByteTunnel.this.isOpen();
            }

            @Override
            public void close() {
            }
        };
    }
}
