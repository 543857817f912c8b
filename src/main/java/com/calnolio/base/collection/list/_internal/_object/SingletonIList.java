/*
 * List holding exactly one element, answering every query from that single field without a backing
 * array. Its size is fixed at 1, and first, last and firstOrNull all return the element. Iteration
 * goes through a dedicated single-element iterator, and writeElement serializes the list as a
 * one-item sequence.
 */
package com.calnolio.base.collection.list._internal._object;

import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate._internal._iterator._object.SingletonObjectIterator;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SingletonIList<E> extends AbstractRList<E> implements IList<E> {

    public static final @NotNull BeamInfo<SingletonIList> BEAM_INFO =
        BeamInfo.ofInternal(SingletonIList.class, IList.BEAM_INFO, 779, 4692);

    private final @NotNull E element;


    SingletonIList(final @NotNull E element) {

        this.element = element;
    }

    static void writeElement(
        final SingletonIList<?> l, final ValueWriter w, final GenericWriter[] gw
    ) throws IOException {

        w.writeSequence(1, l.iterator(), gw[0]);
    }


    @Override
    public @NotNull E get(final int index) {
        // Only index 0 is valid; any other index, including a negative one, throws with a message
        // that always reports size 1.
        if (index == 0) {
            return element;
        }

        throw new IndexOutOfBoundsException("invalid index " + index + " for list of size " + 1);
    }


    @Override
    public int indexOf(final @NotNull E element) {

        // Null throws NullPointerException; otherwise the argument's equals decides, giving 0 on a
        // match and -1 on a mismatch.
        return Objects.equals(Objects.requireNonNull(element), this.element) ? 0 : -1;
    }


    @Override
    public int size() {

        return 1;
    }


    @Override
    public @NotNull E first() {

        return element;
    }


    @Override
    public @Nullable E firstOrNull() {

        // Returns the stored element, since this list is never empty.
        return element;
    }


    @Override
    public @NotNull E last() {

        return element;
    }


    @Override
    public @NotNull E[] toArray(final @NotNull Class<E> elementType) {

        // The array's runtime component type comes from elementType, so storing the element throws
        // ArrayStoreException if it is not an instance of that class.
        @SuppressWarnings("unchecked")
        final E[] arr = (E[]) Array.newInstance(elementType, 1);
        arr[0] = element;
        return arr;
    }


    @Override
    public @NotNull ObjectIterator<E> iterator() {

        return new SingletonObjectIterator<>(element);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
