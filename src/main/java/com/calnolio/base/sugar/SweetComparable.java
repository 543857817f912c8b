package com.calnolio.base.sugar;

import org.jetbrains.annotations.NotNull;

// Functionally similar to Java's built-in `Comparable<T>`, but includes better-named methods.
public interface SweetComparable<T> extends Comparable<T>
{
    default boolean isBefore(@NotNull T other)
    {
        return this.compareTo(other) < 0;
    }

    default boolean isAfter(@NotNull T other)
    {
        return this.compareTo(other) > 0;
    }

    default boolean isEqualTo(@NotNull T other)
    {
        return this.compareTo(other) == 0;
    }
}
