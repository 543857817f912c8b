/*
 * Implements a list that refuses duplicates by checking every pending change in
 * handleListWillChange before InternalList applies it, and throws if the change would bring a
 * duplicate. Because subClassWantsChangeEvents returns true, that check runs for each change. The
 * public iterable constructor feeds only distinct elements to the superclass. _clone copies the
 * current elements and keeps the revision. asIListSet turns the current content into an IListSet:
 * a shared empty instance, a singleton, or an AsIListSet that forwards every read to an IList.
 */
package com.calnolio.base.collection.listset._internal;

import com.calnolio.base.collection.Update;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.ListChangeEvent;
import com.calnolio.base.collection.list._internal._object.AbstractRList;
import com.calnolio.base.collection.list._internal._object.InternalList;
import com.calnolio.base.collection.listset.IListSet;
import com.calnolio.base.collection.listset.WListSet;
import com.calnolio.base.collection.set.SetChangeEvent;
import com.calnolio.base.collection.set._internal.InternalSetSugar;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A list that rejects duplicates: injecting an element already present throws a
 * {@link com.calnolio.base.sugar.DuplicateElementException}. Building it from an iterable drops the duplicates.
 */
public final class WListSetImpl<@NotNull E> extends InternalList<WListSet<E>, E> implements WListSet<E> {

    /**
     * Registers this class under WListSet.BEAM_INFO; beamId() returns the id it holds.
     */
    public static final BeamInfo<WListSetImpl> BEAM_INFO =
        BeamInfo.ofInternal(WListSetImpl.class, WListSet.BEAM_INFO, 779, 4717);

    public WListSetImpl() {
    }

    public WListSetImpl(int initialCapacity) {
        super(initialCapacity);
    }

    public WListSetImpl(@NotNull E element) {
        super(element);
    }

    public WListSetImpl(@NotNull ObjectIterable<? extends E> elements) {
        // Duplicates are dropped here through distinct(), so building from an iterable never
        // throws; only later changes are checked.
        super(elements.distinct());
    }

    /**
     * Takes the iterator's elements as they are, with no distinct step. _clone uses it because its
     * source already holds no duplicates.
     */
    private WListSetImpl(@NotNull ObjectIterator<E> elements) {
        super(elements);
    }

    public WListSetImpl(BeamableObjectReader reader, GenericReader[] generics) throws IOException {
        super(reader, generics);
    }

    @NoSuperJava
    static <E> void writeContents(WListSetImpl<E> set, ValueWriter w, GenericWriter[] generics) throws IOException {
        // Written exactly like any InternalList, so reading goes through the reader constructor
        // above.
        InternalList.$write(set, w, generics);
    }

    /**
     * Only for a list set that is not changed anymore: the result may share its elements.
     */
    public IListSet<E> asIListSet() {
        // Example: with 0 elements it returns EmptyIListSet.get(); with 1 element a
        // SingletonIListSet of first(); with 3 elements an AsIListSet around asIList(). Because of
        // the sharing noted above, later changes to this list set could show through the result.
        final int size = size();
        if (size == 0) {
            return EmptyIListSet.get();
        }
        return size == 1 ? new SingletonIListSet<>(first()) : new AsIListSet<>(asIList());
    }

    @Override
    protected boolean subClassWantsChangeEvents() {
        // Returning true makes the superclass deliver change events to handleListWillChange;
        // without it the duplicate check would not run.
        return true;
    }

    // rejects the change before it is made if it would bring a duplicate
    @Override
    protected void handleListWillChange(ListChangeEvent<E> event) {
        // The check runs before the change is made, so a rejected change leaves the list
        // untouched.
        switch (event.type()) {
            case INJECT:
            case RESET:
                final boolean reset = event.type() == ListChangeEvent.Type.RESET;
                final Set<E> seen = new HashSet<>();
                for (E element : event.newElements()) {
                    // seen catches duplicates inside the new elements themselves. For INJECT, the
                    // new elements are also checked against the current content; RESET skips that
                    // check because it replaces the content. Example: on [a, b], injecting [c, c]
                    // fails at the second c, injecting [b] fails on contains(b), and resetting to
                    // [b, a] passes.
                    if (!seen.add(element) || !reset && contains(element)) {
                        throw InternalSetSugar.newDuplicateElementException(element);
                    }
                }
                break;
            case REPLACE:
                // A replacement may put back an element equal to the one at its own index.
                // Example: on [a, b], replacing index 0 with a finds indexOf(a) = 0 and passes,
                // while replacing index 0 with b finds index 1 and throws.
                final E element = event.newElements().first();
                final int index = indexOf(element);
                if (index != -1 && index != event.index()) {
                    throw InternalSetSugar.newDuplicateElementException(element);
                }
                break;
            // All other change types pass without a check.
            default:
                break;
        }
    }

    @Override
    public WListSetImpl<E> _clone(boolean keepContent) {
        if (keepContent) {
            // Copies the elements through the private iterator constructor and carries the
            // revision over. Without keepContent the result is empty and keeps the default
            // revision.
            final WListSetImpl<E> copy = new WListSetImpl<>(_iterator());
            copy._setRevision(_revision());
            return copy;
        }
        return new WListSetImpl<>();
    }

    @Override
    public <SOURCE> WListSet<E> apply(@NotNull ListChangeEvent<SOURCE> event, @NotNull Function<SOURCE, E> mapper,
            @Nullable Function<Update<SOURCE>, Update<E>> updateMapper) {
        // Returns this so that calls can be chained.
        doApply(event, mapper, updateMapper);
        return this;
    }

    @Override
    public WListSet<E> fireUpdatedAt(int index, @NotNull Update<E> update) {
        doFireUpdatedAt(index, update);
        return this;
    }

    @Override
    public WListSet<E> offSetWillChange(@NotNull Consumer<SetChangeEvent<E>> listener) {
        // A set listener is stored wrapped as a list listener, so removing it means matching on a
        // predicate built from the original listener rather than by identity.
        extractWillChangeListenerByPredicate(ListChangeEventToSetChangeEventMapper.predicate(listener));
        return this;
    }

    @Override
    public WListSet<E> offSetChanged(@NotNull Consumer<SetChangeEvent<E>> listener) {
        extractChangedListenerByPredicate(ListChangeEventToSetChangeEventMapper.predicate(listener));
        return this;
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    /** The {@code IListSet} made by {@link #asIListSet()} for two or more elements. */
    public static final class AsIListSet<@NotNull E> extends AbstractRList<E> implements IListSet<E> {

        public static final BeamInfo<AsIListSet> BEAM_INFO =
            BeamInfo.ofInternal(AsIListSet.class, IListSet.BEAM_INFO, 779, 4720);

        /**
         * The IList whose elements this view shares; every read is forwarded to it.
         */
        private final @NotNull IList<E> list;

        /**
         * Private, so only asIListSet creates instances, always with two or more elements.
         */
        private AsIListSet(@NotNull IList<E> list) {
            this.list = list;
        }

        @NoSuperJava
        static <E> void writeContents(AsIListSet<E> set, ValueWriter w, GenericWriter[] generics) throws IOException {
            // Writes the element count and then each element, using the first generic writer for
            // the element type.
            w.writeSequence(set.size(), set.iterator(), generics[0]);
        }

        @Override
        public int size() {
            return list.size();
        }

        @Override
        public @NotNull E get(int index) {
            return list.get(index);
        }

        @Override
        public int indexOf(@NotNull E element) {
            return list.indexOf(element);
        }

        @Override
        public @NotNull ObjectIterator<E> iterator() {
            return list.iterator();
        }

        @Override
        public @NotNull E @NotNull [] toArray(@NotNull Class<E> componentType) {
            return list.toArray(componentType);
        }

        @Override
        public BeamId beamId() {
            return BEAM_INFO.beamId();
        }
    }
}
