/*
 * Builds boolean lists by choosing a representation from the size: the shared empty instance for
 * 0, a singleton for 1, and an array-backed list for anything larger. It also gives fast access to
 * a list's raw array.
 */
package com.calnolio.base.collection.list._internal._boolean;

import com.calnolio.base.collection.list.IBooleanList;
import com.calnolio.base.collection.list.RBooleanList;

import java.util.Arrays;

public final class BooleanListTrojan {
    private BooleanListTrojan() {}

    private static final boolean[] EMPTY = new boolean[0];

    public static IBooleanList createIBooleanList(boolean value) {
        return new SingletonBooleanList(value);
    }

    public static IBooleanList createIBooleanList(boolean[] values) {
        return createIBooleanList(values, values.length);
    }

    public static IBooleanList createIBooleanList(boolean[] values, int size) {
        // When size is 0 the values array is never read.
        if (size == 0) return EmptyIBooleanList.INSTANCE;
        if (size == 1) return new SingletonBooleanList(values[0]);
        // If the array length is 8 and size is 3, copyOf trims it to 3 elements. If the length
        // equals size, the caller's array becomes the list's storage uncopied.
        return new ArrayIBooleanList(values.length == size ? values : Arrays.copyOf(values, size));
    }

    public static boolean[] array(RBooleanList list) {
        if (list.size() == 0) {
            return EMPTY;
        }
        // An array-backed list returns its own storage, so the result may be shared with the list.
        if (list instanceof ArrayIBooleanList) {
            return ((ArrayIBooleanList)list).values;
        }
        return list.toArray();
    }
}
