package com.calnolio.base.io.sugar._internal._iterable;

import com.calnolio.base.io.sugar.IoIterable;
import com.calnolio.base.io.sugar.IoIterator;
import com.calnolio.base.io.sugar._internal._iterator.AbstractIoIterator;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract base class for implementing an {@link IoIterable}.
 *
 * @param <E> The type of elements returned by the iterator.
 */
abstract public class AbstractIoIterable<E> implements IoIterable<E> {

	private final Closeable closeable;
	private boolean iterated;

	AbstractIoIterable() {
		closeable = () -> {
		};
	}

	protected AbstractIoIterable(final Closeable closeable) {
		this.closeable = closeable;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void close() throws IOException {
		closeable.close();
	}

	/**
	 * Abstract instantiation of the {@link IoIterator}
	 */
	@NotNull
	protected abstract AbstractIoIterator<E> iterator0();

	/**
	 * @return an instance of {@link IoIterator}
	 * @throws IllegalStateException if iterator is already created, not allowing to be used more than once! Do not use read after close in try-with-resources!
	 */
	@Override
	@NotNull
	public final IoIterator<E> iterator() {
		if (iterated) {
			throw new IllegalStateException("can't be reused");
		}
		iterated = true;
		return iterator0();
	}

	/**
	 * String representation based on the toString (from abstract class {@link AbstractIoIterable}). Returns in the format: [{@link #toString(String, String, String)}]
	 *
	 * @return a String representation of this IoIterable, separated by {@link #toString(String, String, String)}
	 * @throws UncheckedIOException If an I/O error occurs while reading content to string
	 */
	@Override
	public String toString() {
		try {
			return toString("[", ", ", "]");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
