/*
 * Holds two or more longs in an array that it stores as given, without copying. get and iterator
 * read that array directly, toArray hands out a clone, and writeContent serializes the whole
 * array. In the shown code, LongListTrojan.createILongList builds these and sends counts 0 and 1
 * to the other variants.
 */
package com.calnolio.base.collection.list._internal._long;

import com.calnolio.base.collection.iterate.LongIterator;
import com.calnolio.base.collection.iterate._internal._iterator._long.ArrayLongIterator;
import com.calnolio.base.collection.list.ILongList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/** An immutable array-based long list. */
public final class ArrayILongList extends AbstractRLongList implements ILongList {

	public static final BeamInfo<ArrayILongList> BEAM_INFO = BeamInfo.ofInternal(ArrayILongList.class, ILongList.BEAM_INFO, 779, 4714);

	/**
	 * Writes values.length elements, which equals size() because the array is never trimmed.
	 */
	static void writeContent(ArrayILongList l, ValueWriter writer) throws IOException {
		writer.writeLongArray(l.values, l.values.length);
	}

	final long[] values;

	ArrayILongList(long @NotNull [] values) {
		// Sizes 0 and 1 belong to EmptyILongList and SingletonILongList. This holds only when
		// assertions are enabled.
		assert values.length > 1;
		this.values = values;
	}

	@Override
	public int size() {
		return values.length;
	}

	@Override
	public long get(int index) {
		// An out-of-range index, such as 3 on a three-element list, throws the array's own
		// ArrayIndexOutOfBoundsException.
		return values[index];
	}

	@Override
	public long[] toArray() {
		// Cloned, so a caller cannot change the list through the returned array.
		return values.clone();
	}

	@NotNull
	@Override
	public LongIterator iterator() {
		return new ArrayLongIterator(values);
	}


	@Override
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

}
