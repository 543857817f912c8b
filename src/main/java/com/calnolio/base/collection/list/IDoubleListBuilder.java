/*
 * Accumulates double values in a growable backing list, can sort them in place, and then turns
 * them into an IDoubleList exactly once. Reading through size, get or iterator is allowed at any
 * time and is forwarded to the backing list. Every mutator, sort included, and build go through
 * ensureNotBuilt, so after build the contents are frozen for this builder and building twice fails
 * the state check. Each mutator returns this for chaining.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.iterate.DoubleIterator;
import com.calnolio.base.collection.list._internal._double.DoubleListTrojan;
import com.calnolio.base.collection.list._internal._double.WDoubleListImpl;
import com.calnolio.base.collection.list._internal._double.WDoubleListMethods;
import com.calnolio.base.sugar.Checks;

import org.jetbrains.annotations.NotNull;

public final class IDoubleListBuilder implements WDoubleListMethods<IDoubleListBuilder> {

  private final WDoubleListImpl backingList;
  /**
   * Becomes true in build and is never cleared; it is the only guard on mutation.
   */
  private boolean built;

  public static IDoubleListBuilder of() {
    return new IDoubleListBuilder(0);
  }

  public static @NotNull IDoubleListBuilder ofSize(int size) {
    return new IDoubleListBuilder(size);
  }

  /**
   * size is given to the backing list's constructor as is; of() supplies 0.
   */
  private IDoubleListBuilder(int size) {
    backingList = new WDoubleListImpl(size);
  }

  @Override
  public int size() {
    return backingList.size();
  }

  @Override
  public double get(int index) {
    return backingList.get(index);
  }

  @Override
  public @NotNull DoubleIterator iterator() {
    return backingList.iterator();
  }

  @Override
  public @NotNull IDoubleListBuilder inject(double value) {
    ensureNotBuilt();
    backingList.inject(value);
    return this;
  }

  @Override
  public @NotNull IDoubleListBuilder inject(double[] array, int offset, int length) {
    ensureNotBuilt();
    backingList.inject(array, offset, length);
    return this;
  }

  @Override
  public @NotNull IDoubleListBuilder replaceAt(int index, double value) {
    ensureNotBuilt();
    backingList.replaceAt(index, value);
    return this;
  }

  @Override
  public @NotNull IDoubleListBuilder replaceAt(int index, double[] array, int offset,
    int length) {
    ensureNotBuilt();
    backingList.replaceAt(index, array, offset, length);
    return this;
  }

  @Override
  public IDoubleListBuilder sort() {
    ensureNotBuilt();
    // Sorting is delegated to the backing list and counts as a change, so it is refused after
    // build.
    backingList.sort();
    return this;
  }

  @Override
  public IDoubleListBuilder clear() {
    ensureNotBuilt();
    backingList.clear();
    return this;
  }

  @Override
  public IDoubleListBuilder trim() {
    ensureNotBuilt();
    backingList.trim();
    return this;
  }

  public @NotNull IDoubleList build() {
    ensureNotBuilt();
    // The flag is raised before the array is handed out, so later builder calls cannot change the
    // backing list.
    built = true;
    // Gives the trojan the backing array and the current size, not the list object.
    return DoubleListTrojan.createIDoubleList(backingList.array, this.size());
  }

  private void ensureNotBuilt() {
    Checks.checkState(!built);
  }
}
