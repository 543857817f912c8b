/*
 * Collects boolean values in a growable backing list and then turns them into an IBooleanList
 * once. Reads such as size, get and iterator go straight to the backing list at any time. Every
 * mutator and build first checks the built flag, so after build the builder can only be read and a
 * second build fails the state check. Each mutator returns this so calls can be chained.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.iterate.BooleanIterator;
import com.calnolio.base.collection.list._internal._boolean.BooleanListTrojan;
import com.calnolio.base.collection.list._internal._boolean.WBooleanListImpl;
import com.calnolio.base.collection.list._internal._boolean.WBooleanListMethods;
import com.calnolio.base.sugar.Checks;

import org.jetbrains.annotations.NotNull;

public final class IBooleanListBuilder implements WBooleanListMethods<IBooleanListBuilder> {

  private final WBooleanListImpl backingList;
  /**
   * Set by build and never reset, so it gates every later change to backingList.
   */
  private boolean built;

  public static IBooleanListBuilder of() {
    return new IBooleanListBuilder(0);
  }

  public static @NotNull IBooleanListBuilder ofSize(int size) {
    return new IBooleanListBuilder(size);
  }

  /**
   * The requested size goes to the backing list's constructor unchanged; of() passes 0.
   */
  private IBooleanListBuilder(int size) {
    backingList = new WBooleanListImpl(size);
  }

  @Override
  public int size() {
    return backingList.size();
  }

  @Override
  public boolean get(int index) {
    return backingList.get(index);
  }

  @Override
  public @NotNull BooleanIterator iterator() {
    return backingList.iterator();
  }

  @Override
  public @NotNull IBooleanListBuilder inject(boolean value) {
    ensureNotBuilt();
    backingList.inject(value);
    return this;
  }

  @Override
  public @NotNull IBooleanListBuilder inject(boolean[] array, int offset, int length) {
    ensureNotBuilt();
    backingList.inject(array, offset, length);
    return this;
  }

  @Override
  public @NotNull IBooleanListBuilder replaceAt(int index, boolean value) {
    ensureNotBuilt();
    backingList.replaceAt(index, value);
    return this;
  }

  @Override
  public @NotNull IBooleanListBuilder replaceAt(int index, boolean[] array, int offset,
    int length) {
    ensureNotBuilt();
    backingList.replaceAt(index, array, offset, length);
    return this;
  }

  @Override
  public IBooleanListBuilder clear() {
    ensureNotBuilt();
    backingList.clear();
    return this;
  }

  @Override
  public IBooleanListBuilder trim() {
    ensureNotBuilt();
    backingList.trim();
    return this;
  }

  public @NotNull IBooleanList build() {
    ensureNotBuilt();
    // The flag is set before the array is handed out, so no later inject, replaceAt, clear or trim
    // on this builder can alter backingList.
    built = true;
    // Passes the raw backing array together with the current size rather than the list object
    // itself.
    return BooleanListTrojan.createIBooleanList(backingList.array, this.size());
  }

  private void ensureNotBuilt() {
    Checks.checkState(!built);
  }
}
