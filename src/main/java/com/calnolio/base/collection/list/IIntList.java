/*
 * Static factories for immutable int lists. Arrays are cloned before wrapping, an existing
 * IIntList is returned unchanged, and boxed Integer iterables are copied through an
 * IIntListBuilder.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.ICollection;
import com.calnolio.base.collection.iterate.IntIterable;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list._internal._int.EmptyIIntList;
import com.calnolio.base.collection.list._internal._int.IntListTrojan;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

public interface IIntList
  extends RIntList, DeeplyImmutableBeamable, ICollection {

  BeamInfo<IIntList> BEAM_INFO = EmptyIIntList.BEAM_INFO_I_INT_LIST;

  /** @return the empty {@code IIntList} */
  static IIntList of() { return EmptyIIntList.INSTANCE; }

  /** @return {@code new IIntList(value)} */
  static IIntList of(int value) {
    return IntListTrojan.createIIntList(value);
  }

  /** @return {@code new IIntList(int[])} - makes a defensive copy of the array */
  static IIntList of(int... values) {
    return IntListTrojan.createIIntList(values.clone());
  }

  /** @return {@code new IIntList(IntIterable)} */
  static IIntList of(IntIterable iterable) {
    // Reuses an IIntList instance directly; anything else is turned into an array first.
    return iterable instanceof IIntList
      ? (IIntList) iterable
      : IntListTrojan.createIIntList(iterable.toArray());
  }

  static IIntList of(ObjectIterable<Integer> iterable) {
    final IIntListBuilder builder;
    // With a known size, ofSize presizes the builder and replaceAt writes each element at its
    // index. Without one, inject appends in iteration order.
    if (iterable.isSized()) {
      builder = IIntListBuilder.ofSize(iterable.size());
      iterable.forEachWithIndex(builder::replaceAt);
    } else {
      builder = IIntListBuilder.of();
      iterable.forEach(builder::inject);
    }
    return builder.build();
  }
}
