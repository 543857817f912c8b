/*
 * A set that answers queries and applies changes either on its own backing set or, when it is
 * stored in an objectbase, through the current transaction's SetChangeManager; `_isObjectbased()`
 * picks the route on every call. Public mutators work out the next revision and pass it to private
 * `*At` helpers, and `applyChanges` replays another set's events through the same helpers using
 * the event's own revision. Each helper validates first, then runs the change. With change
 * listeners it fires will-change before the change and changed after. Without them it fires only
 * an invalidation carrying the new revision.
 */
package com.calnolio.base.collection.set._internal;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.collection.set.SetChangeEvent;
import com.calnolio.base.collection.set.WSet;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.scotty.underthehood.objectbase.Objectbase;
import com.calnolio.base.scotty.underthehood.objectbase.SetChangeManager;
import com.calnolio.base.scotty.underthehood.objectbase.Txn;
import com.calnolio.base.sugar.Checks;
import com.calnolio.base.sugar.ShouldNeverHappenException;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Objects;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

abstract class InternalSet<THIS extends RSet<E>, E> extends SetImpl<THIS, E> implements RSet<E> {

	/**
	 * Type descriptor built with `BeamInfo.ofAbstract` for this abstract class; the two numbers
	 * are passed through as given.
	 */
	public static final BeamInfo<InternalSet> BEAM_INFO = BeamInfo.ofAbstract(InternalSet.class, 779, 4773);

	InternalSet(Set<E> impl) {
		super(impl);
	}

	/**
	 * Rebuilds the set from a reader, with one reader per type argument; `write` below is its
	 * counterpart.
	 */
	InternalSet(BeamableObjectReader info, GenericReader[] typeArgumentReaders) throws IOException {
		super(info, typeArgumentReaders);
	}

	@NoSuperJava
	static <E> void write(InternalSet<?, E> v, ValueWriter out, GenericWriter[] typeWriters) throws IOException {
		// Only the set's content is written; this class adds no fields of its own.
		SetImpl.writeContent(v, out, typeWriters);
	}

	@Override
	public final int size() {
		// In objectbase mode the size comes from the manager for the current transaction, so it
		// reflects that transaction's view rather than the local backing set.
		if (_isObjectbased()) {
			Txn txn = Txn.current();
			return txn.objectbase().setChangeManager().size(this, txn);
		} else {
			return _size();
		}
	}

	@Override
	public final boolean contains(@NotNull E element) {
		// Null elements are rejected before either route is taken, so neither the manager nor the
		// backing set ever sees a null query.
		Objects.requireNonNull(element);
		if (_isObjectbased()) {
			Txn txn = Txn.current();
			return txn.objectbase().setChangeManager().contains(this, element, txn);
		} else {
			return _contains(element);
		}
	}

	@Override
	public final boolean isEmpty() {
		// Going through `size()` makes emptiness follow the same objectbase-or-local routing as
		// every other query.
		return size() == 0;
	}

	@Override
	public final boolean isPresent() {
		return size() > 0;
	}

	@Override
	public final boolean isSized() {
		return true;
	}

	@Override
	public final int hashCode0() {
		return InternalSetSugar.hashCode(this);
	}

	@Override
	public final boolean equals0(@NotNull Object o) {
		return InternalSetSugar.equals(this, o);
	}

	@Override
	@NotNull
	protected final ObjectIterator<E> iterator0() {
		if (_isObjectbased()) {
			Txn txn = Txn.current();
			return txn.objectbase().setChangeManager().iterator(this, txn);
		} else {
			return _iterator();
		}
	}

	@Override
	@NotNull
	protected final Spliterator<E> spliterator0() {
		// The exact size is taken from `size()` when the spliterator is made. A change during
		// traversal would therefore leave the reported size stale.
		return Spliterators.spliterator(iterator(), size(), Spliterator.ORDERED);
	}

	@Override
	public final THIS inject(@NotNull E newElement) {
		// `calcNextRevision()` is computed here, not inside the helper, so that `applyChanges` can
		// supply a source event's revision instead.
		injectOneAt(newElement, calcNextRevision());
		return (THIS) this;
	}

	@Override
	public final THIS injectAll(@NotNull ObjectIterable<? extends E> newElements) {
		injectManyAt(newElements, calcNextRevision());
		return (THIS) this;
	}

	@Override
	public final THIS replace(@NotNull E oldElement, @NotNull E newElement) {
		replaceOneAt(oldElement, newElement, calcNextRevision());
		return (THIS) this;
	}

	@Override
	public final THIS reset(@NotNull ObjectIterable<E> elements) {
		resetAt(elements, calcNextRevision());
		return (THIS) this;
	}

	@Override
	public final THIS extract(@NotNull E oldElement) {
		extractOneAt(oldElement, calcNextRevision());
		return (THIS) this;
	}

	@Override
	public final THIS extractAll(@NotNull ObjectIterable<? extends E> oldElements) {
		extractManyAt(oldElements, calcNextRevision());
		return (THIS) this;
	}

	@Override
	public final boolean presentReturningWasAbsent(@NotNull E newElement) {
		return presentOneAt(newElement, calcNextRevision());
	}

	@Override
	public final THIS presentAll(@NotNull ObjectIterable<? extends E> newElements) {
		presentManyAt(newElements, calcNextRevision());
		return (THIS) this;
	}

	@Override
	public final boolean absentReturningWasPresent(@NotNull E oldElement) {
		return absentOneAt(oldElement, calcNextRevision());
	}

	@Override
	public final THIS absentAll(@NotNull ObjectIterable<? extends E> oldElements) {
		// Only elements currently contained are collected. A missing element is skipped rather
		// than raising an error, unlike `extractAll`.
		IListBuilder<E> builder = IListBuilder.of();
		for (E e : oldElements) {
			if (contains(e)) {
				builder.inject(e);
			}
		}
		// If nothing matched, no change runs and no event or invalidation fires.
		if (builder.isPresent()) {
			IList<E> elements = builder.build();
			if (hasChangeListeners()) {
				// The event is built before the change, so `revision()` still reports the
				// pre-change revision.
				SetChangeEvent<E> evt = SetChangeEvent.ofExtract(this, revision(), calcNextRevision(), elements);
				fireWillChange(evt);
				runChange(() -> _absentAll(elements),(m,t) -> m.absentAll(this, elements, t));
				fireChanged(evt);
			} else {
				runChange(() -> _absentAll(elements),(m,t) -> m.absentAll(this, elements, t));
				fireInvalidated(calcNextRevision());
			}
		}
		return (THIS) this;
	}

	@Override
	public final THIS extractIf(@NotNull Predicate<? super E> predicate) {
		Objects.requireNonNull(predicate);
		IListBuilder<E> builder = IListBuilder.of();
		// Matches are gathered into a list first and removed only after iteration ends, so the set
		// is not changed while its own iterator is running.
		for (E e : this) {
			if (predicate.test(e)) {
				builder.inject(e);
			}
		}
		if (builder.isPresent()) {
			IList<E> elements = builder.build();
			if (hasChangeListeners()) {
				SetChangeEvent<E> evt = SetChangeEvent.ofExtract(this, revision(), calcNextRevision(), elements);
				fireWillChange(evt);
				runChange(() -> _absentAll(elements),(m, t) -> m.absentAll(this, elements, t));
				fireChanged(evt);
			} else {
				runChange(() -> _absentAll(elements),(m, t) -> m.absentAll(this, elements, t));
				fireInvalidated(calcNextRevision());
			}
		}
		return (THIS) this;
	}

	@Override
	public final THIS clear() {
		clearAt(calcNextRevision());
		return (THIS) this;
	}

	final <SOURCE> void applyChanges(@NotNull SetChangeEvent<SOURCE> event,
			@NotNull Function<SOURCE, E> elementConverter) {
		// Replays a change described by another set's event, mapping each element through
		// `elementConverter` and reusing the event's `newRevision()`. For example, an INJECT event
		// with new elements [a, b] and revision 7 injects f(a) and f(b) at revision 7. The strict
		// helpers still apply, so a converted element that is already present makes INJECT fail.
		switch (event.type()) {
		case INJECT:
			injectManyAt(event.newElements().map(elementConverter), event.newRevision());
			break;
		case EXTRACT:
			extractManyAt(event.oldElements().map(elementConverter), event.newRevision());
			break;
		case REPLACE:
			replaceManyAt(event.oldElements().map(elementConverter), event.newElements().map(elementConverter),
					event.newRevision());
			break;
		case RESET:
			resetAt(event.newElements().map(elementConverter), event.newRevision());
			break;
		case CLEAR:
			clearAt(event.newRevision());
			break;
		default:
			// Reached only for an event type not covered by the cases above.
			throw new ShouldNeverHappenException();
		}
	}

	@Override
	public final THIS onSetWillChange(@NotNull Consumer<SetChangeEvent<E>> listener) {
		injectWillChangeListener(listener);
		return (THIS) this;
	}

	@Override
	public final THIS offSetWillChange(@NotNull Consumer<SetChangeEvent<E>> listener) {
		extractWillChangeListener(listener);
		return (THIS) this;
	}

    @Override
    @NotNull
    public THIS onInvalid(@NotNull InvalidationListener listener) {
        injectInvalidationListener(listener);
        return (THIS) this;
    }

    @Override
    @NotNull
    public THIS offInvalid(@NotNull InvalidationListener listener) {
        extractInvalidationListener(listener);
        return (THIS) this;
    }

	@Override
	public final THIS onSetChanged(@NotNull Consumer<SetChangeEvent<E>> listener) {
		injectChangedListener(listener);
		return (THIS) this;
	}

	@Override
	public final THIS offSetChanged(@NotNull Consumer<SetChangeEvent<E>> listener) {
		extractChangedListener(listener);
		return (THIS) this;
	}

	// ----------------------------------------------------------------------
	// Internal methods
	// ----------------------------------------------------------------------

	private void injectOneAt(@NotNull E newElement, int newRevision) {
		// The presence checks run before any event is built. A failing check therefore throws with
		// no listener notified and nothing changed.
		Objects.requireNonNull(newElement);
		requireAbsent(newElement);
		if (hasChangeListeners()) {
			SetChangeEvent<E> evt = SetChangeEvent.ofInject(this, revision(), newRevision, IList.of(newElement));
			fireWillChange(evt);
			runChange(() -> _present(newElement),(m, t) -> m.presentReturningWasAbsent(this, newElement, t));
			fireChanged(evt);
		} else {
			runChange(() -> _present(newElement),(m, t) -> m.presentReturningWasAbsent(this, newElement, t));
			fireInvalidated(newRevision);
		}
	}

	private void injectManyAt(@NotNull ObjectIterable<? extends E> newElements, int newRevision) {
		IListBuilder<E> newElementsCollector = IListBuilder.of();
		WSet<E> toBeInjected = WSet.of();
		// Every element is checked with `requireAbsent` before `runChange` is reached. One element
		// that is already present throws and leaves the whole batch unapplied.
		for (E e : newElements) {
			newElementsCollector.inject(e);
			toBeInjected.inject(e);
			requireAbsent(e);
		}
		// An empty input produces no event and no invalidation.
		if (newElementsCollector.isPresent()) {
			IList<E> elements = newElementsCollector.build();
			if (hasChangeListeners()) {
				SetChangeEvent<E> evt = SetChangeEvent.ofInject(this, revision(), newRevision, elements);
				fireWillChange(evt);
				runChange(() -> _presentAll(elements),(m, t) -> m.injectAll(this, elements, t));
				fireChanged(evt);
			} else {
				runChange(() -> _presentAll(elements),(m, t) -> m.injectAll(this, elements, t));
				fireInvalidated(newRevision);
			}
		}
	}

	private void replaceOneAt(@NotNull E oldElement, @NotNull E newElement, int newRevision) {
		Objects.requireNonNull(oldElement);
		Objects.requireNonNull(newElement);
		requirePresent(oldElement);
		requireAbsent(newElement);
		if (hasChangeListeners()) {
			SetChangeEvent<E> evt = SetChangeEvent.ofReplace(this, revision(), newRevision, IList.of(oldElement),
					IList.of(newElement));
			fireWillChange(evt);
			// In local mode the replacement is an extract followed by an inject. In objectbase
			// mode the manager's `replace` performs it in one call within the transaction.
			runChange(() -> {
				_extract(oldElement);
				_inject(newElement);
			},(m, t) -> m.replace(this, oldElement, newElement, t));
			fireChanged(evt);
		} else {
			runChange(() -> {
				_extract(oldElement);
				_inject(newElement);
			},(m, t) -> m.replace(this, oldElement, newElement, t));
			fireInvalidated(newRevision);
		}
	}

	private void replaceManyAt(@NotNull ObjectIterable<? extends E> oldElements,
			@NotNull ObjectIterable<? extends E> newElements, int newRevision) {
		// Both inputs are copied to lists so their sizes can be compared and their elements
		// checked before anything changes. Equal sizes are required; 2 old and 3 new elements fail
		// `checkArgument`.
		IList<E> oldElementsList = IList.ofAll(oldElements);
		IList<E> newElementsList = IList.ofAll(newElements);
		Checks.checkArgument(oldElementsList.size() == newElementsList.size());
		oldElementsList.forEach(this::requirePresent);
		newElementsList.forEach(this::requireAbsent);
		if (hasChangeListeners()) {
			SetChangeEvent<E> evt = SetChangeEvent.ofReplace(this, revision(), newRevision, oldElementsList,
					newElementsList);
			fireWillChange(evt);
			runChange(() -> {
				// The original iterables, not the copied lists, are handed to the change, so they
				// are traversed a second time here.
				removeAllElements(oldElements);
				addAllElements(newElements);
			},(m, t) -> m.replaceAll(this, oldElements, newElements, t));
			fireChanged(evt);
		} else {
			runChange(() -> {
				removeAllElements(oldElements);
				addAllElements(newElements);
			},(m, t) -> m.replaceAll(this, oldElements, newElements, t));
			fireInvalidated(newRevision);
		}
	}

	private void resetAt(@NotNull ObjectIterable<? extends E> newElements, int newRevision) {
		Objects.requireNonNull(newElements);
		// The new contents are copied before the clear runs. An input that reads from this set
		// would otherwise be emptied before it was consumed.
		IList<E> newElementsList = IList.ofAll(newElements);
		if (hasChangeListeners()) {
			// `IList.ofAll(this)` snapshots the current contents as the event's old elements
			// before they are cleared. A reset always fires, even when the new contents equal the
			// old.
			SetChangeEvent<E> evt = SetChangeEvent.ofReset(this, revision(), newRevision, IList.ofAll(this),
					newElementsList);
			fireWillChange(evt);
			runChange(() -> {
				_clear();
				addAllElements(newElementsList);
			},(m, t) -> {
				// In objectbase mode, clear and re-inject run in the same transaction, passed as
				// `t`.
				m.clear(this, t);
				m.injectAll(this, newElementsList, t);
			});
			fireChanged(evt);
		} else {
			runChange(() -> {
				_clear();
				addAllElements(newElementsList);
			},(m, t) -> {
				m.clear(this, t);
				m.injectAll(this, newElementsList, t);
			});
			fireInvalidated(newRevision);
		}
	}

	private void extractOneAt(@NotNull E oldElement, int newRevision) {
		Objects.requireNonNull(oldElement);
		// Extracting an absent element fails here. `absentReturningWasPresent` is the lenient form
		// that returns false instead.
		requirePresent(oldElement);
		if (hasChangeListeners()) {
			SetChangeEvent<E> evt = SetChangeEvent.ofExtract(this, revision(), newRevision, IList.of(oldElement));
			fireWillChange(evt);
			runChange(() -> _absent(oldElement),(m, t) -> m.absentReturningWasPresent(this, oldElement, t));
			fireChanged(evt);
		} else {
			runChange(() -> _absent(oldElement),(m, t) -> m.absentReturningWasPresent(this, oldElement, t));
			fireInvalidated(newRevision);
		}
	}

	private void extractManyAt(@NotNull ObjectIterable<? extends E> oldElements, int newRevision) {
		IListBuilder<E> oldElementsCollector = IListBuilder.of();
		WSet<E> toBeExtracted = WSet.of();
		for (E e : oldElements) {
			oldElementsCollector.inject(e);
			toBeExtracted.inject(e);
			requirePresent(e);
		}
		if (oldElementsCollector.isPresent()) {
			IList<E> elements = oldElementsCollector.build();
			if (hasChangeListeners()) {
				SetChangeEvent<E> evt = SetChangeEvent.ofExtract(this, revision(), newRevision, elements);
				fireWillChange(evt);
				runChange(() -> _absentAll(elements),(m, t) -> m.absentAll(this, elements, t));
				fireChanged(evt);
			} else {
				runChange(() -> _absentAll(elements),(m, t) -> m.absentAll(this, elements, t));
				fireInvalidated(newRevision);
			}
		}
	}

	private boolean presentOneAt(@NotNull E newElement, int newRevision) {
		Objects.requireNonNull(newElement);
		if (hasChangeListeners()) {
			// With listeners, membership is tested first so that a no-op fires no event. Because
			// absence is already known, `_inject` can be used locally in place of `_present`.
			if (contains(newElement)) {
				return false;
			}
			SetChangeEvent<E> evt = new SetChangeEventImpl<>(this, revision(), newRevision,
					SetChangeEvent.Type.INJECT, IList.of(), IList.of(newElement));
			fireWillChange(evt);
			runChange(() -> _inject(newElement),(m, t) -> m.presentReturningWasAbsent(this, newElement, t));
			fireChanged(evt);
			return true;
		} else {
			// Without listeners, no up-front `contains` check is made. The backing set or manager
			// reports whether anything changed, and only a real change fires an invalidation.
			boolean changed = runBooleanChange(() -> _present(newElement),(m, t) -> m.presentReturningWasAbsent(this, newElement, t));
			if (changed) {
				fireInvalidated(newRevision);
			}
			return changed;
		}
	}

	private void presentManyAt(@NotNull ObjectIterable<? extends E> newElements, int newRevision) {
		// With listeners, only elements not already contained go into the event. If every element
		// is already present, nothing fires at all.
		if (hasChangeListeners()) {
			IListBuilder<E> newElementsCollector = IListBuilder.of();
			for (E e : newElements) {
				if (!contains(e)) {
					newElementsCollector.inject(e);
				}
			}
			if (newElementsCollector.isPresent()) {
				SetChangeEvent<E> evt = SetChangeEvent.ofInject(this, revision(), newRevision,
						newElementsCollector.build());
				fireWillChange(evt);
				// The change is driven from `evt.newElements()`, so listeners see exactly the
				// elements that are applied.
				runChange(() -> _presentAll(evt.newElements()),(m, t) -> m.presentAll(this, evt.newElements(), t));
				fireChanged(evt);
			}
		} else {
			boolean changed = runBooleanChange(() -> _presentAll(newElements),(m, t) -> m.presentAll(this, newElements, t));
			if (changed) {
				fireInvalidated(newRevision);
			}
		}
	}

	private boolean absentOneAt(@NotNull E oldElement, int newRevision) {
		Objects.requireNonNull(oldElement);
		if (hasChangeListeners()) {
			// Mirrors `presentOneAt`. An absent element returns false before any event is built.
			if (!contains(oldElement)) {
				return false;
			}
			SetChangeEvent<E> evt = SetChangeEvent.ofExtract(this, revision(), newRevision, IList.of(oldElement));
			fireWillChange(evt);
			runChange(() -> _absent(oldElement),(m, t) -> m.absentReturningWasPresent(this, oldElement, t));
			fireChanged(evt);
			return true;
		} else {
			boolean changed = runBooleanChange(() -> _absent(oldElement),(m, t) -> m.absentReturningWasPresent(this, oldElement, t));
			if (changed) {
				fireInvalidated(newRevision);
			}
			return changed;
		}
	}

	private void clearAt(int newRevision) {
		// An empty set returns at once, so clearing it fires neither a change event nor an
		// invalidation.
		if (!isPresent()) {
			return;
		}
		if (hasChangeListeners()) {
			// The event carries a snapshot of every element about to be removed.
			SetChangeEvent<E> evt = SetChangeEvent.ofClear(this, revision(), newRevision, IList.ofAll(this));
			fireWillChange(evt);
			runChange(this::_clear,(m, t) -> m.clear(this, t));
			fireChanged(evt);
		} else {
			runChange(this::_clear,(m, t) -> m.clear(this, t));
			fireInvalidated(newRevision);
		}
	}

	/**
	 * Central switch between the two storage routes. The local `runnable` touches the backing set
	 * directly; the `consumer` receives the objectbase's SetChangeManager and the current `Txn`.
	 * Only one of the two ever runs.
	 */
	private void runChange(Runnable runnable, BiConsumer<SetChangeManager, Txn> consumer) {
		if (_isObjectbased()) {
			Txn txn = Txn.current();
			consumer.accept(txn.objectbase().setChangeManager(),txn);
		} else {
			runnable.run();
		}
	}

	/**
	 * Same routing as `runChange`, but passes back the route's report of whether the set changed.
	 * The lenient helpers use it to decide whether to invalidate.
	 */
	private boolean runBooleanChange(BooleanSupplier runnable, BiFunction<SetChangeManager, Txn, Boolean> consumer) {
		if (_isObjectbased()) {
			Txn txn = Txn.current();
			return consumer.apply(txn.objectbase().setChangeManager(),txn);
		} else {
			return runnable.getAsBoolean();
		}
	}

	@Override
	public final SetChangeManager o_changeManager(Objectbase objectbase) {
		// Returns the same manager that `runChange` and the query methods obtain through
		// `Txn.current()`.
		return objectbase.setChangeManager();
	}
}
