package com.calnolio.base.io.sugar;

import java.io.Closeable;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Iterable whose elements are read with I/O; closing it releases the underlying resource.
 * Most implementations can be iterated over only once.
 *
 * @param <E> type of the elements
 */
public interface IoIterable<E> extends Closeable {

	/**
	 * @return an iterator over the elements
	 * @throws IllegalStateException if this can be iterated over only once and already was
	 */
	@NotNull
	IoIterator<E> iterator();

	/**
	 * Iterates over the elements.
	 *
	 * @return {@code prefix}, the elements separated by {@code separator}, and {@code suffix}
	 * @throws IOException If an I/O error occurs
	 */
	@NotNull
	default String toString(@NotNull String prefix, @NotNull String separator, @NotNull String suffix) throws IOException {
		final StringBuilder buff = new StringBuilder(prefix);
		final IoIterator<E> iterator = iterator();
		boolean first = true;
		while (iterator.hasNext()) {
			if (!first) buff.append(separator);
			else first = false;
			buff.append(iterator.next());
		}
		return buff.append(suffix).toString();
	}
}
