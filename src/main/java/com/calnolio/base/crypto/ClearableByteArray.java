package com.calnolio.base.crypto;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class ClearableByteArray implements AutoCloseable {

    private final byte @NotNull [] bytes;
    private boolean cleared;

    public ClearableByteArray(byte @NotNull [] bytes) {
        this.bytes = bytes;
    }

    /**
     * Returns the byte array.
     *
     * @throws IllegalStateException If {@link #close} has already been called.
     */
    public /*mutable*/ byte @NotNull [] array() {
        if(cleared)
            throw new IllegalStateException("already cleared");
        return this.bytes;
    }

    /**
     * Clears the array.
     */
    @Override
    public void close() {
        if(!cleared) {
            Arrays.fill(this.bytes, (byte)'\0');
            cleared = true;
        }
    }
}
