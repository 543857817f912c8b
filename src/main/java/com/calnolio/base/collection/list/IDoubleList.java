/*
 * Static factories for immutable double lists. Arrays are cloned before wrapping, an existing
 * IDoubleList is returned unchanged, and boxed Double iterables are copied element by element
 * through an IDoubleListBuilder.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.ICollection;
import com.calnolio.base.collection.iterate.DoubleIterable;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list._internal._double.DoubleListTrojan;
import com.calnolio.base.collection.list._internal._double.EmptyIDoubleList;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

public interface IDoubleList
  extends RDoubleList, DeeplyImmutableBeamable, ICollection {

  BeamInfo<IDoubleList> BEAM_INFO = EmptyIDoubleList.BEAM_INFO_I_DOUBLE_LIST;

  /** @return the empty {@code IDoubleList} */
  static IDoubleList of() { return EmptyIDoubleList.INSTANCE; }

  /** @return {@code new IDoubleList(value)} */
  static IDoubleList of(double value) {
    return DoubleListTrojan.createIDoubleList(value);
  }

  /** @return {@code new IDoubleList(double[])} - makes a defensive copy of the array */
  static IDoubleList of(double... values) {
    return DoubleListTrojan.createIDoubleList(values.clone());
  }

  /** @return {@code new IDoubleList(DoubleIterable)} */
  static IDoubleList of(DoubleIterable iterable) {
    // An IDoubleList is returned as is rather than copied; other iterables are converted with
    // toArray.
    return iterable instanceof IDoubleList
      ? (IDoubleList) iterable
      : DoubleListTrojan.createIDoubleList(iterable.toArray());
  }

  static IDoubleList of(ObjectIterable<Double> iterable) {
    final IDoubleListBuilder builder;
    // For a sized iterable the builder is presized and filled by index via replaceAt. An unsized
    // one is appended to with inject.
    if (iterable.isSized()) {
      builder = IDoubleListBuilder.ofSize(iterable.size());
      iterable.forEachWithIndex(builder::replaceAt);
    } else {
      builder = IDoubleListBuilder.of();
      iterable.forEach(builder::inject);
    }
    return builder.build();
  }
}
