/*
 * Static factories for immutable byte lists built from single values, arrays, byte iterables or an
 * RByteTunnel. The tunnel variants can throw IOException from the underlying reads.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.ICollection;
import com.calnolio.base.collection.iterate.ByteIterable;
import com.calnolio.base.collection.list._internal._byte.ByteListTrojan;
import com.calnolio.base.collection.list._internal._byte.EmptyIByteList;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface IByteList
  extends RByteList, DeeplyImmutableBeamable, ICollection {

  BeamInfo<IByteList> BEAM_INFO = EmptyIByteList.BEAM_INFO_I_BYTE_LIST;

  /** @return the empty {@code IByteList} */
  static IByteList of() { return EmptyIByteList.INSTANCE; }

  /** @return {@code new IByteList(value)} */
  static IByteList of(byte value) {
    return ByteListTrojan.createIByteList(value);
  }

  /** @return {@code new IByteList(byte[])} - makes a defensive copy of the array */
  static IByteList of(byte... values) {
    return ByteListTrojan.createIByteList(values.clone());
  }

  /**
   * Takes everything readRemaining yields and wraps that array directly, with no clone.
   */
  static IByteList ofRemaining(RByteTunnel tunnel)
    throws IOException {
    return ByteListTrojan.createIByteList(tunnel.readRemaining());
  }

  static IByteList of(ByteIterable iterable) {
    // An existing IByteList is reused as the same instance; any other iterable is converted with
    // toArray.
    return iterable instanceof IByteList
      ? (IByteList) iterable
      : ByteListTrojan.createIByteList(iterable.toArray());
  }

  /**
   * Reads at most maxSize bytes: the loop stops when the tunnel reports nothing available or the
   * buffer fills. For example, with maxSize 4 and three bytes available, the result has length 3.
   */
  static IByteList of(RByteTunnel tunnel, int maxSize)
    throws IOException {
    // ByteBuffer.allocate throws IllegalArgumentException for a negative maxSize.
    final ByteBuffer byteBuffer = ByteBuffer.allocate(maxSize);
    while (tunnel.available()) {
      if (tunnel.read(byteBuffer).position() == maxSize) break;
    }
    // Passes the whole backing array along with the filled count, so unused capacity is left out
    // of the list.
    return ByteListTrojan.createIByteList(byteBuffer.array(), byteBuffer.position());
  }
}
