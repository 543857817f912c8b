package com.calnolio.base.collection.list._internal._byte;

import com.calnolio.base.collection.iterate.ByteIterable;
import com.calnolio.base.collection.list.RByteList;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public interface WByteListMethods<THIS extends RByteListMethods> extends RByteListMethods {

    /**
     * Appends the specified value to the end of this list (optional operation).
     *
     * @param value value to be appended to this list
     * @return this list (for chaining)
     * @throws UnsupportedOperationException if the {@code inject} operation is not supported by this list
     */
    @NotNull THIS inject(byte value);

    /**
     * Appends the content of the specified array to the end of this list (optional operation).
     *
     * @param array array with elements to be appended to this list
     * @return this list (for chaining)
     * @throws NullPointerException          if the specified array is null
     * @throws UnsupportedOperationException if the {@code inject} operation is not supported by this list
     */
    default @NotNull THIS inject(byte... array) {
        return inject(array, 0, array.length);
    }

    /**
     * Appends the specified range <code>[offset,{@code length})</code>
     * from the given {@code array} to this list (optional operation).
     *
     * @param array  array with elements to be appended to this list
     * @param offset start of the range of elements to add
     * @param length length of the range of elements to add
     * @return this list (for chaining)
     * @throws NullPointerException          if the specified array is null
     * @throws IndexOutOfBoundsException     for illegal values of offset, length, or for invalid called ranges
     * @throws UnsupportedOperationException if the {@code inject} operation is not supported by this list
     */
    @NotNull THIS inject(byte[] array, int offset, int length);

    /**
     * Appends all of the elements in the iterable to the end of this list.
     *
     * @param iterable iterable containing elements to be added to this list
     * @return this list (for chaining)
     * @throws NullPointerException          if the specified collection is null
     * @throws UnsupportedOperationException if the {@code inject} operation is not supported by this list
     */
    @SuppressWarnings("ClassReferencesSubclass")
    default @NotNull THIS inject(@NotNull ByteIterable iterable) {
        if (iterable instanceof RByteList) {
            RByteList list = (RByteList) iterable;
            inject(list, 0, list.size());
        } else {
            iterable.forEach(this::inject);
        }
        return (THIS) this;
    }

    /**
     * Appends the specified range <code>[offset,{@code length})</code>
     * from the given {@code list} to this list (optional operation).
     *
     * @param list   list with elements to be appended to this list
     * @param offset start of the range of elements to add
     * @param length length of the range of elements to add
     * @return this list (for chaining)
     * @throws NullPointerException          if the specified list is null
     * @throws IndexOutOfBoundsException     for illegal values of offset, length, or for invalid called ranges
     * @throws UnsupportedOperationException if the {@code inject} operation is not supported by this list
     */
    default @NotNull THIS inject(RByteList list, int offset, int length) {
        return inject(ByteListTrojan.array(list), offset, length);
    }

    /**
     * Replaces the element at the specified position only in this list (optional operation).
     *
     * @param index   index of the element to replace
     * @param element element to be stored at the specified position
     * @return this list (for chaining)
     * @throws UnsupportedOperationException if the {@code replaceAt} operation is not supported by this list
     * @throws IndexOutOfBoundsException     for invalid index
     */
    @NotNull THIS replaceAt(int index, byte element);

    /**
     * Replaces the content of specified range starting at the given {@code index},
     * in this list with the content of the given {@code array} (optional operation).
     *
     * @param index  start index at which the content of this list should be replaced
     * @param array  array with elements used for the replacement of this list
     * @return this list (for chaining)
     * @throws UnsupportedOperationException if the {@code replace} operation is not supported by this list
     * @throws NullPointerException          if the specified array is null
     * @throws IndexOutOfBoundsException     for illegal values of offset, length, index, or for invalid called ranges
     */
    default @NotNull THIS replaceAt(int index, byte... array) {
        return replaceAt(index, array, 0, array.length);
    }

    /**
     * Replaces the content of specified range starting at the given {@code index},
     * in this list with the content of the given {@code array} (optional operation).
     *
     * @param index  start index at which the content of the list should be replaced
     * @param array  array with elements used for the replacement of this list
     * @param offset start of the range of elements to take from the array
     * @param length length of the range of elements to take from the array
     * @return this list (for chaining)
     * @throws UnsupportedOperationException if the {@code replace} operation is not supported by this list
     * @throws NullPointerException          if the specified array is null
     * @throws IndexOutOfBoundsException     for illegal values of offset, length, index, or for invalid called ranges
     */
    @NotNull THIS replaceAt(int index, byte[] array, int offset, int length);

    /**
     * Replaces the content of specified range starting at the given {@code index},
     * in this list with the content of the given {@code list} (optional operation).
     *
     * @param index       start index at which the content of the list should be replaced
     * @param replacement list with elements used for the replacement of this list
     * @return this list (for chaining)
     * @throws UnsupportedOperationException if the {@code replace} operation is not supported by this list
     * @throws NullPointerException          if the specified list is null
     * @throws IndexOutOfBoundsException     for illegal values of offset, length, index, or for invalid called ranges
     */
    default @NotNull THIS replaceAt(int index, @NotNull RByteList replacement) {
        return replaceAt(index, replacement, 0, replacement.size());
    }

    /**
     * Replaces the content of specified range starting at the given {@code index},
     * in this list with the content of the given {@code replacement} list (optional operation).
     *
     * @param index       start index at which the content of the list should be replaced
     * @param replacement list with elements used for the replacement of this list
     * @param offset      start of the range of elements to take from the list
     * @param length      length of the range of elements to take from the list
     * @return this list (for chaining)
     * @throws UnsupportedOperationException if the {@code replace} operation is not supported by this list
     * @throws NullPointerException          if the specified list is null
     * @throws IndexOutOfBoundsException     for illegal values of offset, length, index, or for invalid called ranges
     */
    default @NotNull THIS replaceAt(int index, RByteList replacement, int offset, int length) {
        return replaceAt(index, ByteListTrojan.array(replacement), offset, length);
    }

    /**
     * Removes all elements from this list, leaving it empty (optional operation).
     *
     * @return this list (for chaining)
     * @throws UnsupportedOperationException if the {@code clear} operation is not supported by this list
     */
    THIS clear();

    /**
     * Minimize the internal capacity of this instance to accommodate all elements added to this list.
     *
     * @return this list (for chaining)
     * @throws UnsupportedOperationException if the {@code trim} operation is not supported by this list
     */
    THIS trim();
}
