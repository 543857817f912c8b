package com.calnolio.base.io.signed;

import com.calnolio.base.crypto.Signer;
import com.calnolio.base.crypto.Verifier;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.signed._internal.RSignedTunnel;
import com.calnolio.base.io.signed._internal.WSignedTunnel;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings ("WeakerAccess")
public final class SignedTunnels
{
	private SignedTunnels ()
	{
	}

	/**
	 * @param signer
	 * 		a signer.
	 * @param out
	 * 		a stream to write the signed bytes.
	 *
	 * @return a container to write the signed bytes into.
	 */
	public static WRandomAccessByteTunnel create (@NotNull Signer signer, @NotNull WRandomAccessByteTunnel out)
		throws OpenTunnelFailedException
	{
		return WSignedTunnel.open(out, signer.cryptoHint(), (s) -> signer, null);
	}

	/**
	 * @param verifierFactory
	 * 		a verifier.
	 * @param in
	 * 		a stream to read the signed bytes.
	 *
	 * @return a container to read the signed bytes from.
	 */
	public static RRandomAccessByteTunnel read (@NotNull Verifier.Lookup verifierFactory, @NotNull RRandomAccessByteTunnel in)
		throws OpenTunnelFailedException
	{
		return RSignedTunnel.open(in, verifierFactory);
	}

	/**
	 * @param signerFactory
	 * 		a signer.
	 * @param verifierFactory
	 * 		a verifier.
	 * @param inout
	 * 		a stream to read/write the signed bytes.
	 *
	 * @return a container to read the signed bytes from and write the signed bytes into.
	 */
	public static WRandomAccessByteTunnel update (int cryptoHint, @NotNull Signer.Lookup signerFactory,
													 @NotNull Verifier.Lookup verifierFactory,
													 @NotNull WRandomAccessByteTunnel inout)
		throws OpenTunnelFailedException
	{
		return WSignedTunnel.open(inout, cryptoHint, signerFactory, verifierFactory);
	}
}
