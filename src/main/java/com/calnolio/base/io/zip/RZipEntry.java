package com.calnolio.base.io.zip;

import com.calnolio.base.io.bytes.RByteTunnel;

public interface RZipEntry extends RByteTunnel {

	/**
	 * Gets the name of the entry.
	 */
	String name();

	/**
	 * Checks if this is a directory.
	 */
	boolean isDirectory();

	/**
	 * Returns the extra field data for the entry.
	 */
	byte[] extra();

}
