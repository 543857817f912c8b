package com.calnolio.base.io.sugar._internal._iterator;

import com.calnolio.base.io.sugar.IoFunction;
import com.calnolio.base.io.sugar.IoIterable;
import com.calnolio.base.io.sugar.IoIterator;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

/**
 * Applies a function to the elements of another iterator and flattens the results
 *
 * @param <P> type of the original elements being iterated over
 * @param <E> type of the elements being iterated over
 */
public final class FlatMapIoIterator<P, E> extends SourcedIoIterator<P, E> {

	private final IoFunction<? super @NotNull P, ? extends IoIterable<? extends @NotNull E>> mapper;
	private IoIterable<? extends E> inner;
	private IoIterator<? extends E> current;

	public FlatMapIoIterator(final @NotNull IoIterator<P> source,
		final IoFunction<? super @NotNull P, ? extends IoIterable<? extends @NotNull E>> mapper) {
		super(source);
		this.mapper = mapper;
	}

	@Override
	public boolean hasNext0() throws IOException {
		if (current != null && current.hasNext()) {
			return true;
		}
		while (source.hasNext()) {
			closeInner();
			inner = mapper.apply(source.next());
			current = inner.iterator();
			if (current.hasNext()) {
				return true;
			}
		}
		closeInner();
		current = null;
		return false;
	}

	@Override
	public @NotNull E next0() throws IOException {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return current.next();
	}

	@Override
	public void close() throws IOException {
		try {
			closeInner();
		} finally {
			super.close();
		}
	}

	private void closeInner() throws IOException {
		if (inner != null) {
			inner.close();
			inner = null;
		}
	}
}
