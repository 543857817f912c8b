/*
 * Static entry point for the package's list variants. createILongList picks a representation by
 * element count, and array hands out raw element arrays without copying when the list is
 * array-backed. Code outside the package reaches the package-private constructors only through
 * here.
 */
package com.calnolio.base.collection.list._internal._long;

import com.calnolio.base.collection.list.ILongList;
import com.calnolio.base.collection.list.RLongList;

import java.util.Arrays;

public final class LongListTrojan {

	private LongListTrojan() {
	}

	/**
	 * The shared result of array for any empty list.
	 */
	private static final long[] EMPTY = new long[0];


	public static ILongList createILongList(long value) {
		return new SingletonILongList(value);
	}

	public static ILongList createILongList(long[] array) {
		return createILongList(array, array.length);
	}


	/**
	 * Uses only the first count elements. For example, length 8 with count 3 copies out a
	 * three-element array, while length 3 with count 3 stores the caller's array itself, so the
	 * caller gives up ownership of it.
	 */
	public static ILongList createILongList(long[] array, int count) {
		if (count == 0) { return EmptyILongList.INSTANCE; }
		if (count == 1) { return new SingletonILongList(array[0]); }
		return new ArrayILongList(array.length == count ? array : Arrays.copyOf(array, count));
	}


	/** Returns the list's elements; the backing array of an ArrayILongList is returned without copying. */
	public static long[] array(RLongList list) {
		// The size check comes first, so an empty list of any class gets EMPTY.
		if (list.size() == 0) {
			return EMPTY;
		}
		else if (list instanceof ArrayILongList) {
			return ((ArrayILongList)list).values;
		}
		else {
			// Any other list returns its toArray result; SingletonILongList, for example, returns
			// a fresh array.
			return list.toArray();
		}
	}


}
