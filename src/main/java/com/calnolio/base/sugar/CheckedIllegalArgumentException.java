/*
 * Turns an unchecked IllegalArgumentException from a supplier into a checked exception, so callers
 * of validate must handle bad arguments.
 */
package com.calnolio.base.sugar;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public final class CheckedIllegalArgumentException extends Exception
{
    private CheckedIllegalArgumentException(IllegalArgumentException cause)
    {
        super(cause);
    }

    @Override public synchronized IllegalArgumentException getCause()
    {
        // The cast holds because the only constructor is private and always takes an
        // IllegalArgumentException.
        return (IllegalArgumentException) super.getCause();
    }

    public static <T> T validate(@NotNull Supplier<T> supplier) throws CheckedIllegalArgumentException
    {
        try
        {
            // Other runtime exceptions from the supplier pass through unwrapped.
            return supplier.get();
        }
        catch (IllegalArgumentException e)
        {
            throw new CheckedIllegalArgumentException(e);
        }
    }
}
