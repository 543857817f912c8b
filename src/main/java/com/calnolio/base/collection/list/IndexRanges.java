package com.calnolio.base.collection.list;

import com.calnolio.base.collection.iterate.IntIterable;
import com.calnolio.base.collection.iterate.IntIterator;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.sugar.Checks;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents an ordered set of non-overlapping, ascending non-consecutive index ranges. <b>Beware:</b>
 * Do not use this class to build index ranges from an arbitrary iterable. For this purpose, use
 * {@code IndexRangesBuilder}.
 * <p>
 * The iterator of this iterable will iterate over all indexes covered by the ranges in ascending order.
 *
 * @see IndexRangesBuilder
 */
public final class IndexRanges extends FacelessBeamableValue implements IntIterable {


    public static IndexRanges of(int index) {return new IndexRanges(IList.of(IndexRange.of(index)));}


    /**
     * Creates a set of index ranges from an arbitrary array of indexes. The indexes must always ascend and
     * may not overlap, otherwise an exception is thrown. The indexes are grouped to ranges where possible.
     *
     * @throws IllegalArgumentException when the ascending and non-overlapping condition is violated
     */
    public static IndexRanges of(int... indexes) {return IndexRangesBuilder.of().inject(indexes).build();}


    /**
     * Creates a set of index ranges from an arbitrary iterable of indexes. The indexes must always ascend
     * and may not overlap, otherwise an exception is thrown. The indexes are grouped to ranges where
     * possible.
     *
     * @throws IllegalArgumentException when the iterable does not enumerate elements in ascending order
     */
    public static IndexRanges of(IntIterable indexes) {return new IndexRanges(buildRanges(indexes));}

    public static IndexRanges of(IList<IndexRange> ranges) {
        return ranges.isEmpty() ? EMPTY : new IndexRanges(ranges);
    }


    public static final BeamInfo<IndexRanges> BEAM_INFO = BeamInfo.of(IndexRanges.class, 779, 4643)

            .check(IndexRanges::checkRanges)

            .build();

    @NotNull
    public static final IndexRanges EMPTY = new IndexRanges(IList.of());


    @NotNull
    public final IList<IndexRange> ranges;


    private IndexRanges(@NotNull IList<IndexRange> ranges) {
        this.ranges = ranges;
        BEAM_INFO.validate(this);
    }


    @NoSuperJava
    private IndexRanges(BeamableObjectReader reader) throws IOException {
        super(reader);
        //noinspection unchecked
        ranges = (IList<IndexRange>)reader.position("ranges")
                .readBeamable(IList.class, elementReader -> elementReader.readBeamable(IndexRange.class));
        reader.validate(this, BEAM_INFO);
    }


    @NoSuperJava
    @NotNull
    static IndexRanges readIndexRanges(BeamableObjectReader reader) throws IOException {
        IndexRanges ranges = new IndexRanges(reader);
        return ranges.isEmpty() ? IndexRanges.EMPTY : ranges;
    }


    @NoSuperJava
    static void writeIndexRanges(IndexRanges ranges, ValueWriter writer) throws IOException {
        writer.writeBeamable(ranges.ranges, (GenericWriter<IndexRange>) ValueWriter::writeBeamable);
    }


    /**
     * Checks if any indexes are contained in this set.
     */
    @Override
    public boolean isPresent() {return ranges.isPresent();}


    /**
     * Returns the first index in this set. Throws an exception if this set is empty.
     */
    @Override
    public int first() {return ranges.first().first();}


    /**
     * Returns the last index in this set. Throws an exception if this set is empty.
     */
    public int last() {return ranges.last().last();}


    /**
     * Checks if this set contains a single index only, i.e. it consists of a single range of length 1.
     */
    public boolean isSingleIndex() {
        return (ranges.size() == 1) && ranges.first().isSingleIndex();
    }


    /**
     * Checks if this set contains the specified index.
     */
    public boolean contains(int index) {

        for (IndexRange range : ranges) {
            if (range.contains(index)) {
                return true;
            }
        }

        return false;
    }


    @NotNull
    @Override
    public IntIterator iterator() {
        if (ranges.isEmpty()) {
            return IIntList.of().iterator();
        }
        return new IntIterator() {

            private final ObjectIterator<IndexRange> rangeIterator = ranges.iterator();
            @Nullable
            private IntIterator currentIterator;


            @Override
            public boolean hasNext() {
                if (rangeIterator.hasNext()) {
                    return true;
                }
                assert currentIterator != null;
                return currentIterator.hasNext();
            }


            @Override
            public int next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                if ((currentIterator == null) || !currentIterator.hasNext()) {
                    currentIterator = rangeIterator.next().iterator();
                }
                return currentIterator.next();
            }
        };
    }


    @Override
    public String toString() {
        return ranges.toString();
    }


    @NoSuperJava
    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }


    @NoSuperJava
    @Override
    public boolean equals(Object o) {
        if (this == o) {return true;}
        if ((o == null) || (getClass() != o.getClass())) {return false;}
        IndexRanges that = (IndexRanges) o;
        return ranges.equals(that.ranges);
    }


    @NoSuperJava
    @Override
    public int hashCode() {
        return Objects.hash(ranges);
    }


    private String checkRanges() {
        // - ranges must ascend and may not overlap
        // - range may not follow directly on other range

        if (ranges.isEmpty()) {
            return null;
        }

        int previousLast = -1;
        for (IndexRange range : ranges) {
            //noinspection UnnecessaryLocalVariable
            int first = range.first();
            if ((first > 0) && (first == previousLast + 1)) {
                return "ranges must not follow directly, ranges=" + ranges;
            }
            if (previousLast >= range.first()) {
                return "ranges must ascend and may not overlap, ranges=" + ranges;
            }
            previousLast = range.first() + range.length() - 1;
        }

        return null;
    }


    private static IList<IndexRange> buildRanges(IntIterable iterable) {
        IntIterator iterator = iterable.iterator();
        if (!iterator.hasNext()) {
            return IList.of();
        }

        IListBuilder<IndexRange> builder = IListBuilder.of();

        int firstIndex = iterator.next();
        int rangeLength = 1;
        int previous = checkAscending(-1, firstIndex);
        while (iterator.hasNext()) {
            int index = iterator.next();
            previous = checkAscending(previous, index);
            if (index == firstIndex + rangeLength) {
                rangeLength += 1;
            } else {
                builder.inject(IndexRange.of(firstIndex, rangeLength));
                firstIndex = index;
                rangeLength = 1;
            }
        }
        if (firstIndex != -1) {
            builder.inject(IndexRange.of(firstIndex, rangeLength));
        }

        return builder.build();
    }


    private static int checkAscending(int previous, int index) {
        Checks.checkArgument(index > previous);
        return index;
    }
}
