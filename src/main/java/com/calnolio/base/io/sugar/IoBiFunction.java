package com.calnolio.base.io.sugar;

import java.io.IOException;

/**
 * Exception throwing analog to {@link BiFunction}.
 *
 * @param <T1>   the type of the first argument to the function
 * @param <T2>   the type of the second argument to the function
 * @param <Result> the type of the result of the function
 * @see BiFunction
 */
@SuppressWarnings({"unused", "squid:UselessImportCheck", "squid:S1133"})
public interface IoBiFunction<T1, T2, Result> {

	/**
	 * Applies this function to the given arguments.
	 *
	 * @param t1 the first function argument
	 * @param t2 the second function argument
	 * @return the function result
	 * @throws IOException If an I/O error occurs
	 * @see BiFunction#apply
	 */
	Result apply(T1 t1, T2 t2) throws IOException;
}
