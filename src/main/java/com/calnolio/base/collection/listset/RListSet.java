/*
 * Readable contract joining the list and set views of one collection. Where RList and RSet both
 * supply a default, the solo accessors for size, emptiness, presence and containment resolve the
 * clash by choosing RSet's version. Every listener registration and removal here is a no-op that
 * keeps nothing and returns this, so observers of a plain RListSet never receive events. WListSet
 * narrows these return types and routes its set-change registrations through list-change
 * listeners.
 */
package com.calnolio.base.collection.listset;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.list.ListChangeEvent;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.listset._internal.RListSetMethods;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.collection.set.SetChangeEvent;
import com.calnolio.base.collection.solo.RBoolean;
import com.calnolio.base.collection.solo.RInt;
import com.calnolio.base.collection.solo.RObject;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * <p>Common readable interface of {@link IListSet} and {@link WListSet}</p>
 */
public interface RListSet<E> extends
  RList<E>, RSet<E>, RListSetMethods<E> {

  /**
   * Descriptor built from the interface class itself, with no exported id of its own.
   */
  BeamInfo<RListSet> BEAM_INFO = BeamInfo.ofInterface(RListSet.class);

  /**
   * Both parents supply this default, so Java demands an override; delegating to RSet picks the
   * set behaviour.
   */
  @Override
default public RInt sizeAsSolo() {
    return RSet.super.sizeAsSolo();
  }
  @Override
default public RBoolean isEmptyAsSolo() {
    return RSet.super.isEmptyAsSolo();
  }
  @Override
default public RBoolean isPresentAsSolo() {
    return RSet.super.isPresentAsSolo();
  }
  @Override
default public RBoolean containsAsSolo(@NotNull E element) {
    return RSet.super.containsAsSolo(element);
  }
  @Override
default public RBoolean containsAsSolo(@NotNull RObject<E> object) {
    return RSet.super.containsAsSolo(object);
  }
  /**
   * The consumer is discarded, so the matching off method has nothing to undo.
   */
  @Override
default public RListSet<E> onListWillChange(@NotNull Consumer<ListChangeEvent<E>> consumer) {
    return this;
  }
  @Override
default public RListSet<E> offListWillChange(@NotNull Consumer<ListChangeEvent<E>> consumer) {
    return this;
  }
  @Override
default public RListSet<E> onListChanged(@NotNull Consumer<ListChangeEvent<E>> consumer) {
    return this;
  }
  @Override
default public RListSet<E> offListChanged(@NotNull Consumer<ListChangeEvent<E>> consumer) {
    return this;
  }
  @Override
default public RListSet<E> onSetWillChange(@NotNull Consumer<SetChangeEvent<E>> consumer) {
    return this;
  }
  @Override
default public RListSet<E> offSetWillChange(@NotNull Consumer<SetChangeEvent<E>> consumer) {
    return this;
  }
  @Override
default public RListSet<E> onSetChanged(@NotNull Consumer<SetChangeEvent<E>> consumer) {
    return this;
  }
  @Override
default public RListSet<E> offSetChanged(@NotNull Consumer<SetChangeEvent<E>> consumer) {
    return this;
  }
  /**
   * Like the change listeners, invalidation listeners are ignored at this level.
   */
  @Override
@NotNull
default public RListSet<E> onInvalid(@NotNull InvalidationListener listener) {
    return this;
  }
  @Override
@NotNull
default public RListSet<E> offInvalid(@NotNull InvalidationListener listener) {
    return this;
  }
}
