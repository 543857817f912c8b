/*
 * Static factories for immutable boolean lists. Single values and arrays go to BooleanListTrojan,
 * an existing IBooleanList is passed back unchanged, and boxed Boolean iterables are copied
 * through an IBooleanListBuilder.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.ICollection;
import com.calnolio.base.collection.iterate.BooleanIterable;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list._internal._boolean.BooleanListTrojan;
import com.calnolio.base.collection.list._internal._boolean.EmptyIBooleanList;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

public interface IBooleanList
  extends RBooleanList, DeeplyImmutableBeamable, ICollection {

  BeamInfo<IBooleanList> BEAM_INFO = EmptyIBooleanList.BEAM_INFO_I_BOOLEAN_LIST;

  /** @return the empty {@code IBooleanList} */
  static IBooleanList of() { return EmptyIBooleanList.INSTANCE; }

  /** @return {@code new IBooleanList(value)} */
  static IBooleanList of(boolean value) {
    return BooleanListTrojan.createIBooleanList(value);
  }

  /** @return {@code new IBooleanList(boolean[])} - makes a defensive copy of the array */
  static IBooleanList of(boolean... values) {
    return BooleanListTrojan.createIBooleanList(values.clone());
  }

  /** @return {@code new IBooleanList(BooleanIterable)} */
  static IBooleanList of(BooleanIterable iterable) {
    // An IBooleanList is returned as the same instance with no copy; any other iterable is
    // flattened with toArray first.
    return iterable instanceof IBooleanList
      ? (IBooleanList) iterable
      : BooleanListTrojan.createIBooleanList(iterable.toArray());
  }

  static IBooleanList of(ObjectIterable<Boolean> iterable) {
    final IBooleanListBuilder builder;
    // A known size lets the builder be presized and each element written at its own index with
    // replaceAt. Otherwise elements are appended one at a time with inject.
    if (iterable.isSized()) {
      builder = IBooleanListBuilder.ofSize(iterable.size());
      iterable.forEachWithIndex(builder::replaceAt);
    } else {
      builder = IBooleanListBuilder.of();
      iterable.forEach(builder::inject);
    }
    return builder.build();
  }
}
