/*
 * Immutable set of exactly one element. contains tests equality with that element, size is always
 * 1, and iteration yields the element once. write serializes it as a sequence with a count of 1.
 */
package com.calnolio.base.collection.set._internal;

import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate._internal._iterator._object.SingletonObjectIterator;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class SingletonISet<E> extends AbstractRSet<E> implements ISet<E> {
    public static final BeamInfo<SingletonISet> BEAM_INFO = BeamInfo.ofInternal(
            SingletonISet.class, ISet.BEAM_INFO, 779, 4726);

    private final E element;

    /**
     * The element must be non-null, because contains calls element.equals on it.
     */
    public SingletonISet(E element) {
        this.element = element;
    }

    @NoSuperJava
    @SuppressWarnings("unused")
    static void write(SingletonISet<?> e, ValueWriter w, GenericWriter<?>[] g) throws IOException {
        //noinspection unchecked
        w.writeSequence(1, e.iterator(), (GenericWriter) g[0]);
    }

    @Override
    public boolean contains(@NotNull E e) {
        // The argument is rejected when null even though element.equals(null) would simply return
        // false, which keeps null handling the same as in the other sets.
        return element.equals(Objects.requireNonNull(e));
    }

    @Override
    public int size() {
        return 1;
    }

    @Override @NotNull
    public ObjectIterator<E> iterator() {
        return new SingletonObjectIterator<>(element);
    }

    @Override public BeamId beamId() {return BEAM_INFO.beamId();}
}
