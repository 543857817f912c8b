package com.calnolio.base.collection.listset;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.Update;
import com.calnolio.base.collection.WCollection;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate._internal._iterable.CollectorImpl;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.ListChangeEvent;
import com.calnolio.base.collection.listset._internal.ListChangeEventToSetChangeEventMapper;
import com.calnolio.base.collection.listset._internal.WListSetImpl;
import com.calnolio.base.collection.listset._internal.WListSetMethods;
import com.calnolio.base.collection.set.SetChangeEvent;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>WListSet short for writable list set</p>
 */
public interface WListSet<@NotNull E> extends WListSetMethods<WListSet<E>, E>, RListSet<E>,
    WCollection {

  BeamInfo<WListSet> BEAM_INFO = BeamInfo.ofExported(WListSet.class, 779, 4);

  static <E> WListSet<E> of() {
    return ofInitialCapacity(-1);
  }

  static <E> WListSet<E> of(@NotNull E element) {
    return new WListSetImpl<>(element);
  }

  @SafeVarargs @SuppressWarnings("SameParameterValue")
  static <E> WListSet<E> of(@NotNull E... elements) {
    return ofAll(ObjectIterable.of(elements));
  }

  static <E> WListSet<E> ofAll(@NotNull ObjectIterable<@NotNull ? extends E> iterable) {
    return new WListSetImpl<>(iterable);
  }

  static <E> WListSet<E> ofInitialCapacity(int initialCapacity) {
    return ((initialCapacity == -1)
        ?
        new WListSetImpl<>()
        : new WListSetImpl<>(initialCapacity));
  }

  static <E> Collector<E, ?, WListSet<E>> collector() {
    return (Collector<E, ?, WListSet<E>>) CollectorImpl.W_LIST_SET;
  }

  /**
   * <p>Mutates the list according to a {@link SetChangeEvent}</p>
   *
   * @param setChangeEvent must not be {@code null}
   */
  default WListSet<E> apply(SetChangeEvent<E> setChangeEvent) {
    return apply(setChangeEvent,Function.identity());
  }

  /**
   * <p>Mutates the list according to a {@link SetChangeEvent}</p>
   *
   * @param setChangeEvent must not be {@code null}
   * @param mapper must not be {@code null}
   */
  default <SOURCE> WListSet<E> apply(@NotNull SetChangeEvent<SOURCE> setChangeEvent,
      @NotNull Function<SOURCE, E> mapper) {
    switch (setChangeEvent.type()) {
      case INJECT: {
          IList<E> injected = IList.ofAll(setChangeEvent.newElements().map(mapper));
          apply(ListChangeEvent.ofInject(this,setChangeEvent.oldRevision(),setChangeEvent.newRevision(),size(),injected));
          break;
        }
      case REPLACE: {
          E oldElement = mapper.apply(setChangeEvent.oldElements().first());
          E newElement = mapper.apply(setChangeEvent.newElements().first());
          apply(ListChangeEvent.ofReplace(this,setChangeEvent.oldRevision(),setChangeEvent.newRevision(),indexOf(oldElement),oldElement,newElement));
          break;
        }
      case RESET: {
          IList<E> oldElements = IList.ofAll(setChangeEvent.oldElements().map(mapper));
          IList<E> newElements = IList.ofAll(setChangeEvent.newElements().map(mapper));
          apply(ListChangeEvent.ofReset(this,setChangeEvent.oldRevision(),setChangeEvent.newRevision(),oldElements,newElements));
          break;
        }
      case EXTRACT: {
          IList<E> extracted = IList.ofAll(setChangeEvent.oldElements().map(mapper));
          IIntList indexes = IIntList.of(extracted.mapToInt(this::indexOf).sorted());
          apply(ListChangeEvent.ofExtract(this,setChangeEvent.oldRevision(),setChangeEvent.newRevision(),indexes,extracted));
          break;
        }
      case CLEAR: {
          IList<E> cleared = IList.ofAll(setChangeEvent.oldElements().map(mapper));
          apply(ListChangeEvent.ofClear(this,setChangeEvent.oldRevision(),setChangeEvent.newRevision(),cleared));
          break;
        }
      default: {
          throw new ShouldNeverHappenException();
        }
    }
    return this;
  }

  /**
   * <p>Mutates the list according to a {@link ListChangeEvent}</p>
   *
   * @param listChangeEvent must not be {@code null}
   */
  default WListSet<E> apply(ListChangeEvent<E> listChangeEvent) {
    return apply(listChangeEvent,Function.identity(),Function.identity());
  }

  /**
   * <p>Mutates the list according to a {@link ListChangeEvent}</p>
   *
   * @param listChangeEvent must not be {@code null}
   * @param mapper must not be {@code null}
   * @param updateMapper must map the {@link Update}s of the listChangeEvent to updates suitable for
   * the list's element type. Pass {@code null} if the list item are of the same type as the
   * listChangeEvent items
   */
  <SOURCE> WListSet<E> apply(@NotNull ListChangeEvent<SOURCE> listChangeEvent,
    @NotNull Function<SOURCE, E> mapper,@Nullable Function<Update<SOURCE>, Update<E>> updateMapper);

  /**
   * <p>Fires an "element was updated" event to inform observers that something changed, but
   * something they don't need to quantify</p>
   *
   * @param element the element to be updated, must not be {@code null}
   * @param update must not be {@code null}
   */
  default WListSet<E> fireUpdated(@NotNull E element, @NotNull Update<E> update) {
    return this.fireUpdatedAt(indexOf(element), update);
  }

  /**
   * <p>Fires an "element was updated" event to inform observers that something changed, but
   * something they don't need to quantify</p>
   *
   * @param index the index of the element to be updated
   * @param update must not be {@code null}
   */
  WListSet<E> fireUpdatedAt(int index, @NotNull Update<E> update);

  @NotNull @Override
default public WListSet<E> onListWillChange(@NotNull Consumer<ListChangeEvent<E>> consumer) {
    return this;
  }
  @NotNull @Override
default public WListSet<E> offListWillChange(@NotNull Consumer<ListChangeEvent<E>> consumer) {
    return this;
  }
  @NotNull @Override
default public WListSet<E> onInvalid(@NotNull InvalidationListener listener) {
    return this;
  }
  @NotNull @Override
default public WListSet<E> offInvalid(@NotNull InvalidationListener listener) {
    return this;
  }
  @NotNull @Override
default public WListSet<E> onListChanged(@NotNull Consumer<ListChangeEvent<E>> consumer) {
    return this;
  }
  @NotNull @Override
default public WListSet<E> offListChanged(@NotNull Consumer<ListChangeEvent<E>> consumer) {
    return this;
  }
  @Override
default public WListSet<E> onSetWillChange(@NotNull Consumer<SetChangeEvent<E>> consumer) {
    onListWillChange(ListChangeEventToSetChangeEventMapper.of(this,consumer));
    return this;
  }
  @Override
public WListSet<E> offSetWillChange(@NotNull Consumer<SetChangeEvent<E>> consumer) ;

  @Override
default public WListSet<E> onSetChanged(@NotNull Consumer<SetChangeEvent<E>> consumer) {
    onListChanged(ListChangeEventToSetChangeEventMapper.of(this,consumer));
    return this;
  }
  @Override
public WListSet<E> offSetChanged(@NotNull Consumer<SetChangeEvent<E>> consumer) ;
}
