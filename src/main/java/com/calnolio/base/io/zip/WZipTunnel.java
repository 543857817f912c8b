package com.calnolio.base.io.zip;

import com.calnolio.base.io.bytes.ByteTunnel;

import java.io.IOException;

public interface WZipTunnel extends ByteTunnel {

	/**
	 * Starts a new entry in the archive.
	 * It will be closed when the current instance of WZipEntry is closed.
	 */
	WZipEntry newEntry(String fileName) throws IOException;

}
