/*
 * Declares the immutable, non-null-element list type together with its static factories. The empty
 * case comes from EmptyIList and non-empty cases go through ListTrojan. collector() exposes a
 * shared stream collector that produces an IList.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.ICollection;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate._internal._iterable.CollectorImpl;
import com.calnolio.base.collection.list._internal._object.EmptyIList;
import com.calnolio.base.collection.list._internal._object.ListTrojan;
import com.calnolio.base.scotty.BeamInfo;

import java.util.stream.Collector;

import org.jetbrains.annotations.NotNull;

public interface IList<@NotNull E> extends RList<E>, ICollection {

  /**
   * Reuses the same BeamInfo instance that EmptyIList holds.
   */
  @SuppressWarnings("rawtypes")
  BeamInfo<IList> BEAM_INFO = EmptyIList.BEAM_INFO_I_LIST;

  /** @return the empty {@code IList} */
  static<@NotNull E> IList<E> of() { return EmptyIList.get(); }

  /** @return {@code new IList(value)} */
  static<E> IList<E> of(@NotNull E value) {
    return ListTrojan.createIList(value);
  }

  /** @return {@code new IList(E[])} - makes a defensive copy of the array */
  @SafeVarargs
  static<E> IList<E> of(@NotNull E @NotNull ... values) {
    // Every element is checked before copying; of("a", null) throws NullPointerException with
    // "null not allowed" and no list is created.
    for (Object v : values)
      if (v == null)
        throw new NullPointerException("null not allowed");
    // Cloning means later writes to the caller's array do not reach the new list.
    return ListTrojan.createIList((Object[]) values.clone());
  }

  static<E> IList<E> ofAll(ObjectIterable<? extends E> iterable) {
    // An iterable that is already an IList is returned as the same instance with no copy; any
    // other iterable is turned into an Object array.
    return iterable instanceof IList
      ? (IList<E>) iterable
      : ListTrojan.createIList(((ObjectIterable<Object>) iterable).toArray(Object.class));
  }

  @SuppressWarnings("unchecked")
  static<E> Collector<E, ?, IList<E>> collector() {
    // Casts one shared collector instance to the caller's element type.
    return (Collector<E, ?, IList<E>>) CollectorImpl.I_LIST;
  }
}
