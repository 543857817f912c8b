/*
 * Holds an immutable list of IndexRange values that must ascend, not overlap and not touch, and
 * exposes them as one flat IntIterable of indices. Factories build the list either from ascending
 * indices, grouped into runs by rangesOf, or directly from ranges. Each constructor ends by
 * validating against BEAM_INFO, whose check is validationError, so malformed input fails at
 * creation. Serialization reads and writes only the ranges list, and of(IList) and fromReader
 * return the shared EMPTY instance for an empty list.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.iterate.IntIterable;
import com.calnolio.base.collection.iterate.IntIterator;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.sugar.Checks;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents an ordered set of index ranges.
 */
public final class IndexRanges extends FacelessBeamableValue implements IntIterable {

    /**
     * Create a valid range from a single index.
     *
     * @param index The index.
     */
    public static IndexRanges of(int index) {
        // A single index always forms one valid range, so no grouping is needed.
        return new IndexRanges(IList.of(IndexRange.of(index)));
    }

    /**
     * Create valid ranges from a sorted sequence of indices.
     *
     * @param indices The indices.
     */
    public static IndexRanges of(int... indices) {
        return IndexRangesBuilder.of().inject(indices).build();
    }

    /**
     * Create valid ranges from a sorted sequence of indices.
     *
     * @param indices The indices.
     */
    public static IndexRanges of(IntIterable indices) {
        return new IndexRanges(rangesOf(indices));
    }

    /**
     * Create a valid ranges from a sequence of ranges.
     *
     * @param ranges The ranges.
     */
    public static IndexRanges of(IList<IndexRange> ranges) {
        return ranges.isEmpty() ? EMPTY : new IndexRanges(ranges);
    }

    /**
     * Returns true if there is at least one range.
     */
    @Override
    public boolean isPresent() {
        return ranges.isPresent();
    }

    /**
     * Returns the first index.
     */
    @Override
    public int first() {
        return ranges.first().first();
    }

    /**
     * Returns the last index.
     */
    public int last() {
        return ranges.last().last();
    }

    /**
     * Returns true if there is only one range and it has only a one index length
     */
    public boolean isSingleIndex() {
        return ranges.size() == 1 && ranges.first().isSingleIndex();
    }

    /**
     * Return true if the ranges contain an index.
     *
     * @param index The index to test.
     */
    public boolean contains(int index) {
        // Linear scan over every range; it does not use their ascending order to stop early.
        for(IndexRange range: ranges) {
            if (range.contains(index)) {
                return true;
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public @NotNull IntIterator iterator() {
        if (ranges.isEmpty()) {
            return IIntList.of().iterator();
        } else {
            return new IntIterator() {
                @Override
                public boolean hasNext() {
                    // A remaining range is taken to mean a remaining index, so the current range
                    // is only consulted once all ranges have been handed out.
                    if (rangeIterator.hasNext()) {
                        return true;
                    }
                    // Non-null here because the list is non-empty, so a next call, which sets this
                    // iterator, must have consumed a range before rangeIterator ran out.
                    assert currentIterator != null;
                    return currentIterator.hasNext();
                }

                @Override
                public int next() {
                    if (hasNext()) {
                        // Null before the first call, and an exhausted range moves on to the next
                        // one; e.g. ranges [2..3],[7] yield 2 and 3, then switch and yield 7.
                        if (currentIterator == null || !currentIterator.hasNext()) {
                            currentIterator = rangeIterator.next().iterator();
                        }
                        return currentIterator.next();
                    } else {
                        throw new NoSuchElementException();
                    }
                }

                private final ObjectIterator<IndexRange> rangeIterator = ranges.iterator();
                private @Nullable IntIterator currentIterator;
            };
        }
    }

    /**
     * Index ranges scotty id
     */
    public static final BeamInfo<IndexRanges> BEAM_INFO =
            BeamInfo.of(IndexRanges.class, 779, 4643)
                    .check(IndexRanges::validationError)
                    .build();

    public final @NotNull IList<IndexRange> ranges;

    private IndexRanges(@NotNull IList<IndexRange> ranges) {
        this.ranges = ranges;
        // Validation runs at construction, so no instance with broken ordering can exist.
        BEAM_INFO.validate(this);
    }

    @NoSuperJava
    private IndexRanges(BeamableObjectReader reader) throws IOException {
        super(reader);
        ranges = reader
                .position("ranges")
                .readBeamable(IList.class, r -> r.readBeamable(IndexRange.class));
        reader.validate(this, BEAM_INFO);
    }

    @NoSuperJava
    static @NotNull IndexRanges fromReader(BeamableObjectReader reader) throws IOException {
        IndexRanges ranges = new IndexRanges(reader);
        // Maps an empty decoded list onto the shared EMPTY instance, as of(IList) does.
        return ranges.isEmpty() ? EMPTY : ranges;
    }

    @NoSuperJava
    static void writeTo(IndexRanges indexRanges, ValueWriter writer) throws IOException {
        // Only the ranges list is written; the reader constructor reads it back from the ranges
        // position.
        writer.writeBeamable(indexRanges.ranges, ValueWriter::writeBeamable);
    }

    @Override
    public String toString() {
        return ranges.toString();
    }

    @Override
    @NoSuperJava
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    @NoSuperJava
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IndexRanges ranges1 = (IndexRanges) o;
        return ranges.equals(ranges1.ranges);
    }

    @Override
    @NoSuperJava
    public int hashCode() {
        return Objects.hash(ranges);
    }

    /**
     * Must stay after BEAM_INFO: static fields initialize in textual order, and this constructor
     * calls BEAM_INFO.validate, which would still be null if placed before it.
     */
    public static final @NotNull IndexRanges EMPTY = new IndexRanges(IList.of());

    private String validationError() {
        // empty set is allowed
        if (ranges.isEmpty()) return null;

        // Check each range, that indices are ascending and do not overlap.
        // Also, do not allow immediately following ranges.
        int last = -1;
        // last holds the final index of the previous range, starting at -1; e.g. [2..4] sets last
        // to 4, so a following range starting at 5 is rejected as adjacent, and one starting at 4
        // or below as overlapping.
        for(IndexRange range: ranges) {
            int next = range.first();
            // The next > 0 guard keeps a first range starting at 0 from matching the initial last
            // of -1 as if it were adjacent.
            if (next > 0) {
                if (next == last+1) {
                    return "ranges must not follow directly, ranges=" + ranges;
                }
            }
            if (last >= range.first()) {
                return "ranges must ascend and may not overlap, ranges=" + ranges;
            }
            last = range.first() + range.length() - 1;
        }
        return null;
    }

    private static IList<IndexRange> rangesOf(IntIterable indices) {
        IntIterator iterator = indices.iterator();
        if (!iterator.hasNext()) {
            // empty
            return IList.of();
        }
        // previous starts at -1, so checkAscending also rejects a negative first index.
        int previous = -1;
        int first = checkAscending(previous, iterator.next());
        previous = first;
        int count = 1;
        IListBuilder<IndexRange> builder = IListBuilder.of();
        // Extends the open run while indices are consecutive and flushes it otherwise; e.g.
        // 2,3,4,7 grows first=2 to count=3, then 7 flushes the range (2, 3) and starts a new run
        // at 7.
        while(iterator.hasNext()) {
            int index = iterator.next();
            previous = checkAscending(previous, index);
            if (index == first + count) {
                count++;
            } else {
                builder.inject(IndexRange.of(first, count));
                first = index;
                count = 1;
            }
        }
        // Flushes the run still open when the input ends.
        if (first != -1) {
            builder.inject(IndexRange.of(first, count));
        }
        return builder.build();
    }

    private static int checkAscending(int previous, int index) {
        // Strictly greater, so duplicate indices fail as well as descending ones.
        Checks.checkArgument(index > previous);
        return index;
    }

}
