/*
 * Renders primitive iterables as text in the form "[a, b, c]". Each overload creates one iterator,
 * then passes its hasNext and a function that converts next to a String into joinSuppliedValues,
 * which does the joining; values are converted with String.valueOf. The class holds no state and
 * its private constructor keeps it from being instantiated.
 */
package com.calnolio.base.collection.iterate._internal._iterable;

import com.calnolio.base.collection.iterate.BooleanIterable;
import com.calnolio.base.collection.iterate.BooleanIterator;
import com.calnolio.base.collection.iterate.ByteIterable;
import com.calnolio.base.collection.iterate.ByteIterator;
import com.calnolio.base.collection.iterate.DoubleIterable;
import com.calnolio.base.collection.iterate.DoubleIterator;
import com.calnolio.base.collection.iterate.IntIterable;
import com.calnolio.base.collection.iterate.IntIterator;
import com.calnolio.base.collection.iterate.LongIterable;
import com.calnolio.base.collection.iterate.LongIterator;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * @hidden Implementation class
 */
public final class IterableSugar {

    private IterableSugar() { }



    @NotNull
    public static String toString(BooleanIterable iterable) {
        BooleanIterator iterator = iterable.iterator();
        // The lambda captures the same iterator as hasNext, so both suppliers advance one shared
        // iteration; booleans print as true or false.
        return joinSuppliedValues(iterator::hasNext, () -> String.valueOf(iterator.next()));
    }

    @NotNull
    public static String toString(ByteIterable iterable) {
        ByteIterator iterator = iterable.iterator();
        return joinSuppliedValues(iterator::hasNext, () -> String.valueOf(iterator.next()));
    }

    @NotNull
    public static String toString(IntIterable iterable) {
        IntIterator iterator = iterable.iterator();
        return joinSuppliedValues(iterator::hasNext, () -> String.valueOf(iterator.next()));
    }

    @NotNull
    public static String toString(LongIterable iterable) {
        LongIterator iterator = iterable.iterator();
        return joinSuppliedValues(iterator::hasNext, () -> String.valueOf(iterator.next()));
    }

    @NotNull
    public static String toString(DoubleIterable iterable) {
        DoubleIterator iterator = iterable.iterator();
        // Doubles print through String.valueOf, so 1 appears as 1.0 and NaN as NaN.
        return joinSuppliedValues(iterator::hasNext, () -> String.valueOf(iterator.next()));
    }



    /**
     * Calls hasMore before each next and appends ", " ahead of every element but the first; values
     * 1, 2, 3 give "[1, 2, 3]" and no values give "[]".
     */
    @NotNull
    private static String joinSuppliedValues(BooleanSupplier hasMore, Supplier<String> next) {
        StringBuilder buff = new StringBuilder().append('[');

        boolean first = true;
        while (hasMore.getAsBoolean()) {
            if (!first) buff.append(',').append(' ');
            else first = false;

            buff.append(next.get());
        }

        return buff.append(']').toString();
    }

}
