/*
 * Static factories that wrap a byte tunnel as a zip writer or a zip reader and return the
 * interface types, so callers never name the internal implementations.
 */
package com.calnolio.base.io.zip;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.zip._internal.RZipTunnelImpl;
import com.calnolio.base.io.zip._internal.WZipTunnelImpl;

public final class ZipTunnels {

	private ZipTunnels() {
		//private ctr
	}



	public static WZipTunnel write(WByteTunnel wTunnel) {
		return new WZipTunnelImpl(wTunnel);
	}

	public static RZipTunnel read(RByteTunnel rTunnel) {
		return new RZipTunnelImpl(rTunnel);
	}

}
