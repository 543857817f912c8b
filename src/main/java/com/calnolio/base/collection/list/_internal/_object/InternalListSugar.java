/*
 * Static helpers for object-backed lists: three lambdas that a ValueReader uses to build an
 * Object[] while reading a sequence, array growth arithmetic, and hashCode/equals for each list
 * type. The creator pre-sizes the array, the injector stores each element and grows the array when
 * it is full, and the trimmer cuts the result to the final size. Hashes follow the java.util.List
 * scheme: start at 1, then multiply by 31 and add each element's hash. Equality requires the same
 * kind of list, the same size and equal elements in order.
 */
package com.calnolio.base.collection.list._internal._object;

import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.list.RBooleanList;
import com.calnolio.base.collection.list.RByteList;
import com.calnolio.base.collection.list.RDoubleList;
import com.calnolio.base.collection.list.RIntList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.list.RLongList;
import com.calnolio.base.scotty.underthehood.ValueReader;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class InternalListSugar {

    // an element count of -1 means the size is not known in advance
    public static final ValueReader.Creator<Object[]> LIST_CREATOR = (elementCount) -> new Object[-1 == elementCount ? InternalListSugar.DEFAULT_CAPACITY : elementCount];
    /**
     * Growth happens only when index equals the current length, so elements must be injected at
     * consecutive indices; the array may be replaced, so callers must keep the returned array.
     * Example: a full array of length 10 gets index 10, newCapacity(10, 11) gives 15, and the copy
     * keeps the first 10 elements.
     */
    public static final ValueReader.SequenceInjector<Object[], Object> LIST_INJECTOR = (elements, index, element) -> {
        if (elements.length == index) {
            elements = Arrays.copyOf(elements, newCapacity(index, index + 1));
        }
        elements[index] = element;
        return elements;
    };
    /**
     * Returns the same array when it is already exactly full; otherwise it returns a copy holding
     * only the first size slots, dropping the spare capacity the injector added.
     */
    public static final ValueReader.Trimmer<Object[]> LIST_TRIMMER = (elements, size) -> {
        return (elements.length == size) ? elements : Arrays.copyOf(elements, size);
    };

    /**
     * Growth stops at this ceiling unless the required minimum is larger, in which case
     * hugeCapacity allows up to Integer.MAX_VALUE.
     */
    private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;
    private static final int DEFAULT_CAPACITY = 10;

    private InternalListSugar() {
    }

    /**
     * Grows by half again, so 10 becomes 15 and 15 becomes 22. If that is not more than
     * minCapacity, an empty array jumps to at least DEFAULT_CAPACITY (0 with min 1 gives 10), and
     * other small arrays take minCapacity exactly (1 with min 2 gives 2). A negative minCapacity
     * means the requested size overflowed int, so no array can be made.
     */
    public static int newCapacity(int oldCapacity, int minCapacity) {
        int newCapacity = (oldCapacity + (oldCapacity >> 1));
        if (newCapacity - minCapacity <= 0) {
            if (oldCapacity == 0) {
                return Math.max(DEFAULT_CAPACITY, minCapacity);
            }
            if (minCapacity < 0) {
                throw new OutOfMemoryError();
            }
            return minCapacity;
        }
        return newCapacity - MAX_ARRAY_SIZE <= 0
                ? newCapacity
                : hugeCapacity(minCapacity);
    }

    /**
     * Runs only when one and a half times the old capacity is above MAX_ARRAY_SIZE; it returns
     * that ceiling, or Integer.MAX_VALUE when minCapacity itself exceeds the ceiling.
     */
    private static int hugeCapacity(int minCapacity) {
        if (minCapacity < 0) {
            throw new OutOfMemoryError();
        }
        return (minCapacity > MAX_ARRAY_SIZE)
                ? Integer.MAX_VALUE
                : MAX_ARRAY_SIZE;
    }

    /**
     * 1231 and 1237 are the values Boolean.hashCode uses, so the result matches a java.util.List
     * of Booleans with the same elements; an empty list hashes to 1.
     */
    public static int hashCode(@NotNull RBooleanList list) {
        int hashCode = 1;
        for (int i = 0, size = list.size(); i < size; i++) {
            hashCode = 31 * hashCode + (list.get(i) ? 1231 : 1237);
        }
        return hashCode;
    }

    public static int hashCode(@NotNull RByteList list) {
        int hashCode = 1;
        for (int i = 0, size = list.size(); i < size; i++) {
            hashCode = 31 * hashCode + list.get(i);
        }
        return hashCode;
    }

    public static int hashCode(@NotNull RIntList list) {
        int hashCode = 1;
        for (int i = 0, size = list.size(); i < size; i++) {
            hashCode = 31 * hashCode + list.get(i);
        }
        return hashCode;
    }

    /**
     * Folding the high 32 bits into the low 32 bits gives the same per-element value as
     * Long.hashCode.
     */
    public static int hashCode(@NotNull RLongList list) {
        int hashCode = 1;
        for (int i = 0, size = list.size(); i < size; i++) {
            long value = list.get(i);
            hashCode = 31 * hashCode + (int) (value ^ (value >>> 32));
        }
        return hashCode;
    }

    /**
     * Hashing the raw bit pattern matches Double.hashCode and agrees with the bitwise comparison
     * in the double equals.
     */
    public static int hashCode(@NotNull RDoubleList list) {
        int hashCode = 1;
        for (int i = 0, size = list.size(); i < size; i++) {
            long value = Double.doubleToLongBits(list.get(i));
            hashCode = 31 * hashCode + (int) (value ^ (value >>> 32));
        }
        return hashCode;
    }

    public static int hashCode(@NotNull RList<?> list) {
        int hashCode = 1;
        for (Object element : list) {
            hashCode = 31 * hashCode + element.hashCode();
        }
        return hashCode;
    }

    /**
     * The primitive equals overloads all run the same way: a type check, a size check, then an
     * index-by-index comparison that stops at the first difference.
     */
    public static boolean equals(RBooleanList list, Object other) {
        if (!(other instanceof RBooleanList)) {
            return false;
        }
        final RBooleanList otherList = (RBooleanList) other;
        final int size = list.size();
        if (otherList.size() != size) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            if (list.get(i) != otherList.get(i)) {
                return false;
            }
        }
        return true;
    }

    public static boolean equals(RByteList list, Object other) {
        if (!(other instanceof RByteList)) {
            return false;
        }
        final RByteList otherList = (RByteList) other;
        final int size = list.size();
        if (otherList.size() != size) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            if (list.get(i) != otherList.get(i)) {
                return false;
            }
        }
        return true;
    }

    public static boolean equals(RIntList list, Object other) {
        if (!(other instanceof RIntList)) {
            return false;
        }
        final RIntList otherList = (RIntList) other;
        final int size = list.size();
        if (otherList.size() != size) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            if (list.get(i) != otherList.get(i)) {
                return false;
            }
        }
        return true;
    }

    public static boolean equals(RLongList list, Object other) {
        if (!(other instanceof RLongList)) {
            return false;
        }
        final RLongList otherList = (RLongList) other;
        final int size = list.size();
        if (otherList.size() != size) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            if (list.get(i) != otherList.get(i)) {
                return false;
            }
        }
        return true;
    }

    public static boolean equals(RDoubleList list, Object other) {
        if (!(other instanceof RDoubleList)) {
            return false;
        }
        final RDoubleList otherList = (RDoubleList) other;
        final int size = list.size();
        if (otherList.size() != size) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            // Comparing bit patterns rather than using == makes NaN equal to NaN and makes 0.0
            // differ from -0.0, which keeps this test consistent with the hash above.
            if (Double.doubleToLongBits(list.get(i)) != Double.doubleToLongBits(otherList.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts either an RList or a java.util.List, so an RList can equal a standard List with the
     * same elements in the same order. Even after the size check, each step tests hasNext, and the
     * final test requires the other iterator to be used up.
     */
    public static boolean equals(RList<?> list, Object other) {
        if (other instanceof RList) {
            final RList<?> otherList = (RList<?>) other;
            final int size = list.size();
            if (otherList.size() != size) {
                return false;
            }
            final ObjectIterator<?> otherElements = otherList.iterator();
            for (Object element : list) {
                if (!otherElements.hasNext() || !Objects.equals(element, otherElements.next())) {
                    return false;
                }
            }
            return !otherElements.hasNext();
        }
        if (other instanceof List) {
            final List<?> otherList = (List<?>) other;
            final int size = list.size();
            if (otherList.size() != size) {
                return false;
            }
            final Iterator<?> otherElements = otherList.iterator();
            for (Object element : list) {
                if (!otherElements.hasNext() || !Objects.equals(element, otherElements.next())) {
                    return false;
                }
            }
            return !otherElements.hasNext();
        }
        return false;
    }
}
