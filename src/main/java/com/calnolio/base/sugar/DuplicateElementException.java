package com.calnolio.base.sugar;

// Thrown when an element that is already present is added where duplicates are not allowed.
public final class DuplicateElementException extends RuntimeException
{
    public DuplicateElementException(String message) { super(message); }
}
