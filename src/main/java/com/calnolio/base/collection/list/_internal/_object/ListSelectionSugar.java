/*
 * Computes where a ListSelection's selected indices and leading index land after an inject,
 * extract, reverse, order or move on its list. Most of these changes go through map, which applies
 * one index mapping to every selected index and to the leading index. applyExtract works on its
 * own because it drops indices and must choose a new leading index.
 */
package com.calnolio.base.collection.list._internal._object;

import com.calnolio.base.collection.iterate.IntIterator;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.IndexRange;
import com.calnolio.base.collection.list.IndexRanges;
import com.calnolio.base.collection.list.IndexRangesBuilder;
import com.calnolio.base.collection.list.ListSelection;

import java.util.Arrays;
import java.util.function.IntUnaryOperator;

import org.jetbrains.annotations.NotNull;

/**
 * Moves the indices of a non-empty {@link ListSelection} along with the change of its list.
 */
public final class ListSelectionSugar {

    private ListSelectionSugar() {
    }

    /**
     * Indices at or after index shift up by count. For example, injecting 2 elements at 3 turns
     * {1, 3, 5} into {1, 5, 7}.
     */
    public static @NotNull ListSelection applyInject(@NotNull ListSelection selection, int index, int count) {
        return map(selection, i -> i >= index ? i + count : i);
    }

    /**
     * Drops the extracted indices; a lost leading index passes to the next selected index, else to the previous one.
     */
    public static @NotNull ListSelection applyExtract(@NotNull ListSelection selection, @NotNull IndexRanges extracted) {
        // Each kept index moves down by the part of every extracted range lying before it. With
        // range first 2 and length 2, index 5 becomes 5 - min(2, 3) = 3. The loop stops at the
        // first range starting at or after the index, so the ranges must be ascending.
        final IndexRangesBuilder builder = IndexRangesBuilder.of();
        final int leadingIndex = selection.leadingIndex();
        int before = -1;
        int after = -1;
        for (IntIterator iterator = selection.ranges().iterator(); iterator.hasNext(); ) {
            final int index = iterator.next();
            if (extracted.contains(index)) {
                continue;
            }
            int shifted = index;
            for (IndexRange range : extracted.ranges) {
                if (range.first() >= index) {
                    break;
                }
                shifted -= Math.min(range.length(), index - range.first());
            }
            builder.inject(shifted);
            // before ends as the last kept index below the leading index, and after as the first
            // kept index at or above it. If the leading index itself survives, after is that
            // index.
            if (index < leadingIndex) {
                before = shifted;
            } else if (after == -1) {
                after = shifted;
            }
        }
        final int newLeadingIndex = after != -1 ? after : before;
        // When every selected index was extracted, neither before nor after is set, and the result
        // is EMPTY.
        return newLeadingIndex == -1 ? ListSelection.EMPTY : ListSelection.of(newLeadingIndex, builder.build());
    }

    public static @NotNull ListSelection applyReverse(@NotNull ListSelection selection, int size) {
        // For example, with size 5 index 1 maps to 3, and the leading index is mapped the same
        // way.
        return map(selection, i -> size - 1 - i);
    }

    /**
     * The element at index i moves to index {@code newIndices.get(i)}.
     */
    public static @NotNull ListSelection applyOrder(@NotNull ListSelection selection, @NotNull IIntList newIndices) {
        return map(selection, newIndices::get);
    }

    /**
     * The {@code length} elements at {@code oldIndex} move so that they start at {@code newIndex}.
     */
    public static @NotNull ListSelection applyMove(@NotNull ListSelection selection, int oldIndex, int newIndex, int length) {
        // For example, moving 2 elements from 1 to 3 in six elements maps 1→3, 2→4, 3→1, 4→2 and
        // 5→5, which matches a b c d e f becoming a d e b c f.
        return map(selection, i -> {
            if (i >= oldIndex && i < oldIndex + length) {
                return i - oldIndex + newIndex;
            }
            final int rest = i < oldIndex ? i : i - length;
            return rest >= newIndex ? rest + length : rest;
        });
    }

    /**
     * Reverse and order can leave the mapped indices out of order, so they are sorted before being
     * handed to IndexRanges.of.
     */
    private static ListSelection map(ListSelection selection, IntUnaryOperator mapping) {
        final int[] indices = selection.ranges().toArray();
        for (int i = 0; i < indices.length; i++) {
            indices[i] = mapping.applyAsInt(indices[i]);
        }
        Arrays.sort(indices);
        return ListSelection.of(mapping.applyAsInt(selection.leadingIndex()), IndexRanges.of(indices));
    }
}
