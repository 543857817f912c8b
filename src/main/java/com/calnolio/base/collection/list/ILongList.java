/*
 * Static factories for immutable long lists. Arrays are cloned before wrapping, an existing
 * ILongList is returned unchanged, and boxed Long iterables are copied through an
 * ILongListBuilder.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.ICollection;
import com.calnolio.base.collection.iterate.LongIterable;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list._internal._long.EmptyILongList;
import com.calnolio.base.collection.list._internal._long.LongListTrojan;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

public interface ILongList
  extends RLongList, DeeplyImmutableBeamable, ICollection {

  BeamInfo<ILongList> BEAM_INFO = EmptyILongList.BEAM_INFO_I_LONG_LIST;

  /** @return the empty {@code ILongList} */
  static ILongList of() { return EmptyILongList.INSTANCE; }

  /** @return {@code new ILongList(value)} */
  static ILongList of(long value) {
    return LongListTrojan.createILongList(value);
  }

  /** @return {@code new ILongList(long[])} - makes a defensive copy of the array */
  static ILongList of(long... values) {
    return LongListTrojan.createILongList(values.clone());
  }

  /** @return {@code new ILongList(LongIterable)} */
  static ILongList of(LongIterable iterable) {
    // Returns an ILongList argument itself without copying; other iterables go through toArray.
    return iterable instanceof ILongList
      ? (ILongList) iterable
      : LongListTrojan.createILongList(iterable.toArray());
  }

  static ILongList of(ObjectIterable<Long> iterable) {
    final ILongListBuilder builder;
    // A sized iterable fills a presized builder by index with replaceAt, while an unsized one is
    // appended element by element with inject.
    if (iterable.isSized()) {
      builder = ILongListBuilder.ofSize(iterable.size());
      iterable.forEachWithIndex(builder::replaceAt);
    } else {
      builder = ILongListBuilder.of();
      iterable.forEach(builder::inject);
    }
    return builder.build();
  }
}
