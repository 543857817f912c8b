/*
 * Static factory and array access for the double lists in this package. Creation picks the empty,
 * singleton or array-backed type by element count, and array() gives callers the elements as a
 * plain double array.
 */
package com.calnolio.base.collection.list._internal._double;

import com.calnolio.base.collection.list.IDoubleList;
import com.calnolio.base.collection.list.RDoubleList;

import java.util.Arrays;

public final class DoubleListTrojan {
    private static final double[] EMPTY_ARRAY = {};

    private DoubleListTrojan() {
    }

    public static IDoubleList createIDoubleList(double value) {
        return new SingletonIDoubleList(value);
    }

    public static IDoubleList createIDoubleList(double[] values) {
        return createIDoubleList(values, values.length);
    }

    /**
     * Example: a 5-element array with count 3 becomes an ArrayIDoubleList over a 3-element copy.
     * With count 5 the array itself is kept, so later writes to it show up in the list.
     */
    public static IDoubleList createIDoubleList(double[] values, int count) {
        if (count == 0) {
            return EmptyIDoubleList.INSTANCE;
        }
        if (count == 1) {
            return new SingletonIDoubleList(values[0]);
        }
        return new ArrayIDoubleList((values.length == count) ? values : Arrays.copyOf(values, count));
    }

    public static double[] array(RDoubleList list) {
        if (list.size() == 0) {
            return EMPTY_ARRAY;
        }
        // For array-backed lists this returns the list's own storage rather than a copy; other
        // non-empty lists go through toArray().
        if (list instanceof ArrayIDoubleList) {
            return ((ArrayIDoubleList) list).values;
        }
        return list.toArray();
    }
}
