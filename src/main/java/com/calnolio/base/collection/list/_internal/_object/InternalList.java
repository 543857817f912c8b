/*
 * Provides the shared mutation and query logic for object lists that can live either in memory or
 * inside an objectbase transaction. Each public mutator computes the next revision and hands it to
 * a private helper, which validates its arguments and applies the change. When listeners or the
 * subclass want change events, the helper builds a ListChangeEvent from the pre-change state,
 * announces it, applies the change, then delivers it; otherwise it applies the change and fires
 * only an invalidation. Every read and write is routed through applyChange, applyChangeReturning
 * or applyChangeAsInt, which pick the in-memory operation or the current transaction's
 * ListChangeManager. doApply replays another list's event on this list, reusing that event's
 * revision.
 */
package com.calnolio.base.collection.list._internal._object;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.Update;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.collection.list.ListChangeEvent;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.scotty.underthehood.objectbase.ListChangeManager;
import com.calnolio.base.scotty.underthehood.objectbase.Objectbase;
import com.calnolio.base.scotty.underthehood.objectbase.Txn;
import com.calnolio.base.sugar.Checks;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.io.IOException;
import java.util.Comparator;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class InternalList<THIS extends RList<E>, E> extends ListImpl<THIS, E> implements RList<E> {
  //--------------------------------------------------------
  // persistence support
  public static final BeamInfo<InternalList> BEAM_INFO = BeamInfo.ofAbstract(InternalList.class, 779, 4779);
  
  
  //--------------------------------------------------------
  // CTOR for unpersisting
  protected InternalList(BeamableObjectReader in, GenericReader[] vars) throws IOException {
    // Restores list state from the persisted reader; no elements are injected here.
    super(in, vars);
  }
  
  // empty
  protected InternalList() {}
  
  // with initial capacity
  protected InternalList(int initialCapacity) {
    super(initialCapacity);
  }

  // 1 element
  protected InternalList(@NotNull E singleElement) {
    // Capacity 1 exactly fits the single element, which is null-checked before injection.
    super(1);
    _injectAt(0, Objects.requireNonNull(singleElement));
  }
  
  // init using ObjectIterable
  protected InternalList(@NotNull ObjectIterable<@NotNull ? extends E> iterable) {
    // A sized iterable presizes the storage to its size, for example 3 elements give capacity 3;
    // an unsized one starts at capacity 10 and grows as needed.
    this(iterable.isSized() ? iterable.size() : 10);
    _injectAllAt(0, iterable);
  }
  
  // init using ObjectIterator
  protected InternalList(@NotNull ObjectIterator<@NotNull ? extends E> iterator) {
    // The iterator's size is unknown, so elements are injected one by one at increasing positions,
    // which keeps their iteration order.
    int i = 0;
    while (iterator.hasNext()) {
      _injectAt(i++, iterator.next());
    }
  }
  
  protected static <E> void $write(InternalList<?, E> instance, ValueWriter out, GenericWriter[] vars) throws IOException {
    // Delegates persistence of the element data to the inherited writeTo.
    writeTo(instance, out, vars);
  }

  @Override
  public final int size() {
    // The size comes from the in-memory count, or from the change manager when the list is stored
    // in an objectbase.
    return applyChangeAsInt(this::_size, (lcm, txn) -> lcm.size(this, txn));
  }
  
  @Override
  public final @NotNull E get(int index) {
    // Bounds are checked against size(), which itself goes through the objectbase when the list is
    // persistent.
    Checks.checkIndex(index, size());
    return applyChangeReturning(() -> elementAt(index), (lcm, txn) -> lcm.get(this, index, txn));
  }

  @Override
  public int indexOf(@NotNull E element) {
    Objects.requireNonNull(element);
    // The revision is captured before the search so that a change made while comparing elements,
    // for example from an element's equals, is checked against it afterwards.
    int rev = revision();
    try {
      return applyChangeAsInt(() -> _indexOf(element), (lcm, txn) -> lcm.indexOf(this, element, txn));
    } finally {
      checkForConcurrentModification(rev);
    }
  }
  
  @Override
  public final @NotNull E @NotNull [] toArray(@NotNull Class<E> componentType) {
    return applyChangeReturning(() -> _toArray(componentType), (lcm, txn) -> lcm.toArray(this, componentType, txn));
  }
  
  @Override
  public final THIS updateAt(int index, @NotNull Update<E> update) {
    // Every public mutator follows this shape: compute the next revision, delegate to a private
    // helper, return this cast to the concrete list type.
    updateElementAt(index, update, calcNextRevision());
    return (THIS) this;
  }
  
  protected final void doFireUpdatedAt(int index, @NotNull Update<E> update) {
    // Used for an element that was changed without going through the list, so only the
    // after-change notification or an invalidation is produced.
    fireUpdatedAt(index, update, calcNextRevision());
  }
  
  @Override
  public final THIS inject(@NotNull E newElement) {
    injectElement(newElement, calcNextRevision());
    return (THIS) this;
  }

  @Override
  public final THIS injectAt(int index, @NotNull E newElement) {
    injectElementAt(index, newElement, calcNextRevision());
    return (THIS) this;
  }

  @Override
  public final THIS injectAllAt(int index, @NotNull ObjectIterable<? extends E> newElements) {
    injectAllElementsAt(index, newElements, calcNextRevision());
    return (THIS) this;
  }

  @Override
  public final @NotNull E replaceAtReturningOldElement(int index, @NotNull E newElement) {
    return replaceElementAt(index, newElement, calcNextRevision());
  }
  
  @Override
  public final @NotNull E extractAtReturningElement(int index) {
    return extractElementAt(index, calcNextRevision());
  }

  @Override
  public final THIS extractAll(@NotNull ObjectIterable<? extends E> elements) {
    // Resolves the given elements to the indices to remove; a single index takes the
    // single-element path, several take the bulk path, and no match changes nothing.
    IIntList indices = prepareExtractAll(elements, true);
    if (indices.size() == 1) {
      extractAt(indices.get(0));
    }
    else if (indices.isPresent() ) {
      extractAllAtIndices(indices, calcNextRevision());
    }
    return (THIS) this;
  }
  
  @Override
  public final THIS absentAll(@NotNull ObjectIterable<? extends E> elements) {
    // Same routing as extractAll, but the indices are resolved with the false flag of
    // prepareExtractAll.
    IIntList indices = prepareExtractAll(elements, false);
    if (indices.size() == 1) {
      extractAt(indices.get(0));
    }
    else if (indices.isPresent() ) {
      extractAllAtIndices(indices, calcNextRevision());
    }
    return (THIS) this;
  }
  
  @Override
  public final THIS extractAllAt(@NotNull IIntList indices) {
    extractAllElementsAt(indices, calcNextRevision());
    return (THIS) this;
  }
  
  @Override
  public final THIS extractIf(@NotNull Predicate<? super E> elementFilter) {
    Objects.requireNonNull(elementFilter);
    // With event consumers, matching indices are computed up front so the event can list exactly
    // what will be removed.
    if (shouldFireEvents()) {
      IIntList indices = prepareAbsentIf(elementFilter);
      if (!indices.isPresent()) {
        return (THIS) this;
      }
      if (indices.size() == 1) {
        extractAt(indices.get(0));
      }
      else {
        extractAllAtIndices(indices, calcNextRevision());
      }
    }
    else {
      // Without event consumers the filter runs directly on the storage; the revision check guards
      // against the predicate modifying the list, and an invalidation is fired only if something
      // was removed.
      int rev = revision();
      boolean changed;
      try {
        changed = applyChangeReturning(() -> _extractIf(elementFilter), (lcm, txn) -> lcm.extractIf(this, elementFilter, txn));
      }
      finally {
        checkForConcurrentModification(rev);
      }
      if (changed) {
        fireInvalidated(calcNextRevision());
      }
    }
    return (THIS) this;
  }
  
  @Override
  public final THIS reset(@NotNull ObjectIterable<E> elements) {
    // The new contents are copied in resetElements before the list is cleared, so the source
    // iterable may be this list itself.
    resetElements(elements, calcNextRevision());
    return (THIS) this;
  }
  
  /**
   * Hook that forces full change events even with no registered listeners, so handleListWillChange
   * and handleListChanged receive them.
   */
  protected boolean subClassWantsChangeEvents() {
    return false;
  }
  
  protected void handleListWillChange(ListChangeEvent<E> event) {
    // override if you like
  }
  
  protected void handleListChanged(ListChangeEvent<E> event) {
    // override if you like
  }
  
  /** 
   * Applies a ListChangeEvent of another list to this list. Event types not handled here throw a
   * {@link ShouldNeverHappenException}.
   *
   * The mapping functions are used to map the elements and updates from the new ListChangeEvents to this lists new change events.
   * 
   * @param <SOURCE> the element type of the source list of the change event
   * @param changeEvent the change event from another list
   * @param mapElement mapping function from elements of the other list to elements of this list
   * @param mapUpdate mapping function from updates of the other list to updates of this list
   */
  protected final <SOURCE> void doApply(
      @NotNull ListChangeEvent<SOURCE> changeEvent, 
      @NotNull Function<SOURCE, E> mapElement, 
      @Nullable Function<Update<SOURCE>, Update<E>> mapUpdate) {
    // Each event is replayed with its own newRevision rather than a fresh revision, so this list
    // follows the source list's revision numbering.
    switch (changeEvent.type()) {
    case INJECT:
      injectAllElementsAt(changeEvent.index(), changeEvent.newElements().map(mapElement), changeEvent.newRevision());
      break;
    case EXTRACT:
      extractAllElementsAt(changeEvent.oldIndices(), changeEvent.newRevision());
      break;
    case REPLACE:
      // A replace event carries exactly one new element, taken with first().
      replaceElementAt(changeEvent.index(), mapElement.apply(changeEvent.newElements().first()), changeEvent.newRevision());
      break;
    case RESET:
      resetElements(changeEvent.newElements().map(mapElement), changeEvent.newRevision());
      break;
    case CLEAR:
      clearElements(changeEvent.newRevision());
      break;
    case MOVE:
      moveElements(changeEvent.oldIndex(), changeEvent.newIndex(), changeEvent.length(), changeEvent.newRevision());
      break;
    case REVERSE:
      reverseElements(changeEvent.newRevision());
      break;
    case ORDER:
      orderElements(changeEvent.newIndices(), changeEvent.newRevision());
      break;
    case UPDATE_ELEMENT:
      // Without an update mapping, element updates of the source are ignored and this list does
      // not change or notify.
      if (mapUpdate != null) {
        updateElementAt(changeEvent.index(), mapUpdate.apply(changeEvent.update()), changeEvent.newRevision());
      }
      break;
    default:
      throw new ShouldNeverHappenException();
    }
  }

  @Override
  public final THIS clear() {
    clearElements(calcNextRevision());
    return (THIS) this;
  }

  @Override
  public final THIS move(int oldIndex, int newIndex, int length) {
    moveElements(oldIndex, newIndex, length, calcNextRevision());
    return (THIS) this;
  }

  @Override
  public final THIS reverse() {
    reverseElements(calcNextRevision());
    return (THIS) this;
  }

  @Override
  public final THIS order(@NotNull IIntList newIndices) {
    orderElements(newIndices, calcNextRevision());
    return (THIS) this;
  }

  @Override
  public final THIS sort(@NotNull Comparator<? super E> comparator) {
    // Lists of zero or one element are already sorted, so no revision is computed and nothing is
    // fired.
    if (size() <= 1) {
      return (THIS) this;
    }
    if (shouldFireEvents()) {
      // In event mode the comparator is turned into an index permutation first, so the change can
      // be described and applied as an ORDER event.
      applyOrder(prepareSort(comparator), calcNextRevision());
    }
    else {
      int rev = revision();
      try {
        // The revision check detects the comparator changing the list during the sort; the
        // invalidation always follows, even if the order stayed the same.
        applyChange(() -> _sort(comparator), (lcm, txn) -> lcm.sort(this, comparator, txn));
      }
      finally {
        checkForConcurrentModification(rev);
      }
      fireInvalidated(calcNextRevision());
    }
    return (THIS) this;
  }

  @Override
  public final THIS trimToSize() {
    // Only storage capacity changes, so no revision is computed and no listener is notified.
    applyChange(this::_trim, (lcm, txn) -> lcm.trim(this, txn));
    return (THIS) this;
  }
  
  @Override
  public final ListChangeManager o_changeManager(Objectbase o) {
    // Each objectbase supplies the ListChangeManager that performs persistent list operations.
    return o.listChangeManager();
  }

  @Override
  public final @NotNull THIS onListWillChange(@NotNull Consumer<ListChangeEvent<E>> listener) {
    injectWillChangeListener(listener);
    return (THIS) this;
  }

  @Override
  public final @NotNull THIS offListWillChange(@NotNull Consumer<ListChangeEvent<E>> listener) {
    extractWillChangeListener(listener);
    return (THIS) this;
  }

  @Override
  public final @NotNull THIS onListChanged(@NotNull Consumer<ListChangeEvent<E>> listener) {
    injectChangedListener(listener);
    return (THIS) this;
  }

  @Override
  public final @NotNull THIS offListChanged(@NotNull Consumer<ListChangeEvent<E>> listener) {
    extractChangedListener(listener);
    return (THIS) this;
  }

  @Override
  public final @NotNull THIS onInvalid(@NotNull InvalidationListener listener) {
    injectInvalidationListener(listener);
    return (THIS) this;
  }

  @Override
  public final @NotNull THIS offInvalid(@NotNull InvalidationListener listener) {
    extractInvalidationListener(listener);
    return (THIS) this;
  }
  
  /*
   * Passes the event to the subclass and, if there are change listeners, fires it to them before the change.
   */
  private void notifyWillChange(ListChangeEvent<E> event) {
    // single change from handleListWillChange method
    handleListWillChange(event);
    // listWillChange from Bean or Listeners
    if (hasChangeListeners()) {
      // The subclass hook runs first and always; listeners are only notified when some are
      // registered, since the subclass alone may have asked for events.
      fireWillChange(event);
    }
  }
  
  /*
   * If there are change listeners, the event is fired to them, otherwise only invalidated is fired
   */
  private void notifyChanged(ListChangeEvent<E> event) {
    // The subclass hook runs in both branches; listeners either get the full event or, if none
    // take change events, an invalidation with the event's new revision.
    if (hasChangeListeners()) {
      // single change from handleListChanged method
      handleListChanged(event);
      // listChanged from Bean or Listeners
      fireChanged(event);
    }
    else {
      // single change from handleListChanged method
      handleListChanged(event);
      // invalidated fired to the Beans or Listeners
      fireInvalidated(event.newRevision());
    }
  }

  private boolean shouldFireEvents() {
    // Events are only built when someone consumes them, which avoids copying elements into events
    // for lists that only fire invalidations.
    return hasChangeListeners() || subClassWantsChangeEvents();
  }
  
  private void updateElementAt(int index, @NotNull Update<E> update, int newRev) {
    // Index and update are validated before any notification, so a bad call fires nothing.
    Checks.checkIndex(index, size());
    Objects.requireNonNull(update);
    
    if (shouldFireEvents()) {
      ListChangeEvent<E> event = ListChangeEvent.ofUpdateElement(this, revision(), newRev, index, update);
      notifyWillChange(event);
      // In the objectbase branch, get goes through the change manager, so the update is applied to
      // the element read within the current transaction.
      applyChange(() -> update.apply(elementAt(index)), (lcm, txn) -> update.apply(get(index)));
      notifyChanged(event);
    }
    else {
      applyChange(() -> update.apply(elementAt(index)), (lcm, txn) -> update.apply(get(index)));
      fireInvalidated(newRev);
    }
  }
  
  private void fireUpdatedAt(int index, @NotNull Update<E> update, int newRev) {
    Checks.checkIndex(index, size());
    Objects.requireNonNull(update);
    // Only in-memory lists can report an externally made element change this way.
    Checks.checkArgument(!_isObjectbased(), "fireUpdatedAt() not supported for persistent objects");
    
    if (shouldFireEvents()) {
      notifyChanged(ListChangeEvent.ofUpdateElement(this, revision(), newRev, index, update));
    }
    else {
      fireInvalidated(newRev);
    }
  }

  private void injectElement(@NotNull E newElement, int newRev) {
    Objects.requireNonNull(newElement);

    if (shouldFireEvents()) {
      // The inject position is the current size, so the event describes an append at the end.
      ListChangeEvent<E> event = ListChangeEvent.ofInject(this, revision(), newRev, size(), IList.of(newElement));
      notifyWillChange(event);
      applyChange(() -> append(newElement), (lcm, txn) -> lcm.injectAt(this, size(), newElement, txn));
      notifyChanged(event);
    }
    else {
      applyChange(() -> append(newElement), (lcm, txn) -> lcm.injectAt(this, size(), newElement, txn));
      fireInvalidated(newRev);
    }
  }
  
  private void injectElementAt(final int index, @NotNull E newElement, int newRev) {
    Objects.requireNonNull(newElement);
    // The upper bound is size() + 1 because inserting at index size() appends, for example index 3
    // in a list of 3 elements.
    Checks.checkIndex(index, size() + 1);

    if (shouldFireEvents()) {
      ListChangeEvent<E> event = ListChangeEvent.ofInject(this, revision(), newRev, index, IList.of(newElement));
      notifyWillChange(event);
      applyChange(() -> _injectAt(index, newElement), (lcm, txn) -> lcm.injectAt(this, index, newElement, txn));
      notifyChanged(event);
    }
    else {
      applyChange(() -> _injectAt(index, newElement), (lcm, txn) -> lcm.injectAt(this, index, newElement, txn));
      fireInvalidated(newRev);
    }
  }

  private void injectAllElementsAt(final int index, @NotNull ObjectIterable<? extends E> newElements, int newRev) {
    Checks.checkIndex(index, size() + 1);

    if (shouldFireEvents()) {
      // The new elements are copied once so the event and the in-memory insertion see the same
      // sequence; an empty copy returns without any event.
      IList<E> added = IList.ofAll(newElements);
      if (added.isEmpty()) {
        return;
      }
      ListChangeEvent<E> event = ListChangeEvent.ofInject(this, revision(), newRev, index, added);
      notifyWillChange(event);
      applyChange(() -> _injectAllAt(index, added), (lcm, txn) -> lcm.injectAllAt(this, index, newElements, txn));
      notifyChanged(event);
    }
    else {
      // Without event consumers even an empty insertion fires an invalidation.
      applyChange(() -> _injectAllAt(index, newElements), (lcm, txn) -> lcm.injectAllAt(this, index, newElements, txn));
      fireInvalidated(newRev);
    }
  }

  private @NotNull E replaceElementAt(final int index, @NotNull E newElement, int newRev) {
    Objects.requireNonNull(newElement);
    Checks.checkIndex(index, size());
    // The old element is read before the change so it can be placed in the event and returned in
    // both branches.
    E oldElement = get(index);

    if (shouldFireEvents()) {
      ListChangeEvent<E> event = ListChangeEvent.ofReplace(this, revision(), newRev, index, oldElement, newElement);
      notifyWillChange(event);
      applyChange(() -> _replaceAt(index, newElement), (lcm, txn) -> lcm.replaceAt(this, index, newElement, txn));
      notifyChanged(event);
    }
    else {
      applyChange(() -> _replaceAt(index, newElement), (lcm, txn) -> lcm.replaceAt(this, index, newElement, txn));
      fireInvalidated(newRev);
    }
    
    return oldElement;
  }

  private void resetElements(@NotNull ObjectIterable<E> newElements, int newRev) {
    Objects.requireNonNull(newElements);
    // The new contents are snapshotted before the list is cleared, and in event mode the old
    // contents are copied too, so the event carries both.
    IList<E> elements = IList.ofAll(newElements);
    
    if (shouldFireEvents()) {
      ListChangeEvent<E> event = ListChangeEvent.ofReset(this, revision(), newRev, IList.ofAll(this), elements);
      notifyWillChange(event);
      // In memory a reset is a clear followed by inserting the snapshot at position 0.
      applyChange(() -> {_clear(); _injectAllAt(0, elements);}, (lcm, txn) -> lcm.reset(this, elements, txn));
      notifyChanged(event);
    }
    else {
      applyChange(() -> {_clear(); _injectAllAt(0, elements);}, (lcm, txn) -> lcm.reset(this, elements, txn));
      fireInvalidated(newRev);  
    }
  }

  private E extractElementAt(final int index, int newRev) {
    Checks.checkIndex(index, size());

    if (shouldFireEvents()) {
      // The element is read before removal because the event must list it.
      E extracted = get(index);
      ListChangeEvent<E> event = ListChangeEvent.ofExtract(this, revision(), newRev, IIntList.of(index), IList.of(extracted));
      notifyWillChange(event);
      applyChange(() -> _extractAt(index), (lcm, txn) -> lcm.extractReturningElement(this, index, txn));
      notifyChanged(event);
      return extracted;
    }
    else {
      // Without events a single call both removes and returns the element, avoiding a separate
      // read.
      E extracted = applyChangeReturning(() -> _extractAtReturningElement(index), (lcm, txn) -> lcm.extractReturningElement(this, index, txn));
      fireInvalidated(newRev);
      return extracted;
    }
  }
  
  private void extractAllElementsAt(@NotNull IIntList indices, int newRev) {
    // An empty index list changes nothing and fires nothing; a single index uses the
    // single-element path.
    if (indices.isEmpty()) {
      return;
    }
    if (indices.size() == 1) {
      extractElementAt(indices.get(0), newRev);
      return;
    }
    // Several indices are validated as a whole before the bulk removal.
    checkIndices(indices);
    extractAllAtIndices(indices, newRev);
  }

  private void clearElements(int newRev) {
    // Clearing an empty list is a no-op, so no event or invalidation is fired.
    if (!isPresent()) {
      return;
    }
    if (shouldFireEvents()) {
      ListChangeEvent<E> event = ListChangeEvent.ofClear(this, revision(), newRev, IList.ofAll(this));
      notifyWillChange(event);
      applyChange(this::_clear, (lcm, txn) -> lcm.clear(this, txn));
      notifyChanged(event);
    }
    else {
      applyChange(this::_clear, (lcm, txn) -> lcm.clear(this, txn));
      fireInvalidated(newRev);
    }
  }

  private void moveElements(int oldIndex, int newIndex, int length, int newRev) {
    // Arguments are validated before the no-op test, so invalid ranges are rejected even when
    // oldIndex equals newIndex.
    checkMove(oldIndex, newIndex, length);
    if (oldIndex == newIndex) {
      return;
    }
    if (shouldFireEvents()) {
      ListChangeEvent<E> event = ListChangeEvent.ofMove(this, revision(), newRev, oldIndex, newIndex, length);
      notifyWillChange(event);
      applyChange(() -> _move(oldIndex, newIndex, length), (lcm, txn) -> lcm.move(this, oldIndex, newIndex, length, txn));
      notifyChanged(event);
    }
    else {
      applyChange(() -> _move(oldIndex, newIndex, length), (lcm, txn) -> lcm.move(this, oldIndex, newIndex, length, txn));
      fireInvalidated(newRev);
    }
  }

  private void reverseElements(int newRev) {
    // Reversing zero or one element leaves the list unchanged, so nothing is fired.
    if (size() <= 1) {
      return;
    }
    if (shouldFireEvents()) {
      ListChangeEvent<E> event = ListChangeEvent.ofReverse(this, revision(), newRev);
      notifyWillChange(event);
      applyChange(this::_reverse, (lcm, txn) -> lcm.reverse(this, txn));
      notifyChanged(event);
    }
    else {
      applyChange(this::_reverse, (lcm, txn) -> lcm.reverse(this, txn));
      fireInvalidated(newRev);
    }
  }

  private void orderElements(IIntList newIndices, int newRev) {
    // prepareOrder decides whether the permutation needs applying; when it returns false nothing
    // is fired.
    if (prepareOrder(newIndices)) {
      applyOrder(newIndices, newRev);
    }
  }

  private void applyChange(Runnable inGuestState, BiConsumer<ListChangeManager, Txn> inHostState) {
    // Persistent lists are changed through the current transaction's change manager; in-memory
    // lists run the given operation directly.
    if (_isObjectbased()) {
      Txn txn = Txn.current();
      inHostState.accept(o_changeManager(txn.objectbase()), txn);
    }
    else {
      inGuestState.run();
    }
  }
  
  private <T> T applyChangeReturning(Supplier<T> inGuestState, BiFunction<ListChangeManager, Txn, T> inHostState) {
    if (_isObjectbased()) {
      Txn txn = Txn.current();
      // Same routing as applyChange, for operations that return a value.
      return inHostState.apply(o_changeManager(txn.objectbase()), txn);
    }
    else {
      return inGuestState.get();
    }
  }
  
  private int applyChangeAsInt(IntSupplier inGuestState, BiFunction<ListChangeManager, Txn, Integer> inHostState) {
    if (_isObjectbased()) {
      Txn txn = Txn.current();
      // The manager's Integer result is unboxed to match the in-memory int result.
      return inHostState.apply(o_changeManager(txn.objectbase()), txn);
    }
    else {
      return inGuestState.getAsInt();
    }
  }

  private void extractAllAtIndices(@NotNull IIntList indices, int newRev) {
    // Callers send a single index to extractElementAt instead, so this bulk path expects at least
    // two indices.
    assert indices.size() > 1;

    if (shouldFireEvents()) {
      // The removed elements are collected in the order of the given indices, before removal
      // shifts positions.
      IListBuilder<E> extracted = IListBuilder.ofInitialCapacity(indices.size());
      for (int i = 0; i < indices.size(); i++) {
        extracted.inject(get(indices.get(i)));
      }
      ListChangeEvent<E> event = ListChangeEvent.ofExtract(this, revision(), newRev, indices, extracted.build());
      notifyWillChange(event);
      applyChange(() -> _extractAllAt(indices), (lcm, txn) -> lcm.extractAllAt(this, txn, indices));
      notifyChanged(event);
    }
    else {
      applyChange(() -> _extractAllAt(indices), (lcm, txn) -> lcm.extractAllAt(this, txn, indices));
      fireInvalidated(newRev);
    }
  }

  private void applyOrder(IIntList newIndices, int newRev) {
    // Shared by order and sort, so both produce the same ORDER event carrying the index
    // permutation.
    if (shouldFireEvents()) {
      ListChangeEvent<E> event = ListChangeEvent.ofOrder(this, revision(), newRev, newIndices);
      notifyWillChange(event);
      applyChange(() -> _order(newIndices), (lcm, txn) -> lcm.order(this, newIndices, txn));
      notifyChanged(event);
    }
    else {
      applyChange(() -> _order(newIndices), (lcm, txn) -> lcm.order(this, newIndices, txn));
      fireInvalidated(newRev);
    }
  }
  
  @Override
  protected final @NotNull ObjectIterator<E> iterator0() {
    // Iteration is routed the same way, so a persistent list is iterated through its change
    // manager within the current transaction.
    return applyChangeReturning(this::_iterator, (lcm, txn) -> lcm.iterator(this, txn));
  }
}
