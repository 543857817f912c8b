package com.calnolio.base.collection.list._internal._int;

import com.calnolio.base.collection.iterate.IntIterable;
import com.calnolio.base.collection.list.RIntList;

import java.util.function.IntConsumer;

import org.jetbrains.annotations.NotNull;

/**
 * Methods to manipulate a {@link WIntList}.
 */
public interface WIntListMethods<THIS extends RIntListMethods> extends RIntListMethods {

    /**
     * @see WIntList#inject(int)
     */
    @NotNull THIS inject(int value);

    /**
     * @see WIntList#inject(int...)
     */
    default @NotNull THIS inject(int... values) {
        return inject(values, 0, values.length);
    }

    /**
     * @see WIntList#inject(int[], int, int)
     */
    @NotNull THIS inject(int[] values, int offset, int length);

    /**
     * @see WIntList#inject(IntIterable)
     */
    default @NotNull THIS inject(IntIterable iterable) {
        if (iterable instanceof RIntList) {
            RIntList rintList = (RIntList) iterable;
            return inject(rintList, 0, rintList.size());
        }
        iterable.forEach((IntConsumer) this::inject);
        return (THIS) this;
    }

    /**
     * @see WIntList#inject(RIntList, int, int)
     */
    default @NotNull THIS inject(RIntList values, int offset, int length) {
        return inject(IntListTrojan.array(values), offset, length);
    }

    /**
     * @see WIntList#replaceAt(int, int)
     */
    @NotNull THIS replaceAt(int index, int value);

    /**
     * @see WIntList#replaceAt(int, int...)
     */
    default @NotNull THIS replaceAt(int index, int... values) {
        return replaceAt(index, values, 0, values.length);
    }

    /**
     * @see WIntList#replaceAt(int, int[], int, int)
     */
    @NotNull THIS replaceAt(int index, int[] values, int offset, int length);

    /**
     * @see WIntList#replaceAt(int, RIntList)
     */
    default @NotNull THIS replaceAt(int index, RIntList values) {
        return replaceAt(index, values, 0, values.size());
    }

    /**
     * @see WIntList#replaceAt(int, RIntList, int, int)
     */
    default @NotNull THIS replaceAt(int index, RIntList values, int offset, int length) {
        return replaceAt(index, IntListTrojan.array(values), offset, length);
    }

    /**
     * @see WIntList#sort()
     */
    THIS sort();

    /**
     * @see WIntList#clear()
     */
    THIS clear();

    /**
     * @see WIntList#trim()
     */
    THIS trim();
}
