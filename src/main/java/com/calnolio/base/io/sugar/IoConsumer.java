package com.calnolio.base.io.sugar;

import java.io.IOException;

/**
 * Exception throwing analog to {@link Consumer}.
 *
 * @param <T> the type of the input to the operation
 * @see Consumer
 */
@SuppressWarnings({"unused", "squid:UselessImportCheck", "squid:S1133"})
public interface IoConsumer<T> {

	/**
	 * Performs this operation on the given argument.
	 *
	 * @param t the input argument
	 * @throws IOException If an I/O error occurs
	 * @see Consumer#accept
	 */
	void accept(T t) throws IOException;
}
