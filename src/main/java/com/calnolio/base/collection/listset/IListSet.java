/*
 * Creates list-sets through static factories. Zero or one element yields a dedicated empty or
 * singleton instance, while larger inputs are loaded into a writable WListSetImpl and returned
 * through its asIListSet view. The collector factory hands out a shared collector constant. The
 * serialization descriptor here is the one _ScottysAgent registers for id 779/3.
 */
package com.calnolio.base.collection.listset;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate._internal._iterable.CollectorImpl;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.listset._internal.EmptyIListSet;
import com.calnolio.base.collection.listset._internal.SingletonIListSet;
import com.calnolio.base.collection.listset._internal.WListSetImpl;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.scotty.BeamInfo;

import java.util.stream.Collector;

import org.jetbrains.annotations.NotNull;

/**
 * <p>An {@link IList}, in which every element is unique, the way a set is unique</p>
 */
public interface IListSet<@NotNull E> extends RListSet<E>, IList<E>, ISet<E> {

  /**
   * Reuses the descriptor constant held by EmptyIListSet rather than building a new one.
   */
  BeamInfo<IListSet> BEAM_INFO = EmptyIListSet.BEAM_INFO_I_LIST_SET;

  @NotNull
  static <@NotNull E> IListSet<E> of() {
    return EmptyIListSet.get();
  }

  static <E> IListSet<E> of(@NotNull E element) {
    return new SingletonIListSet<>(element);
  }

  @SafeVarargs @SuppressWarnings("SameParameterValue")
  static <E> IListSet<E> of(@NotNull E @NotNull ... elements) {
    // Zero and one element skip the writable set entirely; for example of("a") yields a
    // SingletonIListSet.
    if (elements.length == 0) {
      return EmptyIListSet.get();
    } else if (elements.length == 1) {
      return new SingletonIListSet<>(elements[0]);
    } else {
      return new WListSetImpl<>(ObjectIterable.of(elements)).asIListSet();
    }
  }

  static <E> IListSet<E> ofAll(ObjectIterable<? extends E> iterable) {
    // An argument that is already an IListSet comes back as the same instance; anything else is
    // loaded into a new WListSetImpl.
    return (iterable instanceof IListSet) ? ((IListSet<E>) iterable) : new WListSetImpl<E>(iterable).asIListSet();
  }

  static <E> Collector<E, ?, IListSet<E>> collector() {
    // Unchecked cast of one shared collector constant to the caller's element type.
    return (Collector<E, ?, IListSet<E>>) CollectorImpl.I_LIST_SET;
  }
}
