/*
 * Holds an immutable int list of exactly one element, stored in a field rather than an array.
 * Reads, iteration, copying and mapping all work on that field. Writing wraps the value in a
 * one-element array, so the output has the same int-array form as the longer and empty lists.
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
final class SingletonIIntList extends AbstractRIntList implements IIntList {

	public static final BeamInfo<SingletonIIntList> BEAM_INFO = BeamInfo.ofInternal(SingletonIIntList.class, IIntList.BEAM_INFO, 779, 4710);

	private final int  value;

	SingletonIIntList(int value) { this.value = value; }

	static @NoSuperJava void writeTo(SingletonIIntList it, ValueWriter writer) throws IOException {
		// Builds a fresh one-element array on each write and writes it with a count of 1.
		writer.writeIntArray(new int[]{it.value}, 1);
	}

	@Override
	public int size() { return 1; }

	@Override
	public int get(int i) {
		try {
			// Only index 0 is valid; any other index, including a negative one, falls through to
			// the throw below, which reports that index.
			if (i == 0) return this.value;
		} catch (IndexOutOfBoundsException e) { throw rethrow(e); }
		throw new IndexOutOfBoundsException(i);
	}
	private static IndexOutOfBoundsException rethrow(IndexOutOfBoundsException e){ return e; }

	@Override
	public int[] toArray() { return new int[]{this.value}; }

	@Override @NotNull
	public IntIterator iterator() {
		return new IntIterator() {
			// Starts at 0 before the first call to next and becomes 1 after it, so hasNext then
			// returns false and a second call to next throws NoSuchElementException.
			private int index;
			@Override public boolean hasNext() {
				try {
					return this.index == 0;
				} catch (NoSuchElementException e) { throw rethrow(e); }
			}
			@Override public int next() {
				try {
					if (!this.hasNext()) throw new NoSuchElementException();
				} catch (NoSuchElementException e) { throw rethrow(e); }
				this.index += 1;
				return SingletonIIntList.this.value;
			}
			private static NoSuchElementException rethrow(NoSuchElementException e){ return e; }
		};
	}

	@Override public BeamId beamId() { return BEAM_INFO.beamId(); }

	/**
	 * Applies f once to the stored value and wraps the result in a new singleton, leaving this
	 * list unchanged.
	 */
	@Override public IIntList mapList(IntUnaryOperator f) { return new SingletonIIntList(f.applyAsInt(this.value)); }

}
