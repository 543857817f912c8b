/*
 * Presents a source RList with each element mapped through toTarget. get maps on the way out,
 * indexOf maps back through toSource, and size and revision are read straight from the source. A
 * change listener is never registered on the source as is: it is wrapped in a Forward, which
 * translates each source event with targetEvent. The wrapper is also kept in a list so that the
 * off methods can find it from the original listener and remove it from the source. Invalidation
 * listeners go to the source unwrapped.
 */
package com.calnolio.base.collection.list._internal._object;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.Update;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.ListChangeEvent;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view of a source list with each element mapped to the target type. Listeners get the source list's events mapped
 * to the target type, with this view as their source.
 */
public class MappingRList<@NotNull SOURCE, @NotNull TARGET> implements RList<TARGET> {

    private final @NotNull RList<SOURCE> list;
    private final @NotNull Function<SOURCE, TARGET> toTarget;
    private final @NotNull Function<TARGET, SOURCE> toSource;
    private final @NotNull Function<Update<SOURCE>, Update<TARGET>> updateToTarget;
    /**
     * May be null; only toSourceUpdate reads it.
     */
    private final @Nullable Function<Update<TARGET>, Update<SOURCE>> updateToSource;
    /**
     * Wrappers registered on the source, in registration order. Registering the same listener
     * twice adds two wrappers, and each off call removes only the first match.
     */
    private final List<Forward> willChangeListeners = new ArrayList<>();
    private final List<Forward> changedListeners = new ArrayList<>();


    public MappingRList(
        final @NotNull RList<SOURCE> list,
        final @NotNull Function<SOURCE, TARGET> toTarget,
        final @NotNull Function<TARGET, SOURCE> toSource,
        final @NotNull Function<Update<SOURCE>, Update<TARGET>> updateToTarget,
        final @Nullable Function<Update<TARGET>, Update<SOURCE>> updateToSource
    ) {
        this.list = list;
        this.toTarget = toTarget;
        this.toSource = toSource;
        this.updateToTarget = updateToTarget;
        this.updateToSource = updateToSource;
    }


    protected final @NotNull TARGET target(final @NotNull SOURCE element) {
        return toTarget.apply(element);
    }


    protected final @NotNull SOURCE source(final @NotNull TARGET element) {
        return toSource.apply(element);
    }


    /**
     * Only for views made with an update mapping to the source list.
     */
    protected final @NotNull Update<SOURCE> toSourceUpdate(final @NotNull Update<TARGET> update) {
        return updateToSource.apply(update);
    }


    @Override
    public int size() {
        return list.size();
    }


    @Override
    public @NotNull TARGET get(final int index) {
        return target(list.get(index));
    }


    @Override
    public int indexOf(final @NotNull TARGET element) {
        // Finds the source index of source(element), so the result agrees with get only where
        // toSource undoes toTarget.
        return list.indexOf(source(element));
    }


    @Override
    public int revision() {
        // Returns the source's revision, so revisions here match those in forwarded events.
        return list.revision();
    }


    @Override
    public @NotNull RList<TARGET> onListWillChange(final @NotNull Consumer<ListChangeEvent<TARGET>> listener) {
        // Registers the wrapper, not the listener, on the source and returns this for chaining.
        list.onListWillChange(add(willChangeListeners, listener));
        return this;
    }


    @Override
    public @NotNull RList<TARGET> offListWillChange(final @NotNull Consumer<ListChangeEvent<TARGET>> listener) {
        // Matches by identity, so an equal but distinct listener object is not found, and a
        // NoSuchElementException is thrown.
        extractWillChangeListener(l -> l == listener);
        return this;
    }


    @Override
    public @NotNull RList<TARGET> onListChanged(final @NotNull Consumer<ListChangeEvent<TARGET>> listener) {
        list.onListChanged(add(changedListeners, listener));
        return this;
    }


    @Override
    public @NotNull RList<TARGET> offListChanged(final @NotNull Consumer<ListChangeEvent<TARGET>> listener) {
        extractChangedListener(l -> l == listener);
        return this;
    }


    /**
     * Removes the first will-change listener the predicate accepts.
     *
     * @throws NoSuchElementException if it accepts none
     */
    protected final void extractWillChangeListener(final @NotNull Predicate<?> predicate) {
        // remove returns the wrapper, which is the object the source knows, so it is what must be
        // passed to offListWillChange.
        list.offListWillChange(remove(willChangeListeners, predicate));
    }


    /**
     * Removes the first changed listener the predicate accepts.
     *
     * @throws NoSuchElementException if it accepts none
     */
    protected final void extractChangedListener(final @NotNull Predicate<?> predicate) {
        list.offListChanged(remove(changedListeners, predicate));
    }


    @Override
    public @NotNull RList<TARGET> onInvalid(final @NotNull InvalidationListener listener) {
        // Invalidation listeners are not wrapped, because the source's invalidation needs no
        // translation.
        list.onInvalid(listener);
        return this;
    }


    @Override
    public @NotNull RList<TARGET> offInvalid(final @NotNull InvalidationListener listener) {
        list.offInvalid(listener);
        return this;
    }


    @Override
    public boolean equals(final Object other) {
        return InternalListSugar.equals(this, other);
    }


    @Override
    public int hashCode() {
        return InternalListSugar.hashCode(this);
    }


    @Override
    public String toString() {
        return toString("[", ", ", "]");
    }


    /**
     * Keeps the wrapper so that a later off call can find it from the listener.
     */
    private Forward add(final List<Forward> forwards, final Consumer<ListChangeEvent<TARGET>> listener) {
        final Forward forward = new Forward(listener);
        forwards.add(forward);
        return forward;
    }


    @SuppressWarnings("unchecked")
    private Forward remove(final List<Forward> forwards, final Predicate<?> predicate) {
        // The predicate is tested against the original listener held by each wrapper. The cast
        // lets a Predicate<?> accept it.
        for (Iterator<Forward> iterator = forwards.iterator(); iterator.hasNext(); ) {
            final Forward forward = iterator.next();
            if (((Predicate<Object>) predicate).test(forward.listener)) {
                iterator.remove();
                return forward;
            }
        }
        // Reached when no wrapper's listener matches; the source list is then left unchanged.
        throw new NoSuchElementException();
    }


    // Translates an event of the source list into the matching event of this view.
    private @NotNull ListChangeEvent<TARGET> targetEvent(final @NotNull ListChangeEvent<SOURCE> event) {
        // Revisions and all index data pass through unchanged, since mapping does not move
        // elements; only element payloads are mapped. Because each Forward calls this, two
        // listeners map every element of an event twice.
        final int oldRevision = event.oldRevision();
        final int newRevision = event.newRevision();
        switch (event.type()) {
            case INJECT:
                return ListChangeEvent.ofInject(this, oldRevision, newRevision, event.index(),
                    IList.ofAll(event.newElements().map(toTarget)));
            case REPLACE:
                // A replace carries exactly one old element and one new element.
                return ListChangeEvent.ofReplace(this, oldRevision, newRevision, event.index(),
                    target(event.oldElements().first()), target(event.newElements().first()));
            case EXTRACT:
                return ListChangeEvent.ofExtract(this, oldRevision, newRevision, event.oldIndices(),
                    IList.ofAll(event.oldElements().map(toTarget)));
            case CLEAR:
                return ListChangeEvent.ofClear(this, oldRevision, newRevision,
                    IList.ofAll(event.oldElements().map(toTarget)));
            case RESET:
                return ListChangeEvent.ofReset(this, oldRevision, newRevision,
                    IList.ofAll(event.oldElements().map(toTarget)), IList.ofAll(event.newElements().map(toTarget)));
            case ORDER:
                // Order, move and reverse carry only indices, so nothing needs mapping.
                return ListChangeEvent.ofOrder(this, oldRevision, newRevision, event.newIndices());
            case MOVE:
                return ListChangeEvent.ofMove(this, oldRevision, newRevision, event.oldIndex(), event.newIndex(),
                    event.length());
            case REVERSE:
                return ListChangeEvent.ofReverse(this, oldRevision, newRevision);
            case UPDATE_ELEMENT:
                // Only the update needs mapping, through updateToTarget; the index is kept.
                return ListChangeEvent.ofUpdateElement(this, oldRevision, newRevision, event.index(),
                    updateToTarget.apply(event.update()));
            default:
                throw new ShouldNeverHappenException();
        }
    }


    // A listener on the source list passing the mapped events to a listener of this view.
    private final class Forward implements Consumer<ListChangeEvent<SOURCE>> {

        /**
         * The original listener, which remove tests against the predicate.
         */
        private final @NotNull Consumer<ListChangeEvent<TARGET>> listener;

        private Forward(final @NotNull Consumer<ListChangeEvent<TARGET>> listener) {
            this.listener = listener;
        }

        @Override
        public void accept(final ListChangeEvent<SOURCE> event) {
            // Builds a fresh target event for this listener on every source event.
            listener.accept(targetEvent(event));
        }
    }
}
