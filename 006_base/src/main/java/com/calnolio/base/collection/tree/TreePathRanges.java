/*
 * Holds an ordered list of TreePathRange values and iterates them as one flat sequence of
 * TreePath. Every construction runs validationError, which requires the ranges to ascend without
 * overlap and forbids neighbouring ranges under the same parent whose indexes are consecutive. As
 * a result, equals can simply compare the range lists. The factories and read map empty input to
 * the shared EMPTY instance. Serialization writes only the range list, and the reader constructor
 * reads it back from "ranges" and then validates.
 */
package com.calnolio.base.collection.tree;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TreePathRanges extends FacelessBeamableValue implements ObjectIterable<TreePath> {

    /**
     * validationError returns null for a valid value and a message otherwise.
     */
    public static final BeamInfo<TreePathRanges> BEAM_INFO =
        BeamInfo.of(TreePathRanges.class, 779, 4607)
            .check(TreePathRanges::validationError)
            .build();

    public static final TreePathRanges EMPTY = new TreePathRanges(IList.of());

    public static TreePathRanges of(@NotNull TreePathRange range) {
        // An empty range maps to EMPTY; a single range passes validation because the checks
        // compare only neighbouring ranges.
        return range.isEmpty() ? EMPTY : new TreePathRanges(IList.of(range));
    }

    public static TreePathRanges of(@NotNull IList<TreePathRange> ranges) {
        return ranges.isEmpty() ? EMPTY : new TreePathRanges(ranges);
    }

    @NotNull
    public final IList<TreePathRange> ranges;

    private TreePathRanges(@NotNull IList<TreePathRange> ranges) {
        this.ranges = ranges;

        // Validates on every direct construction, EMPTY included.
        BEAM_INFO.validate(this);
    }

    @NoSuperJava
    private TreePathRanges(BeamableObjectReader beamable) throws IOException {
        super(beamable);

        // The one generic reader reads each list element as a TreePathRange.
        ranges = beamable.position("ranges").readBeamable(IList.class,
            new GenericReader[]{beamable1 -> beamable1.readBeamable(TreePathRange.class)});

        beamable.validate(this, BEAM_INFO);
    }

    @NoSuperJava
    @NotNull
    static TreePathRanges read(BeamableObjectReader beamable) throws IOException {
        TreePathRanges ranges = new TreePathRanges(beamable);
        // Replaces a decoded empty value with EMPTY, so EMPTY stays the only empty instance.
        return ranges.isEmpty() ? EMPTY : ranges;
    }

    @NoSuperJava
    static void write(TreePathRanges ranges, ValueWriter writer) throws IOException {
        writer.writeBeamable(ranges.ranges,
            new GenericWriter[]{ValueWriter::writeBeamable});
    }

    // region collection methods

    @Override
    public boolean isPresent() {
        return ranges.isPresent();
    }

    @Override
    @NotNull
    public TreePath first() {
        // Because the ranges ascend, this is the smallest path, and last() below is the largest.
        return ranges.first().first();
    }

    /**
     * Returns the last path in these ranges.
     */
    @NotNull
    public TreePath last() {
        return ranges.last().last();
    }

    @Override
    @NotNull
    public ObjectIterator<TreePath> iterator() {
        if (ranges.isEmpty()) {
            return IList.<TreePath>of().iterator();
        }

        return new AbstractObjectIterator<TreePath>() {
            private final ObjectIterator<TreePathRange> rangeIterator = ranges.iterator();
            @Nullable private ObjectIterator<TreePath> it;

            @Override
            public boolean hasNext() {
                // While unstarted ranges remain, another path is reported; this relies on each
                // range holding at least one path.
                if (rangeIterator.hasNext()) {
                    return true;
                }

                // it cannot be null here, because rangeIterator is exhausted only after
                // provideNext has taken a range from the non-empty list.
                assert it != null;
                return it.hasNext();
            }

            @Override
            @NotNull
            protected TreePath provideNext() {
                // Moves to the next range when the current one is used up. Example: for ranges
                // [a,b] and [c], the calls yield a and b from the first iterator, then switch and
                // yield c.
                if (it == null || !it.hasNext()) {
                    it = rangeIterator.next().iterator();
                }

                return it.next();
            }
        };
    }

    @Override
    public String toString() {
        return ranges.toString();
    }

    // endregion

    // region faceless beamable value methods

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    // endregion

    // region java methods

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TreePathRanges that = (TreePathRanges)o;
        // Compares the range lists only, with no path-by-path comparison.
        return ranges.equals(that.ranges);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ranges);
    }

    // endregion

    // region utilities

    private String validationError() {
        // Null means valid; an empty list is trivially valid.
        if (ranges.isEmpty()) {
            return null;
        }

        @Nullable TreePath last = null;
        @Nullable TreePath lastPathToParent = null;
        int lastIndex = -1;

        for (TreePathRange r : ranges) {
            if (last != null) {
                // Each range must start after the previous range's last path.
                if (!r.first().isAfter(last)) {
                    return "ranges must ascend and may not overlap, ranges=" + ranges;
                }

                // Example: under one parent, index ranges 0..2 then 3..5 are rejected because 3 ==
                // 2 + 1, while 0..2 then 4..5 pass.
                if (r.pathToParent.equals(lastPathToParent) && r.indexRange.first() == lastIndex + 1) {
                    return "ranges must not be consecutive, ranges=" + ranges;
                }
            }

            last = r.last();
            lastPathToParent = r.pathToParent;
            lastIndex = r.indexRange.last();
        }

        return null;
    }

    // endregion

}
