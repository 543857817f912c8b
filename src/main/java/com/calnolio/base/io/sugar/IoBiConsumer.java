package com.calnolio.base.io.sugar;

import java.io.IOException;

/**
 * Exception throwing analog to {@link BiConsumer}.
 *
 * @param <T> the type of the first argument to the operation
 * @param <U> the type of the second argument to the operation
 * @see BiConsumer
 */
@SuppressWarnings({"unused", "squid:UselessImportCheck", "squid:S1133"})
public interface IoBiConsumer<T, U> {

	/**
	 * Performs this operation on the given arguments.
	 *
	 * @param t the first input argument
	 * @param u the second input argument
	 * @throws IOException If an I/O error occurs
	 * @see BiConsumer#accept
	 */
	void accept(T t, U u) throws IOException;
}
