/*
 * A zero-element list kept as the single INSTANCE behind a private constructor. Every operation
 * answers without state: size is 0, get throws for any index, the iterator ends at once, and
 * toArray returns one shared empty array. The file also declares the exported beam info for the
 * ILongList type, and registers this class beneath it.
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

public final class EmptyILongList extends AbstractRLongList implements ILongList {

	public static final BeamInfo<ILongList> BEAM_INFO_I_LONG_LIST = BeamInfo.ofExported(ILongList.class, 779, 36);
	/**
	 * Its parent is BEAM_INFO_I_LONG_LIST, where the other variants pass ILongList.BEAM_INFO.
	 */
	public static final BeamInfo<EmptyILongList> BEAM_INFO = BeamInfo.ofInternal(EmptyILongList.class, BEAM_INFO_I_LONG_LIST, 779, 4712);

	/**
	 * createILongList returns this object whenever the count is 0.
	 */
	public static final EmptyILongList INSTANCE = new EmptyILongList();

	private EmptyILongList() {
	}

	/**
	 * A zero-length array has no elements to change, so one array serves every toArray call and
	 * writeContent.
	 */
	private static final long[] emptyArray = new long[0];

	@NoSuperJava
	static void writeContent(EmptyILongList l, ValueWriter writer) throws IOException {
		// Uses the same long-array form as the other variants, with a count of 0.
		writer.writeLongArray(emptyArray, 0);
	}

	@Override
	public int size() {
		return 0;
	}

	@Override
	public long get(int index) {
		throw new IndexOutOfBoundsException("list is empty");
	}

	@Override
	public long[] toArray() {
		return emptyArray;
	}

	@NotNull
	@Override
	public LongIterator iterator() {
		// A new iterator is made on each call. hasNext is false at once and next always throws.
		return new LongIterator() {

			@Override public boolean hasNext() {
				return false;
			}

			@Override public long next() {
				throw new NoSuchElementException();
			}
		};
	}


	@Override
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

}
