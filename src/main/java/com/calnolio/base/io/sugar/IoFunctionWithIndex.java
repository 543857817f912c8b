package com.calnolio.base.io.sugar;

import java.io.IOException;

/**
 * This interface implements a Function (output)(... args) type function with an additional
 * integer argument of 0-based index over the current run of invocations as first argument.
 *
 * @param <I> the type of the input to the function
 * @param <O> the type of the result of the function
 * @see Function
 */
@SuppressWarnings({"unused", "squid:UselessImportCheck"})
public interface IoFunctionWithIndex<I, O> {

	/**
	 * Applies this function to the given index and argument.
	 *
	 * @param index Current index. Consumed in linear order: 0, 1, 2, ...
	 * @param input Input element at current index.
	 * @return the function result
	 * @throws IOException If an I/O error occurs
	 */
	O apply(int index, I input) throws IOException;
}
