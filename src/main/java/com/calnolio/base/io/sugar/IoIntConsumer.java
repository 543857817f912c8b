package com.calnolio.base.io.sugar;

import java.io.IOException;

/**
 * Exception throwing analog to {@link IntConsumer}.
 *
 * @see IntConsumer
 */
@SuppressWarnings({"unused", "squid:UselessImportCheck"})
public interface IoIntConsumer {

	/**
	 * Performs this operation on the given argument.
	 *
	 * @param value the input argument
	 * @throws IOException If an I/O error occurs
	 * @see IntConsumer#accept
	 */
	void accept(int value) throws IOException;
}
