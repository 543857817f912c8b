package com.calnolio.base.io.sugar;

import java.io.IOException;

/**
 * This interface implements a Consumer (void)(... args) type function with an additional
 * integer argument of 0-based index over the current run of invocations as first argument.
 *
 * @param <T>
 * 		the type of the remaining consumer arguments
 */
@SuppressWarnings({"unused", "squid:UselessImportCheck"})
public interface IoConsumerWithIndex<T> {

	/**
	 * Accepts the given element and index to consume.
	 *
	 * @param index Current index. Consumed in linear order: 0, 1, 2, ...
	 * @param elem  Element at current index.
	 * @throws IOException If an I/O error occurs
	 */
	void accept(int index, T elem) throws IOException;
}
