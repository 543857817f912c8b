/*
 * Represents the int list with no elements as one shared instance. Reads always fail, iteration
 * ends at once, mapping returns the same instance, and writing emits a zero-length int array.
 */
package com.calnolio.base.collection.list._internal._int;

import com.calnolio.base.collection.iterate.IntIterator;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.function.IntUnaryOperator;

import org.jetbrains.annotations.NotNull;

/**
 * @see IIntList
 */
public final class EmptyIIntList extends AbstractRIntList implements IIntList {

	public static final BeamInfo<IIntList> BEAM_INFO_I_INT_LIST = BeamInfo.ofExported(IIntList.class, 779, 34);
	public static final BeamInfo<EmptyIIntList> BEAM_INFO = BeamInfo.ofInternal(EmptyIIntList.class, BEAM_INFO_I_INT_LIST, 779, 4709);

	/**
	 * The private constructor makes this the only instance that code outside the class can create.
	 */
	public static final EmptyIIntList INSTANCE = new EmptyIIntList();

	private EmptyIIntList() {}

	private static final int[]  values = new int[0];

	static @NoSuperJava void writeTo(EmptyIIntList it, ValueWriter writer) throws IOException {
		// Uses the same int-array form as the other list classes, with a count of 0.
		writer.writeIntArray(values, 0);
	}

	@Override
	public int size() { return 0; }

	@Override
	public int get(int i) {
		// Every index fails, whether negative or not, because there is no element to return.
		throw new IndexOutOfBoundsException("list is empty");
	}

	@Override
	public int[] toArray() { return values; }

	@Override @NotNull
	public IntIterator iterator() {
		return new IntIterator() {
			@Override public boolean hasNext() { return false; }
			@Override public int next() { throw new NoSuchElementException(); }
		};
	}

	@Override
	public BeamId beamId() { return BEAM_INFO.beamId(); }

	/**
	 * f is never called, because there are no values to map.
	 */
	@Override public IIntList mapList(IntUnaryOperator f) { return this; }

}
