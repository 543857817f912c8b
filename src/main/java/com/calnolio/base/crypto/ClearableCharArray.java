package com.calnolio.base.crypto;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class ClearableCharArray implements AutoCloseable {

    private final char @NotNull [] chars;
    private boolean cleared;

    public ClearableCharArray(/*mutable*/ char @NotNull [] chars) {
        this.chars = chars;
    }

    /**
     * Returns the char array. Is mutable!
     *
     * @throws IllegalStateException If {@link #close} has already been called.
     */
    public /*mutable*/ char @NotNull [] array() {
        if(cleared)
            throw new IllegalStateException("already cleared");
        return this.chars;
    }

    /**
     * Clears the array.
     */
    @Override
    public void close() {
        if(!cleared) {
            Arrays.fill(this.chars, '\0');
            cleared = true;
        }
    }
}
