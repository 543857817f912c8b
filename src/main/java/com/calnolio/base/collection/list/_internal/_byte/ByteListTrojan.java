/*
 * Factory and accessor that let other packages build and unwrap the internal byte list classes.
 * Each factory picks the shared empty instance, a one-element list or an array-backed list from
 * the element count.
 */
package com.calnolio.base.collection.list._internal._byte;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.collection.list.RByteList;

import java.util.Arrays;

public final class ByteListTrojan {

    private static final byte[] empty = new byte[0];

    private ByteListTrojan() {
    }

    public static IByteList createIByteList(byte value) {
        return new SingletonIByteList(value);
    }

    public static IByteList createIByteList(byte[] array) {
        return createIByteList(array, array.length);
    }

    /**
     * Uses only the first count bytes. With a 5-byte array and a count of 3, the list gets a
     * 3-byte copy. When count equals the length, the caller's array is wrapped as is and must not
     * be changed later. A count of 1 reads only array[0].
     */
    public static IByteList createIByteList(byte[] array, int count) {
        if (count == 0) {
            return EmptyIByteList.INSTANCE;
        }
        if (count == 1) {
            return new SingletonIByteList(array[0]);
        }
        if (array.length != count) {
            array = Arrays.copyOf(array, count);
        }
        return new ArrayIByteList(array);
    }

    /**
     * For ArrayIByteList this returns the list's own backing array, so callers must treat the
     * result as read-only. All empty lists share one zero-length array.
     */
    public static byte[] array(RByteList list) {
        if (list.size() == 0) {
            return empty;
        }
        if (list instanceof ArrayIByteList) {
            return ((ArrayIByteList) list).array;
        }
        return list.toArray();
    }

    /**
     * Like createIByteList, but it always takes the whole array and wraps it without a copy when
     * it holds two or more bytes.
     */
    public static IByteList createInternal(byte[] array) {
        int count = array.length;
        if (count == 0) {
            return EmptyIByteList.INSTANCE;
        }
        if (count == 1) {
            return new SingletonIByteList(array[0]);
        }
        return new ArrayIByteList(array);
    }

}
