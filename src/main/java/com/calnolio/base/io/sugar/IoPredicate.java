package com.calnolio.base.io.sugar;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Exception throwing analog to {@link Predicate}.
 *
 * @param <T> the type of the input to the operation
 * @see Predicate
 */
@SuppressWarnings({"unused", "squid:UselessImportCheck", "squid:S1133"})
public interface IoPredicate<T> {

	/**
	 * Evaluates this predicate on the given argument.
	 *
	 * @param t the input argument
	 * @return {@code true} if the input argument matches the predicate,
	 * otherwise {@code false}
	 * @throws IOException If an I/O error occurs
	 * @see Predicate#test
	 */
	boolean test(@NotNull T t) throws IOException;
}
