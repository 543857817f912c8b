package com.calnolio.base.io.sugar;

import java.io.IOException;

/**
 * Exception throwing analog to {@link Supplier}.
 *
 * @param <T> The type of results supplied by this supplier
 * @see Supplier
 */
@SuppressWarnings({"unused", "squid:UselessImportCheck", "squid:S1133"})
public interface IoSupplier<T> {

	/**
	 * Gets a result.
	 *
	 * @return a result
	 * @see Supplier#get
	 */
	T get() throws IOException;
}
