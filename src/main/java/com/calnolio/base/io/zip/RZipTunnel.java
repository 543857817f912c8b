/*
 * Declares a read tunnel over zip data that yields its entries one by one; hasNext may throw
 * IOException, and next never returns null.
 */
package com.calnolio.base.io.zip;

import com.calnolio.base.io.RTunnel;
import com.calnolio.base.io.bytes.ByteTunnel;
import com.calnolio.base.io.sugar.IoIterator;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface RZipTunnel extends ByteTunnel, RTunnel, IoIterator<RZipEntry> {

	@Override
	boolean hasNext() throws IOException;

	@NotNull
	@Override
	RZipEntry next() throws IOException;

}
