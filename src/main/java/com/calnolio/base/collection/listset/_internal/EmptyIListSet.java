/*
 * Provides the single shared empty IListSet: a stateless instance reached through get(). Its
 * queries answer from fixed values (size 0, index -1, an empty iterator and spliterator), and
 * writeContents writes an empty sequence for serialization under BEAM_INFO.
 */
package com.calnolio.base.collection.listset._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate._internal._iterator._object.EmptyObjectIterator;
import com.calnolio.base.collection.list._internal._object.AbstractRList;
import com.calnolio.base.collection.listset.IListSet;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Spliterator;
import java.util.Spliterators;

import org.jetbrains.annotations.NotNull;

/** Implementation for empty {@code IListSet}s. */
public final class EmptyIListSet<E> extends AbstractRList<E> implements IListSet<E> {

    public static final BeamInfo<IListSet> BEAM_INFO_I_LIST_SET = BeamInfo.ofExported(IListSet.class, 779, 3);

    public static final BeamInfo<EmptyIListSet> BEAM_INFO =
        BeamInfo.ofInternal(EmptyIListSet.class, BEAM_INFO_I_LIST_SET, 779, 4718);

    /**
     * Holds no elements, so one instance serves every element type; get() only casts it.
     */
    private static final EmptyIListSet<?> INSTANCE = new EmptyIListSet<>();

    @SuppressWarnings("unchecked")
    public static <E> IListSet<E> get() {
        return (IListSet<E>)INSTANCE;
    }

    private EmptyIListSet() {
    }

    @NoSuperJava
    static void writeContents(EmptyIListSet<?> self, ValueWriter w, GenericWriter[] genWriters) throws IOException {
        // Writes a sequence of length 0 from an iterator that yields nothing, passing the first
        // entry of genWriters as the element writer.
        w.writeSequence(0, self.iterator(), genWriters[0]);
    }

    @Override
    @NotNull
    public ObjectIterator<E> iterator() {
        return EmptyObjectIterator.get();
    }

    @Override
    public boolean containsAll(@NotNull ObjectIterable<? extends E> elems) {
        // Every element of an empty argument is trivially contained, so the result is true only
        // when elems is empty; for example, a one-element iterable gives false.
        return elems.isEmpty();
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public @NotNull E get(int index) {
        // Any index, including 0, is out of range.
        throw new IndexOutOfBoundsException("list set is empty");
    }

    @Override
    public int indexOf(@NotNull E elem) {
        return -1;
    }

    @Override
    public @NotNull Spliterator<E> spliterator() {
        return Spliterators.emptySpliterator();
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
