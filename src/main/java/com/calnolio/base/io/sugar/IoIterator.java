package com.calnolio.base.io.sugar;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Custom Iterator to work with I/O streams that implement {@link Closeable} AutoCloseing feature
 */
@SuppressWarnings({"unused"})
public interface IoIterator<@NotNull E> extends IoIterable<E> {

	/**
	 * Returns <tt>true</tt> if the iteration has more elements.
	 * (In other words, returns <tt>true</tt> if {@link #next} would
	 * return an element rather than throwing an exception.)
	 *
	 * @return <tt>true</tt> if the iterator has more elements.
	 * @throws IOException If an I/O error occurs
	 */
	boolean hasNext() throws IOException;

	/**
	 * Returns the next element in the iteration.
	 *
	 * @return the next element in the iteration.
	 * @throws NoSuchElementException if the iteration has no more elements
	 * @throws IOException            If an I/O error occurs
	 */
	@NotNull
	E next() throws IOException;

	/**
	 * Performs the given action for each remaining element until all elements
	 * have been processed or the action throws an exception.  Actions are
	 * performed in the order of iteration, if that order is specified.
	 * Exceptions thrown by the action are relayed to the caller.
	 *
	 * @param action The action to be performed for each element
	 * @throws IOException If an I/O error occurs
	 */
	default void forEachRemaining(@NotNull IoConsumer<? super E> action) throws IOException {
		while (hasNext()) {
			action.accept(next());
		}
	}

	/**
	 * Returns this object as an {@link IoIterator} equivalent to an {@link IoIterable}
	 * The returned iterator can only be iterated over once
	 *
	 * @return this object as an <b>{@link IoIterable}</b>
	 */
	@Override
	@NotNull
	default IoIterator<E> iterator() {
		return this;
	}
}
