/*
 * Builds up int values in a growable backing list, with in-place sorting, and converts them into
 * an IIntList a single time. Reads via size, get and iterator are forwarded to the backing list
 * and never checked. All mutators, including sort, and build call ensureNotBuilt first, so once
 * built the builder is effectively read-only and a repeated build fails the state check. Mutators
 * return this so calls chain.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.iterate.IntIterator;
import com.calnolio.base.collection.list._internal._int.IntListTrojan;
import com.calnolio.base.collection.list._internal._int.WIntListImpl;
import com.calnolio.base.collection.list._internal._int.WIntListMethods;
import com.calnolio.base.sugar.Checks;

import org.jetbrains.annotations.NotNull;

public final class IIntListBuilder implements WIntListMethods<IIntListBuilder> {

  private final WIntListImpl backingList;
  /**
   * Set to true by build and left that way, which disables all later mutation.
   */
  private boolean built;

  public static IIntListBuilder of() {
    return new IIntListBuilder(0);
  }

  public static @NotNull IIntListBuilder ofSize(int size) {
    return new IIntListBuilder(size);
  }

  /**
   * size passes straight through to the backing list; of() uses 0.
   */
  private IIntListBuilder(int size) {
    backingList = new WIntListImpl(size);
  }

  @Override
  public int size() {
    return backingList.size();
  }

  @Override
  public int get(int index) {
    return backingList.get(index);
  }

  @Override
  public @NotNull IntIterator iterator() {
    return backingList.iterator();
  }

  @Override
  public @NotNull IIntListBuilder inject(int value) {
    ensureNotBuilt();
    backingList.inject(value);
    return this;
  }

  @Override
  public @NotNull IIntListBuilder inject(int[] array, int offset, int length) {
    ensureNotBuilt();
    backingList.inject(array, offset, length);
    return this;
  }

  @Override
  public @NotNull IIntListBuilder replaceAt(int index, int value) {
    ensureNotBuilt();
    backingList.replaceAt(index, value);
    return this;
  }

  @Override
  public @NotNull IIntListBuilder replaceAt(int index, int[] array, int offset,
    int length) {
    ensureNotBuilt();
    backingList.replaceAt(index, array, offset, length);
    return this;
  }

  @Override
  public IIntListBuilder sort() {
    ensureNotBuilt();
    // The sort runs on the backing list and is treated as a mutation, so it fails after build.
    backingList.sort();
    return this;
  }

  @Override
  public IIntListBuilder clear() {
    ensureNotBuilt();
    backingList.clear();
    return this;
  }

  @Override
  public IIntListBuilder trim() {
    ensureNotBuilt();
    backingList.trim();
    return this;
  }

  public @NotNull IIntList build() {
    ensureNotBuilt();
    // The flag is set before the array is handed out, so this builder cannot modify it afterwards.
    built = true;
    // Supplies the backing array and the element count as separate arguments.
    return IntListTrojan.createIIntList(backingList.array, this.size());
  }

  private void ensureNotBuilt() {
    Checks.checkState(!built);
  }
}
