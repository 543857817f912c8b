package com.calnolio.base.io.sugar;

import java.io.IOException;

/**
 * Exception throwing analog to {@link Runnable}.
 *
 * @see Runnable
 */
@SuppressWarnings({"unused", "squid:UselessImportCheck", "squid:S1133"})
public interface IoRunnable {

	/**
	 * Functional Interface Runnable (throwing checked {@link IOException} exception when using I/O)
	 *
	 * @see Runnable#run
	 */
	void run() throws IOException;
}
