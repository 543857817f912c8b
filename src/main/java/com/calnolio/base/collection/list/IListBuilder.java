/*
 * Mutable list builder that forwards every read and write to a private WListImpl and hands it out
 * once through build. Every mutator first checks the built flag, so after build all changes fail.
 * Reads such as size, get, indexOf and iterator skip the check and keep working on the same
 * backing list.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.Update;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.list._internal._object.WListImpl;
import com.calnolio.base.collection.list._internal._object.WListMethods;

import java.util.Comparator;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class IListBuilder<@NotNull E>
  implements WListMethods<IListBuilder<E>, E> {

  /**
   * Holds all elements; it is never exposed except through asIList at build time.
   */
  private final WListImpl<E> backingList;
  /**
   * Set once by build and never cleared, so a builder is single-use.
   */
  private boolean built;

  /**
   * Uses -1 as a sentinel meaning "default capacity" rather than a real size.
   */
  public static<E> IListBuilder<E> of() { return ofInitialCapacity(-1); }

  public static<E> IListBuilder<E> ofInitialCapacity(int initialCapacity) {
    return new IListBuilder<>(initialCapacity);
  }

  /**
   * Only exactly -1 selects the no-argument WListImpl constructor; any other value, including
   * other negatives, is passed on as a capacity.
   */
  private IListBuilder(int initialCapacity) {
    this.backingList = initialCapacity == -1
      ? new WListImpl<>()
      : new WListImpl<>(initialCapacity);
  }

  @Override
  public int size() {
    return backingList.size();
  }

  @Override
  public @NotNull E get(int index) {
    return backingList.get(index);
  }

  @Override
  public int indexOf(@NotNull E element) {
    return backingList.indexOf(element);
  }

  @Override
  public @NotNull ObjectIterator<E> iterator() {
    return backingList.iterator();
  }

  @Override
  public IListBuilder<E> injectAt(int index, @NotNull E element) {
    ensureNotBuilt();
    backingList.injectAt(index, element);
    return this;
  }

  @Override
  public IListBuilder<E> injectAllAt(int index,
    @NotNull ObjectIterable<? extends E> elements) {
    ensureNotBuilt();
    backingList.injectAllAt(index, elements);
    return this;
  }

  @Override
  public @NotNull E replaceAtReturningOldElement(int index, @NotNull E element) {
    ensureNotBuilt();
    return backingList.replaceAtReturningOldElement(index, element);
  }

  @Override
  public IListBuilder<E> reset(@NotNull ObjectIterable<E> elements) {
    ensureNotBuilt();
    backingList.reset(elements);
    return this;
  }

  @Override
  public @NotNull E extractAtReturningElement(int index) {
    ensureNotBuilt();
    return backingList.extractAtReturningElement(index);
  }

  @Override
  public IListBuilder<E> extractAllAt(@NotNull IIntList indices) {
    ensureNotBuilt();
    backingList.extractAllAt(indices);
    return this;
  }

  @Override
  public IListBuilder<E> extractIf(@NotNull Predicate<? super E> predicate) {
    ensureNotBuilt();
    backingList.extractIf(predicate);
    return this;
  }

  @Override
  public IListBuilder<E> move(int fromIdx, int toIdx, int count) {
    ensureNotBuilt();
    backingList.move(fromIdx, toIdx, count);
    return this;
  }

  @Override
  public IListBuilder<E> sort(@NotNull Comparator<? super E> comp) {
    ensureNotBuilt();
    backingList.sort(comp);
    return this;
  }

  @Override
  public IListBuilder<E> order(@NotNull IIntList mapping) {
    ensureNotBuilt();
    backingList.order(mapping);
    return this;
  }

  @Override
  public IListBuilder<E> reverse() {
    ensureNotBuilt();
    backingList.reverse();
    return this;
  }

  @Override
  public IListBuilder<E> clear() {
    ensureNotBuilt();
    backingList.clear();
    return this;
  }

  @Override
  public IListBuilder<E> trimToSize() {
    ensureNotBuilt();
    backingList.trimToSize();
    return this;
  }

  @Override
  public IListBuilder<E> updateAt(int index, @NotNull Update<E> update) {
    ensureNotBuilt();
    backingList.updateAt(index, update);
    return this;
  }

  /**
   * Sets built before returning, so a second build or any later mutator throws
   * IllegalStateException.
   */
  public IList<E> build() {
    ensureNotBuilt();
    built = true;
    return backingList.asIList();
  }

  private void ensureNotBuilt() {
    if (built) throw new IllegalStateException("list is build");
  }
}
