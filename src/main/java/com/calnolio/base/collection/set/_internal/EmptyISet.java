/*
 * Holds the one shared empty immutable set, which get returns cast to any element type. Every
 * query answers as empty: size 0, an empty iterator and spliterator, and false from contains.
 * write serializes it as a zero-length sequence, and readSet maps any empty sequence back to this
 * instance.
 */
package com.calnolio.base.collection.set._internal;

import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate._internal._iterator._object.EmptyObjectIterator;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;

import org.jetbrains.annotations.NotNull;

public final class EmptyISet<E> extends AbstractRSet<E> implements ISet<E> {
    /**
     * This is the exported ISet id 779/5 that _ScottysAgent loads. EmptyISet's own internal id
     * 4725 is declared against it below.
     */
    public static final BeamInfo<ISet> BEAM_INFO_I_SET = BeamInfo.ofExported(ISet.class, 779, 5);
    public static final BeamInfo<EmptyISet> BEAM_INFO = BeamInfo.ofInternal(
            EmptyISet.class, BEAM_INFO_I_SET, 779, 4725);

    /**
     * Only one instance exists, and the unchecked cast in get is sound because it holds no element
     * of any type.
     */
    private static final EmptyISet<?> EMPTY = new EmptyISet<>();

    private EmptyISet() {}

    @SuppressWarnings("unused")
    static void write(EmptyISet<?> e, ValueWriter w, GenericWriter<?>[] g) throws IOException {
        //noinspection unchecked
        w.writeSequence(0, e.iterator(), (GenericWriter) g[0]);
    }

    @SuppressWarnings("unchecked")
    public static <E> ISet<E> get() {
        return (ISet<E>) EMPTY;
    }

    @NotNull @Override public ObjectIterator<E> iterator() {
        return EmptyObjectIterator.get();
    }
    @Override public int size() {return 0;}
    /**
     * Null is rejected even here, so null arguments behave the same as for non-empty sets.
     */
    @Override public boolean contains(@NotNull E o) {
        // Throws if null is passed:
        Objects.requireNonNull(o);
        return false;
    }

    @NotNull @Override public Spliterator<E> spliterator() {
        return Spliterators.emptySpliterator();
    }

    /**
     * Reports the internal id 4725, not the exported ISet id.
     */
    @Override public BeamId beamId() {return BEAM_INFO.beamId();}
}
