/*
 * Mutating operations of a writable double list, each returning THIS so calls can be chained. The
 * abstract ones are the single-value and array-range forms of inject and replaceAt, plus sort,
 * trim and clear. The other overloads default to the array-range forms by turning varargs and
 * RDoubleList arguments into a double array with a start position and count.
 */
package com.calnolio.base.collection.list._internal._double;

import com.calnolio.base.collection.iterate.DoubleIterable;
import com.calnolio.base.collection.list.RDoubleList;

import org.jetbrains.annotations.NotNull;

public interface WDoubleListMethods<THIS extends RDoubleListMethods> extends RDoubleListMethods {
    @NotNull
    THIS inject(double value);

    @NotNull
    default THIS inject(double... values) {
        return inject(values, 0, values.length);
    }

    @NotNull
    THIS inject(double[] values, int startPos, int count);

    @NotNull
    default THIS inject(DoubleIterable values) {
        // An RDoubleList goes through the array-range form in one call. Any other iterable is fed
        // to inject(double) one element at a time, and this is returned through an unchecked cast
        // to THIS.
        if (values instanceof RDoubleList) {
            var list = (RDoubleList) values;
            return inject(list, 0, list.size());
        }
        values.forEach(this::inject);
        return (THIS) this;
    }

    /**
     * Inserts the given number of elements from the given double list starting at the given start position into this list.
     */
    @NotNull
    default THIS inject(RDoubleList values, int startPos, int count) {
        // For an array-backed list, the array passed on is the list's own storage, not a copy.
        return inject(DoubleListTrojan.array(values), startPos, count);
    }

    @NotNull
    THIS replaceAt(int index, double value);

    @NotNull
    default THIS replaceAt(int index, double... values) {
        return replaceAt(index, values, 0, values.length);
    }

    @NotNull
    THIS replaceAt(int index, double[] values, int startPos, int count);

    @NotNull
    default THIS replaceAt(int index, RDoubleList values) {
        // Covers the whole list: startPos 0 and count values.size().
        return replaceAt(index, values, 0, values.size());
    }

    @NotNull
    default THIS replaceAt(int index, RDoubleList values, int startPos, int count) {
        return replaceAt(index, DoubleListTrojan.array(values), startPos, count);
    }

    THIS sort();

    THIS trim();

    THIS clear();
}
