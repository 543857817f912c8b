/*
 * Collection revision and listener plumbing that works in two modes, chosen on each call by
 * _isObjectbased(). When it is false, revision and listeners live in the implementation and go
 * through _revision, _setRevision, _listeners and _setListeners. When it is true, each default
 * fetches Txn.current() and asks o_changeManager for the change manager of that Txn's objectbase,
 * passing itself and the Txn. Listener edits are followed by a listeners-changed notification, and
 * fireChanged and fireInvalidated store the new revision before notifying.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection._internal.ListenerManager;
import com.calnolio.base.collection.solo.RBoolean;
import com.calnolio.base.numeric.Numerics;
import com.calnolio.base.sugar.function.ByteSupplier;
import com.calnolio.base.sugar.function.ToByteBiFunction;

import java.util.ConcurrentModificationException;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToDoubleBiFunction;
import java.util.function.ToIntBiFunction;
import java.util.function.ToLongBiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CM is the type that o_changeManager returns and that the o_run and o_get* callbacks receive;
 * each typed subinterface fixes it, for example ObjectbasedIntList uses IntListChangeManager.
 */
public interface ObjectbasedCollection<CM extends ChangeManager> extends Objectbased, RCollection {
    /**
     * In this interface it is read only on the non-objectbased path of revision() and by
     * _checkForConcurrentModification.
     */
    int _revision();

    @Override
    default int revision() {
        // Takes the larger of the mode's revision and -1, so a stored -7 reads as -1 while 3 stays
        // 3.
        return Numerics.maxOf(_isObjectbased() ? o_revision() : _revision(), -1);
    }

    @Override
    default boolean hasChangeListeners() {
        // These listener queries read the array of the current mode, so inside an objectbase they
        // see the listeners registered under the current Txn.
        return ListenerManager.hasChangeListeners(currentListeners());
    }

    @Override
    default boolean hasInvalidationListeners() {
        return ListenerManager.hasInvalidationListeners(currentListeners());
    }

    @Override
    default boolean hasListeners() {
        return ListenerManager.hasListeners(currentListeners());
    }

    default boolean _hasListeners() {
        return ListenerManager._hasListeners(currentListeners());
    }

    @Override
    default RBoolean hasListenersAsSolo() {
        // Adapter that makes the returned RBoolean observable: onInvalid hooks the adapter into
        // the collection's listeners-changed list, so a listeners-changed notification reaches the
        // held listener through handleInvalidated.
        final class ListenersInvalidationListener implements RCollection, InvalidationListener {
            /**
             * Holds at most one listener; the asserts require onInvalid and offInvalid to
             * alternate, starting with onInvalid.
             */
            @Nullable
            private InvalidationListener invalidationListener;

            @NotNull
            @Override
            public RCollection onInvalid(@NotNull InvalidationListener listener) {
                assert invalidationListener == null;
                invalidationListener = listener;
                // Registers the adapter rather than the caller's listener, so offInvalid can
                // remove it by the same reference.
                ObjectbasedCollection.this.injectListenersChangedListener(this);
                return this;
            }

            @NotNull
            @Override
            public RCollection offInvalid(@NotNull InvalidationListener listener) {
                assert invalidationListener != null;
                invalidationListener = null;
                ObjectbasedCollection.this.extractListenersChangedListener(this);
                return this;
            }

            @Override
            public void handleInvalidated() {
                assert invalidationListener != null;
                invalidationListener.handleInvalidated();
            }
        }

        // hasListeners is passed as a method reference, so it is evaluated by the RBoolean rather
        // than once here.
        return RBoolean.of(
                this::hasListeners,
                new ListenersInvalidationListener()
        );
    }

    // Uses the change manager of the current transaction when objectbased, the plain variant otherwise.
    default void o_run(Runnable ifNonObjectbased, BiConsumer<CM, Txn> ifObjectbased) {
        // The objectbased branch needs a current Txn: the change manager comes from
        // Txn.current().objectbase() and the same Txn goes to the callback.
        if (_isObjectbased()) {
            final var txn = Txn.current();
            ifObjectbased.accept(o_changeManager(txn.objectbase()), txn);
        } else {
            ifNonObjectbased.run();
        }
    }

    /**
     * The primitive variants branch the same way and return without boxing, for example o_getAsInt
     * returns the int from ToIntBiFunction.applyAsInt.
     */
    default boolean o_getAsBoolean(BooleanSupplier ifNonObjectbased, BiPredicate<CM, Txn> ifObjectbased) {
        if (_isObjectbased()) {
            final var txn = Txn.current();
            return ifObjectbased.test(o_changeManager(txn.objectbase()), txn);
        } else {
            return ifNonObjectbased.getAsBoolean();
        }
    }

    default byte o_getAsByte(ByteSupplier ifNonObjectbased, ToByteBiFunction<CM, Txn> ifObjectbased) {
        if (_isObjectbased()) {
            final var txn = Txn.current();
            return ifObjectbased.applyAsByte(o_changeManager(txn.objectbase()), txn);
        } else {
            return ifNonObjectbased.getAsByte();
        }
    }

    default int o_getAsInt(IntSupplier ifNonObjectbased, ToIntBiFunction<CM, Txn> ifObjectbased) {
        if (_isObjectbased()) {
            final var txn = Txn.current();
            return ifObjectbased.applyAsInt(o_changeManager(txn.objectbase()), txn);
        } else {
            return ifNonObjectbased.getAsInt();
        }
    }

    default long o_getAsLong(LongSupplier ifNonObjectbased, ToLongBiFunction<CM, Txn> ifObjectbased) {
        if (_isObjectbased()) {
            final var txn = Txn.current();
            return ifObjectbased.applyAsLong(o_changeManager(txn.objectbase()), txn);
        } else {
            return ifNonObjectbased.getAsLong();
        }
    }

    default double o_getAsDouble(DoubleSupplier ifNonObjectbased, ToDoubleBiFunction<CM, Txn> ifObjectbased) {
        if (_isObjectbased()) {
            final var txn = Txn.current();
            return ifObjectbased.applyAsDouble(o_changeManager(txn.objectbase()), txn);
        } else {
            return ifNonObjectbased.getAsDouble();
        }
    }

    default <T> T o_get(Supplier<T> ifNonObjectbased, BiFunction<CM, Txn, T> ifObjectbased) {
        if (_isObjectbased()) {
            final var txn = Txn.current();
            return ifObjectbased.apply(o_changeManager(txn.objectbase()), txn);
        } else {
            return ifNonObjectbased.get();
        }
    }

    default int o_revision() {
        // Only valid in objectbased mode; revision() calls it on that branch only.
        assert _isObjectbased();
        final var txn = Txn.current();
        // The revision is looked up per collection and Txn in the change manager, not read from
        // _revision.
        return o_changeManager(txn.objectbase()).revision(this, txn);
    }

    /**
     * Every objectbased branch in this interface passes Txn.current().objectbase() here.
     */
    CM o_changeManager(Objectbase objectbase);

    int hashCode0();

    boolean equals0(@NotNull Object that);

    /**
     * Compares against _revision() whatever the mode, while checkForConcurrentModification uses
     * revision(). With expected 4 and actual 5 it throws ConcurrentModificationException with
     * message "expected 4 but was 5".
     */
    default void _checkForConcurrentModification(int expectedRevision) {
        final int actualRevision = _revision();
        if (actualRevision != expectedRevision) {
            throw new ConcurrentModificationException("expected " + expectedRevision + " but was " + actualRevision);
        }
    }

    /**
     * Goes through revision(), so in objectbased mode it checks the per-Txn revision, clamped at
     * -1.
     */
    default void checkForConcurrentModification(int expectedRevision) {
        final var actualRevision = revision();
        if (actualRevision != expectedRevision) {
            throw new ConcurrentModificationException("expected " + expectedRevision + " but was " + actualRevision);
        }
    }

    default void fireWillChange(@NotNull ChangeEvent<?, ?> event) {
        // Unlike fireChanged, this leaves the revision unchanged.
        assert currentListeners() != null;
        ListenerManager.fireWillChange(currentListeners(), this, event);
    }

    default void fireChanged(@NotNull ChangeEvent<?, ?> event) {
        fireChanged(event, true);
    }

    default void fireChanged(@NotNull ChangeEvent<?, ?> event, boolean keepListeners) {
        // Stores the event's new revision first, so it is already in place when
        // ListenerManager.fireChanged runs.
        o_setRevision(event.newRevision());
        ListenerManager.fireChanged(currentListeners(), event, keepListeners);
    }

    default void fireInvalidated(int nextRevision) {
        // Same order as fireChanged: nextRevision is stored before ListenerManager.fireInvalidated
        // runs.
        o_setRevision(nextRevision);
        ListenerManager.fireInvalidated(currentListeners());
    }

    /**
     * The inject and extract listener methods share this pattern: objectbased mode has the change
     * manager update the listeners for this collection and Txn, plain mode stores the array
     * ListenerManager returns via _setListeners, and then listeners-changed fires.
     */
    default void injectWillChangeListener(@NotNull Consumer<? extends ChangeEvent<?, ?>> listener) {
        if (_isObjectbased()) {
            final var txn = Txn.current();
            o_changeManager(txn.objectbase()).injectWillChangeListener(this, listener, txn);
        } else {
            _setListeners(ListenerManager.injectWillChangeListener(_listeners(), listener));
        }
        // Reads currentListeners() after the edit, so the notification uses the updated array.
        ListenerManager.fireListenersChanged(currentListeners());
    }

    default void extractWillChangeListener(@NotNull Consumer<? extends ChangeEvent<?, ?>> listener) {
        if (_isObjectbased()) {
            final var txn = Txn.current();
            o_changeManager(txn.objectbase()).extractWillChangeListener(this, listener, txn);
        } else {
            _setListeners(ListenerManager.extractWillChangeListener(_listeners(), listener));
        }
        ListenerManager.fireListenersChanged(currentListeners());
    }

    default void extractWillChangeListenerByPredicate(@NotNull Predicate<?> predicate) {
        if (_isObjectbased()) {
            final var txn = Txn.current();
            o_changeManager(txn.objectbase()).extractWillChangeListenerByPredicate(this, predicate, txn);
        } else {
            _setListeners(ListenerManager.extractWillChangeListenerByPredicate(_listeners(), predicate));
        }
        ListenerManager.fireListenersChanged(currentListeners());
    }

    default void injectChangedListener(@NotNull Consumer<? extends ChangeEvent<?, ?>> listener) {
        if (_isObjectbased()) {
            final var txn = Txn.current();
            o_changeManager(txn.objectbase()).injectChangedListener(this, listener, txn);
        } else {
            _setListeners(ListenerManager.injectChangedListener(_listeners(), listener));
        }
        ListenerManager.fireListenersChanged(currentListeners());
    }

    default void extractChangedListener(@NotNull Consumer<? extends ChangeEvent<?, ?>> listener) {
        if (_isObjectbased()) {
            final var txn = Txn.current();
            o_changeManager(txn.objectbase()).extractChangedListener(this, listener, txn);
        } else {
            _setListeners(ListenerManager.extractChangedListener(_listeners(), listener));
        }
        ListenerManager.fireListenersChanged(currentListeners());
    }

    default void extractChangedListenerByPredicate(@NotNull Predicate<?> predicate) {
        if (_isObjectbased()) {
            final var txn = Txn.current();
            o_changeManager(txn.objectbase()).extractChangedListenerByPredicate(this, predicate, txn);
        } else {
            _setListeners(ListenerManager.extractChangedListenerByPredicate(_listeners(), predicate));
        }
        ListenerManager.fireListenersChanged(currentListeners());
    }

    default void injectInvalidationListener(@NotNull InvalidationListener listener) {
        if (_isObjectbased()) {
            final var txn = Txn.current();
            o_changeManager(txn.objectbase()).injectInvalidationListener(this, listener, txn);
        } else {
            _setListeners(ListenerManager.injectInvalidationListener(_listeners(), listener));
        }
        ListenerManager.fireListenersChanged(currentListeners());
    }

    default void extractInvalidationListener(@NotNull InvalidationListener listener) {
        if (_isObjectbased()) {
            final var txn = Txn.current();
            o_changeManager(txn.objectbase()).extractInvalidationListener(this, listener, txn);
        } else {
            _setListeners(ListenerManager.extractInvalidationListener(_listeners(), listener));
        }
        ListenerManager.fireListenersChanged(currentListeners());
    }

    /**
     * Unlike the other inject and extract methods, the two listeners-changed methods fire nothing
     * afterwards; hasListenersAsSolo's adapter registers through them.
     */
    default void injectListenersChangedListener(@NotNull InvalidationListener listener) {
        if (_isObjectbased()) {
            final var txn = Txn.current();
            o_changeManager(txn.objectbase()).injectListenersChangedListener(this, listener, txn);
        } else {
            _setListeners(ListenerManager.injectListenersChangedListener(_listeners(), listener));
        }
    }

    default void extractListenersChangedListener(@NotNull InvalidationListener listener) {
        if (_isObjectbased()) {
            final var txn = Txn.current();
            o_changeManager(txn.objectbase()).extractListenersChangedListener(this, listener, txn);
        } else {
            _setListeners(ListenerManager.extractListenersChangedListener(_listeners(), listener));
        }
    }

    void _setRevision(int nextRevision);

    /**
     * The array may be null and is handed to ListenerManager as returned.
     */
    @NotNull Object @Nullable [] _listeners();

    void _setListeners(Object[] listeners);

    /**
     * fireChanged and fireInvalidated write revisions through here, so both modes store them the
     * same way.
     */
    default void o_setRevision(int nextRevision) {
        if (_isObjectbased()) {
            final var txn = Txn.current();
            o_changeManager(txn.objectbase()).setRevision(this, txn, nextRevision);
        } else {
            _setRevision(nextRevision);
        }
    }

    // Listeners from the current transaction's change manager when objectbased, the own ones otherwise.
    private Object[] currentListeners() {
        // Every listener query and fire method here reads through this, so all see the same
        // mode-dependent array.
        if (_isObjectbased()) {
            final var txn = Txn.current();
            return o_changeManager(txn.objectbase()).listeners(this, txn);
        } else {
            return _listeners();
        }
    }
}
