package com.calnolio.base.io.sugar;

import java.io.IOException;

/**
 * Exception throwing analog to {@link Function}.
 *
 * @param <Arg> the type of the argument to the function
 * @param <T>   the type of the result of the function
 * @see Function
 */
@SuppressWarnings({"unused", "squid:UselessImportCheck", "squid:S1133"})
public interface IoFunction<Arg, T> {

	/**
	 * Applies this function to the given argument.
	 *
	 * @param arg the function's single argument
	 * @return the function result
	 * @throws IOException If an I/O error occurs
	 * @see Function#apply
	 */
	T apply(Arg arg) throws IOException;

	/**
	 * Returns a function that always returns its input argument.
	 *
	 * @param <T> the type of the input and output objects to the function
	 * @return a function that always returns its input argument
	 */
	static <T> IoFunction<T, T> identity() {
		return t -> t;
	}
}
