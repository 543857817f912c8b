/*
 * Implements an immutable IListSet that holds exactly one non-null element. Positional and query
 * methods answer directly from that field, while the iterator and toArray wrap it. writeTo
 * serializes it as a sequence of length 1 under BEAM_INFO.
 */
package com.calnolio.base.collection.listset._internal;

import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate._internal._iterator._object.SingletonObjectIterator;
import com.calnolio.base.collection.list._internal._object.AbstractRList;
import com.calnolio.base.collection.listset.IListSet;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SingletonIListSet<E> extends AbstractRList<E> implements IListSet<E> {

    static final BeamInfo<SingletonIListSet> BEAM_INFO =
        BeamInfo.ofInternal(SingletonIListSet.class, IListSet.BEAM_INFO, 779, 4719);

    @NotNull
    private final E element;

    public SingletonIListSet(@Nullable E element) {
        // Rejects null with a NullPointerException, so every other method can return element
        // without a null check.
        this.element = Objects.requireNonNull(element);
    }

    @NoSuperJava
    static void writeTo(SingletonIListSet<?> self, ValueWriter write, GenericWriter[] writers)
        throws IOException {
        write.writeSequence(1, self.iterator(), writers[0]);
    }

    @Override
    public @NotNull E get(int index)
    {
        // Only index 0 is valid; for example, get(1) throws with a message naming index 1 and size
        // 1.
        if (index != 0) {
            throw new IndexOutOfBoundsException("invalid index " + index + " for list of size 1");
        }
        return element;
    }

    @Override
    public int indexOf(@NotNull E elem)
    {
        // A null argument throws instead of returning -1; any element equal to the stored one
        // gives 0.
        return Objects.equals(Objects.requireNonNull(elem), element) ? 0 : -1;
    }

    @Override
    public int size()
    {
        return 1;
    }

    @Override
    public @NotNull E first()
    {
        return element;
    }

    @Override
    public E firstOrNull()
    {
        return element;
    }

    @Override
    public @NotNull E last()
    {
        return element;
    }

    @Override
    public @NotNull E @NotNull [] toArray(@NotNull Class<E> componentType)
    {
        // Array.newInstance creates an array whose runtime component type is componentType, so the
        // result has that type rather than Object[].
        @NotNull E @NotNull[] result = (E[]) Array.newInstance(componentType, 1);

        result[0] = this.element;

        return result;
    }

    @Override
    public @NotNull ObjectIterator<E> iterator()
    {
        return new SingletonObjectIterator<>(this.element);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
