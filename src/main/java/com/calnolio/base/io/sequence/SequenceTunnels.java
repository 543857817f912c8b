/*
 * Static factories that wrap a random-access byte tunnel in a SequenceTunnel using the sequence
 * magic bytes; create and update take the same writable tunnel type and differ only in the boolean
 * flag they pass, while read opens a read-only sequence.
 */
package com.calnolio.base.io.sequence;

import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.sequence._internal.SequenceTunnel;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings ("WeakerAccess")
public final class SequenceTunnels
{
	// Private so the class is never instantiated; only its static factories are used.
	private SequenceTunnels ()
	{
	}

	public static WSequenceTunnel create (@NotNull WRandomAccessByteTunnel out) throws OpenTunnelFailedException
	{
		return new SequenceTunnel(out, true, SequenceTunnel.SEQUENCE_MAGIC_BYTES);
	}

	public static WSequenceTunnel update (@NotNull WRandomAccessByteTunnel inout)
		throws OpenTunnelFailedException
	{
		return new SequenceTunnel(inout, false, SequenceTunnel.SEQUENCE_MAGIC_BYTES);
	}

	public static RSequenceTunnel read (@NotNull RRandomAccessByteTunnel in) throws OpenTunnelFailedException
	{
		return new SequenceTunnel(in, SequenceTunnel.SEQUENCE_MAGIC_BYTES);
	}
}
