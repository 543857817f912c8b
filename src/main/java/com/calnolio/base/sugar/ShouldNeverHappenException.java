package com.calnolio.base.sugar;

// Indicates a bug: the program reached a state that should never happen.
public final class ShouldNeverHappenException extends RuntimeException
{
    public ShouldNeverHappenException() { super(); }
    public ShouldNeverHappenException(String message) { super(message); }
    public ShouldNeverHappenException(Throwable cause) { super(cause); }
}
