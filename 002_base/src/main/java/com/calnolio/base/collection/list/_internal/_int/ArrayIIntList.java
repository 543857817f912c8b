/*
 * Holds an immutable int list of two or more elements backed by a plain array. Reads, iteration
 * and mapping all work on that array, and writing emits it as an int array with its full length
 * through the ValueWriter.
 */
package com.calnolio.base.collection.list._internal._int;

import com.calnolio.base.collection.iterate.IntIterator;
import com.calnolio.base.collection.iterate._internal._iterator._int.ArrayIntIterator;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.function.IntUnaryOperator;

import org.jetbrains.annotations.NotNull;

/**
 * @see IIntList
 */
public final class ArrayIIntList extends AbstractRIntList implements IIntList {

	public static final BeamInfo<ArrayIIntList> BEAM_INFO = BeamInfo.ofInternal(ArrayIIntList.class, IIntList.BEAM_INFO, 779, 4708);

	/**
	 * The constructor stores the caller's array without copying it, so the caller must not change
	 * that array afterwards.
	 */
	final int          values[];

	ArrayIIntList(int @NotNull [] values) {
		// Requires at least two elements, but the check only runs when assertions are enabled.
		assert values.length > 1;
		this.values = values;
	}

	static void writeTo(ArrayIIntList list, ValueWriter writer) throws IOException {
		writer.writeIntArray(list.values, list.values.length);
	}

	@Override public int size() { return this.values.length; }
	@Override public int get(int i) { return this.values[i]; }
	/**
	 * Returns a copy so that callers cannot change the backing array.
	 */
	@Override public int[] toArray() { return this.values.clone(); }

	@Override @NotNull
	public IntIterator iterator() { return new ArrayIntIterator(this.values); }

	@Override public BeamId beamId() { return BEAM_INFO.beamId(); }

	@Override public IIntList mapList(IntUnaryOperator f) {
		// The result has the same length as this list, so it also keeps the constructor's rule of
		// more than one element.
		int[] mappedValues = new int[this.size()];
		for (int i = 0; i < mappedValues.length; i++)
			mappedValues[i] = f.applyAsInt(this.values[i]);
		return new ArrayIIntList(mappedValues);
	}
}
