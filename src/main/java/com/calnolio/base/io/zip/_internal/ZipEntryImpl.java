/*
 * Binds an entry to its RZipTunnelImpl: data reads go through the owner's shared byte tunnel,
 * which yields the current entry's bytes, and closing clears the owner's open-entry state so
 * iteration can continue.
 */
package com.calnolio.base.io.zip._internal;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.ZipEntry;

final class ZipEntryImpl extends ZipEntryBase {

	private final RZipTunnelImpl owner;



	ZipEntryImpl(RZipTunnelImpl owner, ZipEntry entry) {
		super(owner, entry);
		this.owner = owner;
	}



	@Override
	public boolean available() throws IOException {
		return owner.zipStream.available() != 0;
	}

	@Override
	void readData(ByteBuffer dest) throws IOException {
		owner.tunnel.read(dest);
	}

	@Override
	void closeEntry() throws IOException {
		owner.closeCurrentEntry();
	}

}
