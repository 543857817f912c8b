/*
 * Gathers byte values in a growable backing list and converts them into an IByteList one time
 * only. Queries like size, get and iterator pass through to the backing list without any check.
 * Each change and build calls ensureNotBuilt first, so once built the builder becomes read-only
 * and calling build again fails the state check. Mutators return this for chaining.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.iterate.ByteIterator;
import com.calnolio.base.collection.list._internal._byte.ByteListTrojan;
import com.calnolio.base.collection.list._internal._byte.WByteListImpl;
import com.calnolio.base.collection.list._internal._byte.WByteListMethods;
import com.calnolio.base.sugar.Checks;

import org.jetbrains.annotations.NotNull;

public final class IByteListBuilder implements WByteListMethods<IByteListBuilder> {

  private final WByteListImpl backingList;
  /**
   * Flips to true in build and stays true, blocking every mutator afterwards.
   */
  private boolean built;

  public static IByteListBuilder of() {
    return new IByteListBuilder(0);
  }

  public static @NotNull IByteListBuilder ofSize(int size) {
    return new IByteListBuilder(size);
  }

  /**
   * size is forwarded untouched to the backing list; of() uses 0.
   */
  private IByteListBuilder(int size) {
    backingList = new WByteListImpl(size);
  }

  @Override
  public int size() {
    return backingList.size();
  }

  @Override
  public byte get(int index) {
    return backingList.get(index);
  }

  @Override
  public @NotNull ByteIterator iterator() {
    return backingList.iterator();
  }

  @Override
  public @NotNull IByteListBuilder inject(byte value) {
    ensureNotBuilt();
    backingList.inject(value);
    return this;
  }

  @Override
  public @NotNull IByteListBuilder inject(byte[] array, int offset, int length) {
    ensureNotBuilt();
    backingList.inject(array, offset, length);
    return this;
  }

  @Override
  public @NotNull IByteListBuilder replaceAt(int index, byte value) {
    ensureNotBuilt();
    backingList.replaceAt(index, value);
    return this;
  }

  @Override
  public @NotNull IByteListBuilder replaceAt(int index, byte[] array, int offset,
    int length) {
    ensureNotBuilt();
    backingList.replaceAt(index, array, offset, length);
    return this;
  }

  @Override
  public IByteListBuilder clear() {
    ensureNotBuilt();
    backingList.clear();
    return this;
  }

  @Override
  public IByteListBuilder trim() {
    ensureNotBuilt();
    backingList.trim();
    return this;
  }

  public @NotNull IByteList build() {
    ensureNotBuilt();
    // The flag is set before the backing array is given away, so this builder cannot alter it
    // through later calls.
    built = true;
    // Hands over the backing array and the element count as two separate arguments.
    return ByteListTrojan.createIByteList(backingList.array, this.size());
  }

  private void ensureNotBuilt() {
    Checks.checkState(!built);
  }
}
