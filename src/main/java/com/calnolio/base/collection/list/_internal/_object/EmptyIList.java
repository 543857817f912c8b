/*
 * One shared, stateless empty IList whose queries all answer as for zero elements; the single
 * instance is built lazily through a holder class and handed out by get().
 */
package com.calnolio.base.collection.list._internal._object;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate._internal._iterator._object.EmptyObjectIterator;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;

import org.jetbrains.annotations.NotNull;

public final class EmptyIList<E> extends AbstractRList<E> implements IList<E> {
    public static final BeamInfo<IList> BEAM_INFO_I_LIST = BeamInfo.ofExported(IList.class, 779, 1);
    /**
     * Internal beam info that refers to the exported IList info; beamId() reports this one.
     */
    public static final BeamInfo<EmptyIList> BEAM_INFO = BeamInfo.ofInternal(EmptyIList.class, BEAM_INFO_I_LIST, 779, 4693);

    private EmptyIList() {
    }

    /**
     * Writes a sequence of length 0 from the empty iterator with the first element writer, so
     * writers needs at least one entry.
     */
    static <E> void writeElements(EmptyIList<E> list, ValueWriter writer, GenericWriter[] writers) throws IOException {
        writer.writeSequence(0, list.iterator(), writers[0]);
    }

    @SuppressWarnings("unchecked")
    public static <E> IList<E> get() {
        return (IList<E>)InstanceHolder.instance;
    }

    @Override
    @NotNull
    public ObjectIterator<E> iterator() {
        return EmptyObjectIterator.get();
    }

    @Override
    public boolean containsAll(@NotNull ObjectIterable<? extends E> elements) {
        // An empty list contains only an empty collection, so the answer is true just when
        // elements is empty.
        return elements.isEmpty();
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    @NotNull
    public E get(int index) {
        throw new IndexOutOfBoundsException("list is empty");
    }

    @Override
    public int indexOf(@NotNull E element) {
        // Null is rejected first, so a null argument throws NullPointerException instead of giving
        // -1.
        Objects.requireNonNull(element);
        return -1;
    }

    @NotNull
    @Override
    public Spliterator<E> spliterator() {
        return Spliterators.emptySpliterator();
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    /**
     * Holder idiom: the JVM initializes this class, and so the instance, once on first access from
     * get().
     */
    private static final class InstanceHolder {
        private static final IList<?> instance = new EmptyIList<>();

        private InstanceHolder() {
        }
    }
}
