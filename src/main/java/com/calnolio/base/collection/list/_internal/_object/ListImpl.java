package com.calnolio.base.collection.list._internal._object;

import com.calnolio.base.collection._internal.InternalIterableCollection;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.set.WSet;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.scotty.underthehood.objectbase.ListChangeManager;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbaseTrojan;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbasedList;
import com.calnolio.base.sugar.Checks;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * List implementation base class.
 * <p>
 * The list is implemented as a growable array, similar to what {@link java.util.ArrayList ArrayList} does.
 */
@SuppressWarnings("unchecked")
public abstract class ListImpl<THIS extends RList<E>, E> extends InternalIterableCollection<E, ListChangeManager> implements ObjectbasedList<THIS, E> {

    public static final BeamInfo<ListImpl> BEAM_INFO = BeamInfo.ofAbstract(ListImpl.class, 779, 4778);

    /**
     * Shared empty array instance used for empty lists.
     */
    @NotNull
    private static final Object[] EMPTY_ELEMENTS = {};

    /**
     * The backing array holding the list's elements.
     */
    @NotNull
    private Object[] elements;

    /**
     * The number of elements in this list.
     * <p>
     * Note that the backing array may have more elements than indicated by this value.
     */
    private int count;

    /**
     * Create a new list, initially allocating a backing array with its capacity set explicitly.
     */
    ListImpl(int initialCapacity) {
        this.elements = allocate(initialCapacity);
    }

    private Object[] allocate(int capacity) {
        if (capacity > 0)
            return new Object[capacity];
        else if (capacity == 0)
            return EMPTY_ELEMENTS;
        else
            throw new IllegalArgumentException("Illegal capacity: " + capacity);
    }

    /**
     * Create a new, empty list.
     */
    ListImpl() {
        this.elements = (EMPTY_ELEMENTS == null)? new Object[0] // cannot normally happen
                : EMPTY_ELEMENTS;
    }

    ListImpl(BeamableObjectReader reader, GenericReader[] typeArgumentReaders) throws IOException {
        super(reader);

        this.elements = reader.position("value").readSequence(InternalListSugar.LIST_CREATOR, InternalListSugar.LIST_INJECTOR,
                InternalListSugar.LIST_TRIMMER, typeArgumentReaders[0]);
        this.count = this.elements.length;
    }

    static <E> void writeTo(ListImpl<?, E> list, ValueWriter writer, GenericWriter[] typeArgumentWriters) throws IOException {
        ListImpl.$write(list, writer);

        writer.writeSequence(list.size(), list.iterator(), typeArgumentWriters[0]);
    }

    @Override
    public final int _size() {
        return this.count;
    }

    @Override
    @NotNull
    public final E _get(int index) {
        Checks.checkIndex(index, this.count);

        return elementAt(index);
    }

    public final void checkIndices(IIntList indices) {
        assert indices.isPresent();

        final int length = indices.size();
        Checks.checkIndex(indices.get(0), size());
        Checks.checkIndex(indices.get(length - 1), size());

        int prevIndex = -1;
        for (int i = 0; i < length; i++) {
            final int index = indices.get(i);
            if (prevIndex == -1)
                prevIndex = index; // initialization
            else if (prevIndex >= index)
                throw new IllegalStateException("indices must be sorted in ascending order, was " + indices.toString());
            else
                prevIndex = index;
        }
    }

    public final void checkMove(int fromIndex, int toIndex, int length) {
        final int size = size();

        if (fromIndex < 0 || fromIndex > size - length)
            throw new IndexOutOfBoundsException("oldIndex (" + fromIndex + ") has to be between zero and size (" +
                    size + ") - length (" + length + ")");

        if (toIndex < 0 || toIndex > size - length)
            throw new IndexOutOfBoundsException("newIndex (" + toIndex + ") has to be between zero and size (" +
                    size + ") - length (" + length + ")");

        Checks.checkArgument(length >= 1, "length (%s) must be > 0", length);
    }

    public final IIntList prepareExtractAll(@NotNull ObjectIterable<? extends E> elements, boolean checkIfAbsent) {
        final WList<Integer> indices = WList.of();
        int r = revision();
        try {
            for (final Object element : elements) {
                final int index = indexOf((E) element);
                if (index != -1)
                    indices.inject(index);
                else if (checkIfAbsent)
                    throw new NoSuchElementException("element " + element + " is not present in list");
            }
        } finally {
            checkForConcurrentModification(r);
        }
        indices.sort(java.util.Comparator.naturalOrder());
        return IIntList.of(indices);
    }

    public final IIntList prepareAbsentIf(Predicate<? super E> predicate) {
        final WList<Integer> indices = WList.of();
        final int r = revision();
        try {
            for (int i = 0, s = size(); i < s; i++) {
                if (predicate.test(get(i)))
                    indices.inject(i);
            }
        } finally {
            checkForConcurrentModification(r);
        }
        indices.sort(java.util.Comparator.naturalOrder());
        return IIntList.of(indices);
    }

    public final boolean prepareOrder(IIntList indices) {
        final int size = size();
        if (indices.size() != size)
            throw new IndexOutOfBoundsException(String.format("wrong length %s, should be %s", indices.size(), size));

        final WSet<Integer> set = WSet.of();
        boolean foundUnsortedIndex = false;
        for (int i = 0; i < indices.size(); i++) {
            final int index = indices.get(i);
            Checks.checkIndex(index, size);
            set.inject(index);
            if (i != index)
                foundUnsortedIndex = true;
        }

        return foundUnsortedIndex;
    }

    public final IIntList prepareSort(Comparator<? super E> comparator) {
        final class IndexedElement {
            private final int index;

            private final E element;

            private IndexedElement(int index, E element) {
                this.index = index;
                this.element = element;
            }
        }

        final int size = size();
        final Object[] tagged = new Object[size];
        for (int i = 0; i < size; i++)
            tagged[i] = new IndexedElement(i, get(i));

        final int r = revision();
        try {
            Arrays.sort(tagged, Comparator.comparing(e -> ((IndexedElement)e).element, comparator));
        } finally {
            checkForConcurrentModification(r);
        }

        final int[] indices = new int[size];
        for (int i = 0; i < size; i++)
            indices[((IndexedElement)tagged[i]).index] = i;

        return IIntList.of(indices);
    }

    /**
     * Append a new element.
     * <p>
     * The caller guarantees that this operation is not being used outside a content change scope.
     */
    final void append(@NotNull E element) {
        final Object[] elements = this.elements;
        final int c = this.count++;
        final Object[] grown = (c != elements.length)? elements : grow();
        grown[c] = element;
    }

    @Override
    public final void _injectAt(int index, @NotNull E element) {
        Object[] elements, grown;
        final int c = this.count;
        if (c == (elements = this.elements).length) {
            grown = grow();
        } else
            grown = elements;

        System.arraycopy(grown, index, grown, index+1, c - index);
        grown[index] = element;
        this.count = c + 1;
    }

    @Override
    public final void _injectAllAt(int index, @NotNull ObjectIterable<? extends E> elements) {
        if (elements.isSized() && elements.isEmpty())
            return;

        // fastpaths for the same list implementations
        if (elements instanceof ListImpl) {
            final ListImpl<?, ? extends E> other = (ListImpl<?, ? extends E>) elements;
            insertArray(index, other.elements, other.count);
        } else if (elements instanceof ArrayIList) {
            final ArrayIList<? extends E> objectBaseList = (ArrayIList<? extends E>) elements;
            final Object[] trimmedElements = objectBaseList.elements;
            insertArray(index, trimmedElements, trimmedElements.length);
        } else {
            final Object[] trimmedElements = ((ObjectIterable<Object>) elements).toArray(Object.class);
            if (trimmedElements.length == 0)
                return;
            insertArray(index, trimmedElements, trimmedElements.length);
        }
    }

    @Override
    public final void _move(int fromIndex, int toIndex, int length) {
        final Object[] movedElements = new Object[length];
        System.arraycopy(this.elements, fromIndex, movedElements, 0, length);
        System.arraycopy(this.elements, fromIndex+length, this.elements, fromIndex, this.count - fromIndex - length);
        System.arraycopy(this.elements, toIndex, this.elements, toIndex+length, this.count-toIndex-length);
        System.arraycopy(movedElements, 0, this.elements, toIndex, length);
    }

    @Override
    public final void _reverse() {
        final Object[] elements = this.elements;
        for (int i = 0, len = this.count, s = len >> 1; i < s; i++) {
            Object t = elements[len - i - 1];
            elements[len - i - 1] = elements[i];
            elements[i] = t;
        }
    }

    @Override
    public final void _order(IIntList indices) {
        assert indices.size() == this.count;

        final int size = this.count;
        final Object[] elements = this.elements;
        final Object[] origElements = elements.clone();
        for (int i = 0; i < size; i++)
            elements[indices.get(i)] = origElements[i];
    }

    @Override
    public final int _indexOf(Object object) {
        final Object[] elements = this.elements;
        for (int i = 0, s = this.count; i < s; i++) {
            if (object.equals(elements[i]))
                return i;
        }
        return -1;
    }

    @Override
    public final void _replaceAt(int index, @NotNull E value) {
        this.elements[index] = value;
    }

    @Override
    public final void _extractAt(int index) {
        removeAt(this.elements, index);
    }

    @NotNull
    @Override
    public final E _extractAtReturningElement(int index) {
        final Object[] elements = this.elements;
        final Object removedElement = elements[index];
        removeAt(this.elements, index);
        return (E) removedElement;
    }

    @Override
    public final void _extractAllAt(@NotNull IIntList sortedIndices) {
        assert sortedIndices.size() > 1;

        // This implementation works in O(a+b) where a is the number of indices and b is the length of the list
        // It does not benefit from contiguous intervals in the indices list (a + 1, a + 2 etc) which could be
        // speeded up by System.arrayCopy.

        final Object[] elements = this.elements;
        final int len = this.count;

        final int listLength = this.count;
        final int indicesLength = sortedIndices.size();
        int first = sortedIndices.get(0);
        int j = 0;
        int to = first;
        for (int i = first; i < len; i++) {
            // copy element by element except if it's contained in indices
            if (j < indicesLength && i == sortedIndices.get(j))
                j++;
            else
                elements[to++] = elements[i];
        }
        assert j == indicesLength;

        // adjust the list length
        this.count -= listLength - to;

        // clear content from the back of the list
        for (int i = this.count; i < listLength; i++)
            elements[i] = null;

        assert onlyNullsFrom(elements, this.count);
    }

    @Override
    public final boolean _extractIf(@NotNull Predicate<? super E> predicate) {
        int count = this.count;
        Object[] elements = this.elements;

        int i;
        for (i = 0; i < count; i++)
            if (predicate.test(elementOf(elements, i))) {
                // hit, let's begin our dangerous adventure
                final int startDeleteIndex = i;
                final int deletedLength = count - startDeleteIndex;
                final long[] deleteBits = bitWords(deletedLength);
                deleteBits[0] = 1;
                for (i = startDeleteIndex + 1; i < count; i++)
                    if (predicate.test(elementOf(elements, i)))
                        setBit(deleteBits, i - startDeleteIndex);

                // now delete all bits
                int to = startDeleteIndex;
                for (i = startDeleteIndex; i < count; i++)
                    if (isBitClear(deleteBits, i - startDeleteIndex))
                        elements[to++] = elements[i];

                // kill the rest and adjust the list length
                int newlen = this.count -= (count - to);
                for (i = newlen; i < count; i++)
                    elements[i] = null;

                assert onlyNullsFrom(elements, this.count);
                return true;
            }

        return false;
    }

    @Override
    public final void _clear() {
        final int length = this.count;
        final Object[] elements = this.elements;
        for (int i = 0; i < length; i++)
            elements[i] = null;

        this.count = 0;

        assert onlyNullsFrom(elements, this.count);
    }

    @Override
    public final void _sort(Comparator<? super E> comparator) {
        Arrays.sort((E[]) this.elements, 0, count, comparator);
    }

    @Override
    public final E @NotNull [] _toArray(@NotNull Class<E> type) {
        return Arrays.copyOf(this.elements, this.count, (Class<? extends E[]>) Array.newInstance(type, 0).getClass());
    }

    @Override
    public final void _trim() {
        if (this.count >= elements.length)
            return;

        final Object[] trimmedElements = (this.count == 0)? EMPTY_ELEMENTS
                : Arrays.copyOf(this.elements, this.count);
        this.elements = trimmedElements;
    }

    @Override
    @NotNull
    public final ObjectIterator<E> _iterator() {
        return new _AbstractIterator(this.count) {
            @Override
            protected E provideNext(int index) {
                return elementAt(index);
            }
        };
    }

    @Override
    public final void o_initTransientContent() {
        ObjectbaseTrojan.initTransientListContentForObjectbase(this);
    }

    @Override
    public final Object _getFieldValue(int index) {
        throw new IllegalStateException("not meant to be called");
    }

    @Override
    public final void _setFieldValue(int index, Object value) {
        throw new IllegalStateException("not meant to be called");
    }

    @Override
    public final int _fieldCount() {
        return 0;
    }

    @Override
    public final boolean equals0(@NotNull Object other) {
        if (other instanceof RList<?> || other instanceof List<?>)
            return contentEquals((Iterable<?>) other);
        else
            return false;
    }

    /**
     * Hash code computed like {@link List#hashCode()}, for non-null elements.
     */
    @Override
    public final int hashCode0() {
        int hashCode = 1;
        for (E e : this)
            hashCode = 31 * hashCode + e.hashCode();
        return hashCode;
    }

    public final IList<E> asIList() {
        assert !this._isObjectbased();

        if (this.count == 0)
            return IList.of();
        else if (this.count == 1)
            return new SingletonIList<>(first());

        this._trim();
        return new ArrayIList<>((E[]) this.elements);
    }

    @Override
    protected final Spliterator<E> spliterator0() {
        return Spliterators.spliterator(iterator(), size(), Spliterator.ORDERED);
    }

    /**
     * Returns the element at the specified position in this list.
     *
     * @param index index of the element to return
     */
    @NotNull
    final E elementAt(int index) {
        return (E) this.elements[index];
    }

    /**
     * Returns the element at the specified position in the given <code>array</code>.
     *
     * @param array the array to get an element from
     * @param index index of the element to return
     * @throws IndexOutOfBoundsException if the index is out of range
     *         ({@code index < 0 || index >= array.length})
     */
    @NotNull
    private E elementOf(Object[] array, int index) {
        return (E) array[index];
    }

    /**
     * Ensures that the element array has enough capacity for one item.
     */
    private Object[] grow() {
        return grow(this.count + 1);
    }

    /**
     * Resizes the elements array to accommodate the given number of items.
     * The capacity may be greater than <code>minCapacity</code>, as chosen by
     * {@link InternalListSugar#newCapacity(int, int)}.
     */
    private Object[] grow(int minCapacity) {
        return this.elements = Arrays.copyOf(this.elements, InternalListSugar.newCapacity(count, minCapacity));
    }

    /**
     * Insert an ordered array to this list.
     * Note that the caller guarantees that this operation is not being used outside of content change scopes.
     * Also note that the array may not be completely filled with elements.
     */
    private void insertArray(int index, Object[] source, int s) {
        if (s > 0) {
            Object[] elements = this.elements;
            final int elementCount = this.count;
            if (s > elements.length - elementCount) // does it fit?
                elements = grow(elementCount + s);
            final int numberOfMovedElements = elementCount - index;
            if (numberOfMovedElements > 0)
                System.arraycopy(elements, index, elements, index + s, numberOfMovedElements);
            System.arraycopy(source, 0, elements, index, s);
            this.count = elementCount + s;
        }
    }

    /**
     * Removes an element at an index by shifting towards zero
     * @param array the elements array
     */
    private void removeAt(Object[] array, int index) {
        final int len = this.count - 1;
        if (len > index)
            System.arraycopy(array, index + 1, array, index, len - index);
        this.count = len;
        array[len] = null; // let GC do its work
    }

    /* one bit per slot */
    private static long[] bitWords(int s) {
        return new long[((s - 1) >> 6) + 1];
    }

    private static void setBit(long[] b, int i) {
        b[i >> 6] |= 1L << i;
    }

    private static boolean isBitClear(long[] b, int i) {
        return ((b[i >> 6] & (1L << i)) == 0);
    }

    /**
     * Check for content equality of two lists/or, in fact, other {@link Iterable}s.
     *
     * @param otherIterable The iterable to check for equality
     * @return {@code true} if its content and its size is the same
     */
    private boolean contentEquals(Iterable<?> otherIterable) {
        final int s = size();
        final Iterator<?> iterator = otherIterable.iterator();
        for (int i = 0; i < s; i++) {
            if (!iterator.hasNext() || !Objects.equals(get(i), iterator.next()))
                return false;
        }
        return !iterator.hasNext();
    }

    private static boolean onlyNullsFrom(Object[] elements, int count) {
        // check that all elements below count are set and all others are null - only required when using assertions
        for (int i = 0; i < count; i++)
            if (elements[i] == null)
                return false;
        for (int i = count, len = elements.length; i < len; i++)
            if (elements[i] != null)
                return false;
        return true;
    }
}
