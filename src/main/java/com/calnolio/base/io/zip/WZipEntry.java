package com.calnolio.base.io.zip;

import com.calnolio.base.io.bytes.WByteTunnel;

import java.io.IOException;

public interface WZipEntry extends WByteTunnel {

	/**
	 * Sets the extra field data for this zip entry
	 */
	WZipEntry extra(byte[] data) throws IOException;

}
