/*
 * Builds an IListSet by collecting elements in a private WListSetImpl. Reads pass straight through
 * to that delegate. Every mutator calls checkNotBuilt, forwards to the delegate and returns the
 * builder for chaining. build sets the flag and returns the delegate's asIListSet view, so the
 * intended order is any number of mutations followed by a single build. Reads skip the check and
 * keep working on the same delegate after build.
 */
package com.calnolio.base.collection.listset;

import com.calnolio.base.collection.Update;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.listset._internal.WListSetImpl;
import com.calnolio.base.collection.listset._internal.WListSetMethods;
import com.calnolio.base.sugar.Checks;

import java.util.Comparator;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * <p>Builds an {@link IListSet} </p>
 * <p>
 * <p>After {@link #build()} is invoked the builder is invalid and any further mutating method or
 * {@link #build()} fails its state check.</p>
 */
public final class IListSetBuilder<@NotNull E> implements WListSetMethods<IListSetBuilder<E>, E> {

  /**
   * Owned by the builder alone; the result of build comes from this same object, so mutations must
   * stop once it is handed out.
   */
  private final WListSetImpl<E> delegate;
  /**
   * False until build succeeds and never reset afterwards.
   */
  private boolean built;

  public static <E> IListSetBuilder<E> of() {
    // -1 is the sentinel meaning "no explicit capacity".
    return ofInitialCapacity(-1);
  }

  public static <E> IListSetBuilder<E> ofInitialCapacity(int initialCapacity) {
    return new IListSetBuilder<>(initialCapacity);
  }

  private IListSetBuilder(int initialCapacity) {
    // Only exactly -1 selects the no-argument constructor; any other value, including other
    // negatives, goes to the capacity constructor.
    this.delegate = (initialCapacity == -1)
        ?
        new WListSetImpl<>()
        : new WListSetImpl<>(initialCapacity);
  }

  /**
   * Read methods such as this one have no built check and stay usable after build.
   */
  @Override
  public int size() {
    return this.delegate.size();
  }

  @Override
  @NotNull
  public E get(int index) {
    return this.delegate.get(index);
  }

  @Override
  public int indexOf(@NotNull E element) {
    return this.delegate.indexOf(element);
  }

  @Override
  @NotNull
  public ObjectIterator<E> iterator() {
    return this.delegate.iterator();
  }

  @Override
  public IListSetBuilder<E> injectAt(int index, @NotNull E element) {
    // The check comes before the delegate call, so a built builder fails without touching the
    // elements.
    checkNotBuilt();
    this.delegate.injectAt(index, element);
    return this;
  }

  @Override
  public IListSetBuilder<E> injectAllAt(int index, @NotNull ObjectIterable<? extends E> iterable) {
    checkNotBuilt();
    this.delegate.injectAllAt(index, iterable);
    return this;
  }

  @Override
  @NotNull
  public E replaceAtReturningOldElement(int index, @NotNull E element) {
    // Unlike the chaining mutators, this one returns the delegate's old element instead of the
    // builder.
    checkNotBuilt();
    return this.delegate.replaceAtReturningOldElement(index, element);
  }

  @Override
  public IListSetBuilder<E> reset(@NotNull ObjectIterable<E> iterable) {
    checkNotBuilt();
    this.delegate.reset(iterable);
    return this;
  }

  @Override
  @NotNull
  public E extractAtReturningElement(int index) {
    checkNotBuilt();
    // Returns the removed element from the delegate rather than the builder.
    return this.delegate.extractAtReturningElement(index);
  }

  @Override
  public IListSetBuilder<E> extractAll(@NotNull ObjectIterable<? extends E> iterable) {
    checkNotBuilt();
    this.delegate.extractAll(iterable);
    return this;
  }

  @Override
  public IListSetBuilder<E> extractAllAt(@NotNull IIntList indexes) {
    checkNotBuilt();
    this.delegate.extractAllAt(indexes);
    return this;
  }

  @Override
  public IListSetBuilder<E> absentAll(@NotNull ObjectIterable<? extends E> iterable) {
    checkNotBuilt();
    this.delegate.absentAll(iterable);
    return this;
  }

  @Override
  public IListSetBuilder<E> extractIf(@NotNull Predicate<? super E> predicate) {
    checkNotBuilt();
    this.delegate.extractIf(predicate);
    return this;
  }

  @Override
  public IListSetBuilder<E> clear() {
    checkNotBuilt();
    this.delegate.clear();
    return this;
  }

  @Override
  public IListSetBuilder<E> move(int fromIndex, int toIndex, int count) {
    checkNotBuilt();
    this.delegate.move(fromIndex, toIndex, count);
    return this;
  }

  @Override
  public IListSetBuilder<E> sort(@NotNull Comparator<? super E> comparator) {
    checkNotBuilt();
    this.delegate.sort(comparator);
    return this;
  }

  @Override
  public IListSetBuilder<E> order(@NotNull IIntList indexes) {
    checkNotBuilt();
    this.delegate.order(indexes);
    return this;
  }

  @Override
  public IListSetBuilder<E> reverse() {
    checkNotBuilt();
    this.delegate.reverse();
    return this;
  }

  @Override
  public IListSetBuilder<E> trimToSize() {
    checkNotBuilt();
    this.delegate.trimToSize();
    return this;
  }

  @Override
  public IListSetBuilder<E> updateAt(int index, @NotNull Update<E> update) {
    checkNotBuilt();
    this.delegate.updateAt(index, update);
    return this;
  }

  public IListSet<E> build() {
    // A second build fails here because the flag is already true.
    checkNotBuilt();
    built = true;
    return this.delegate.asIListSet();
  }

  private void checkNotBuilt() {
    // Fails the state check as soon as build has set the flag.
    Checks.checkState(built == false);
  }
}
