/*
 * Factory and accessor for this package's int lists: creation picks the empty, singleton or array
 * variant by length, and array() reads a list's contents back as an int array.
 */
package com.calnolio.base.collection.list._internal._int;

import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.RIntList;

import java.util.Arrays;

public final class IntListTrojan {

    private static final int[] EMPTY_ARRAY = new int[0];

    private IntListTrojan() {}

    public static IIntList createIIntList(int value) {
        return new SingletonIIntList(value);
    }

    public static IIntList createIIntList(int[] values) {
        return createIIntList(values, values.length);
    }

    /**
     * Only the first length entries count: for values {4, 5, 6} and length 2 the array is copied
     * to {4, 5}, while length 3 reuses the caller's array as is.
     */
    public static IIntList createIIntList(int[] values, int length) {
        if (length == 0) {
            return EmptyIIntList.INSTANCE;
        } else if (length == 1) {
            return new SingletonIIntList(values[0]);
        }
        return new ArrayIIntList(values.length == length ? values : Arrays.copyOf(values, length));
    }

    /**
     * For an ArrayIIntList this returns the list's own array rather than a copy; other non-empty
     * lists go through toArray.
     */
    public static int[] array(RIntList list) {
        if (list.size() == 0) {
            return EMPTY_ARRAY;
        } else if (list instanceof ArrayIIntList) {
            return ((ArrayIIntList) list).array;
        }
        return list.toArray();
    }
}
