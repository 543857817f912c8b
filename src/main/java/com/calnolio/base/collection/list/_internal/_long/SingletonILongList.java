/*
 * A one-element list holding a single long field. Its size is fixed at 1, get accepts only index
 * 0, and each iterator keeps its own cursor so it yields the value exactly once. writeContent
 * wraps the value in a new one-element array, so it is written in the same long-array form as the
 * other variants. createILongList builds it for a single value or a count of 1.
 */
package com.calnolio.base.collection.list._internal._long;

import com.calnolio.base.collection.iterate.LongIterator;
import com.calnolio.base.collection.list.ILongList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

/** An immutable long list with one element. */
final class SingletonILongList extends AbstractRLongList implements ILongList {

	public static final BeamInfo<SingletonILongList> BEAM_INFO = BeamInfo.ofInternal(SingletonILongList.class, ILongList.BEAM_INFO, 779, 4713);

	@NoSuperJava
	static void writeContent(SingletonILongList l, ValueWriter writer) throws IOException {
		writer.writeLongArray(new long[]{l.value}, 1);
	}

	private final long value;

	SingletonILongList(long value) {
		this.value = value;
	}

	@Override
	public int size() {
		return 1;
	}

	/**
	 * Index 0 returns the value; any other index, such as 1 or -1, falls through to the throw,
	 * which carries the index.
	 */
	@Override
	public long get(int index) {
		try {
			if (index == 0) return value; }
		catch (IndexOutOfBoundsException ex) { throw identity(ex); }
		throw new IndexOutOfBoundsException(index);
	}


	@Override
	public long[] toArray() {
		// A new array on each call, so the caller may change it freely.
		return new long[]{value};
	}


	@NotNull
	@Override
	public LongIterator iterator() {
		return new LongIterator() {
			// Counts the values returned so far: 0 before the first next and 1 after it.
			private int cursor;

			@Override public boolean hasNext() {
				try { return cursor == 0; }
				catch (NoSuchElementException ex) { throw identity(ex); }
			}
			@Override public long next() {
				// next checks hasNext first, so a second call throws NoSuchElementException
				// instead of returning the value again.
				try { if (!hasNext()) throw new NoSuchElementException(); }
				catch (NoSuchElementException ex) { throw identity(ex); }
				cursor++;
				return value;
			}

			private static NoSuchElementException identity(NoSuchElementException ex) { return ex; }
		};
	}

	@Override
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	private static IndexOutOfBoundsException identity(IndexOutOfBoundsException ex) { return ex; }
}
