/*
 * An immutable list that holds exactly one boolean. It is beamed as a one-element array. get
 * accepts only index 0, toArray builds a new array on each call so callers cannot change the
 * stored value, and each iterator yields the value once.
 */
package com.calnolio.base.collection.list._internal._boolean;

import com.calnolio.base.collection.iterate.BooleanIterator;
import com.calnolio.base.collection.list.IBooleanList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

final class SingletonBooleanList
		extends AbstractRBooleanList
		implements IBooleanList {

	public static final BeamInfo<SingletonBooleanList> BEAM_INFO =
			BeamInfo.ofInternal(SingletonBooleanList.class, IBooleanList.BEAM_INFO, 779, 4682);
	private final boolean value;

	@NoSuperJava
	static void write(SingletonBooleanList self, ValueWriter valueWriter) throws IOException {
		valueWriter.writeBooleanArray(new boolean[] {self.value}, 1);
	}

	SingletonBooleanList(boolean value) {
		this.value = value;
	}

	@Override public int size() {
		return 1;
	}

	/**
	 * Any index other than 0, negative ones included, throws.
	 */
	@Override public boolean get(int index) {
		if (index == 0) {
			return value;
		}
		throw new IndexOutOfBoundsException(index);
	}

	@Override public boolean[] toArray() {
		return new boolean[] {value};
	}

	@Override @NotNull
	public BooleanIterator iterator() {
		return new BooleanIterator() {
			// Starts at 0; next moves it to 1, after which hasNext is false and next throws.
			private int position;
			@Override public boolean hasNext() {
				return position == 0;
			}

			@Override public boolean next() {
				if (hasNext()) {
					++position;
					return value;
				}
				throw new NoSuchElementException();
			}
		};
	}

	@Override public BeamId beamId() {
		return BEAM_INFO.beamId();
	}
}
