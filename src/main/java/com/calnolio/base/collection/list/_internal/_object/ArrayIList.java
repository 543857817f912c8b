/*
 * List backed directly by an array: get indexes into it, indexOf scans it from the start, and
 * toArray copies it into a fresh array of the requested element type. writeElements serializes the
 * list as a sized sequence.
 */
package com.calnolio.base.collection.list._internal._object;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

final class ArrayIList<@NotNull E> extends AbstractRList<E> implements IList<E> {

    public static final @NotNull BeamInfo<ArrayIList> BEAM_INFO =
        BeamInfo.ofInternal(ArrayIList.class, IList.BEAM_INFO, 779, 4691);

    /**
     * Held by reference as passed to the constructor, so later writes to that array are visible
     * through this list.
     */
    final @NotNull E @NotNull [] elements;


    ArrayIList(final @NotNull E @NotNull [] elements) {

        this.elements = elements;
    }

    static void writeElements(
        final ArrayIList<?> l, final ValueWriter w, final GenericWriter[] gw
    ) throws IOException {

        // Writes the size first, then every element from the iterator, using the first generic
        // writer gw[0] for the element type.
        w.writeSequence(l.size(), l.iterator(), gw[0]);
    }


    @Override
    public @NotNull E get(final int index) {

        return elements[index];
    }


    @Override
    public int indexOf(final @NotNull E element) {

        // Null is rejected up front; equals is then called on each stored element with the
        // argument, and the lowest matching index wins.
        Objects.requireNonNull(element);

        for (int i = 0; i < elements.length; i++) {
            if (elements[i].equals(element)) {
                return i;
            }
        }

        return -1;
    }


    @Override
    public int size() {

        return elements.length;
    }


    @Override
    public @NotNull E[] toArray(final @NotNull Class<E> elementType) {

        @SuppressWarnings("unchecked")
        final E[] arr = (E[]) Array.newInstance(elementType, elements.length);
        System.arraycopy(elements, 0, arr, 0, elements.length);
        return arr;
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
