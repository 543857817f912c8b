/*
 * Holds an ascending, non-overlapping, non-touching list of tree path ranges and iterates their
 * paths one range after another. Both constructors set the list and then validate against
 * BEAM_INFO, whose registered check is findOrderError, so ordering is enforced for lists built in
 * code and for lists read from a stream. Empty inputs resolve to the shared EMPTY instance, both
 * in the factories and in readValid.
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
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A minimum number of {@link TreePathRange}.
 * <p>
 * Implements {@link ObjectIterable iterating} all contained {@link TreePath tree paths}.
 * <p>
 * The ranges must ascend, may not overlap and must not be consecutive, that is two
 * {@link TreePathRange ranges} with a common parent must have at least one value between them.
 * <p>
 * Beamable, immutable, validated at construction.
 */
public final class TreePathRanges extends FacelessBeamableValue implements ObjectIterable<TreePath> {

    /**
     * The order check is attached here, so every validate call on BEAM_INFO, from either
     * constructor, applies findOrderError.
     */
    public static final BeamInfo<TreePathRanges> BEAM_INFO =
            BeamInfo.of(TreePathRanges.class, 779, 4607).check(TreePathRanges::findOrderError).build();

    public static final TreePathRanges EMPTY = new TreePathRanges(IList.of());

    public static TreePathRanges of(@NotNull TreePathRange range) {
        // An empty range yields EMPTY, so this factory never stores a list holding an empty range.
        return range.isEmpty() ? EMPTY : new TreePathRanges(IList.of(range));
    }

    public static TreePathRanges of(@NotNull IList<TreePathRange> ranges) {
        return ranges.isEmpty() ? EMPTY : new TreePathRanges(ranges);
    }

    private TreePathRanges(@NotNull IList<TreePathRange> ranges) {
        this.ranges = ranges;
        // Validation reads ranges, so the field must be assigned first.
        BEAM_INFO.validate(this);
    }

    @NoSuperJava private TreePathRanges(BeamableObjectReader in) throws IOException {
        super(in);
        ranges = in.position("ranges").readBeamable(IList.class,
                rangeReader -> rangeReader.readBeamable(TreePathRange.class));
        in.validate(this, BEAM_INFO);
    }

    @NoSuperJava @NotNull static TreePathRanges readValid(BeamableObjectReader in) throws IOException {
        TreePathRanges treePathRanges = new TreePathRanges(in);
        // A decoded empty list is swapped for EMPTY, so readers share the factories' empty
        // instance.
        return treePathRanges.isEmpty() ? EMPTY : treePathRanges;
    }

    @NoSuperJava static void write(TreePathRanges value, ValueWriter out) throws IOException {
        out.writeBeamable(value.ranges, (GenericWriter<TreePathRange>) ValueWriter::writeBeamable);
    }

    @NotNull public final IList<TreePathRange> ranges;

    @Override public boolean isPresent() {
        return ranges.isPresent();
    }

    @Override @NotNull public TreePath first() {
        return ranges.first().first();
    }

    @NotNull public TreePath last() {
        return ranges.last().last();
    }

    @Override @NotNull public ObjectIterator<TreePath> iterator() {
        if (ranges.isEmpty()) {
            return IList.<TreePath>of().iterator();
        }
        return new AbstractObjectIterator<TreePath>() {

            private final ObjectIterator<TreePathRange> rangeIterator = ranges.iterator();
            // Stays null until the first provideNext, then walks the range most recently taken
            // from rangeIterator.
            @Nullable private ObjectIterator<TreePath> pathIterator;

            @Override public boolean hasNext() {
                // While ranges remain, more paths are reported, which relies on each remaining
                // range yielding at least one path.
                if (rangeIterator.hasNext()) {
                    return true;
                }
                // Reached only once rangeIterator is exhausted; since the list is non-empty,
                // provideNext has by then taken a range and set pathIterator.
                assert pathIterator != null;
                return pathIterator.hasNext();
            }

            @Override @NotNull protected TreePath provideNext() {
                // Opens the next range when none is open yet or the current one is used up; for
                // example, ranges a/0..1 and a/3 give a/0 and a/1, then switch and give a/3.
                if (pathIterator == null || !pathIterator.hasNext()) {
                    pathIterator = rangeIterator.next().iterator();
                }
                return pathIterator.next();
            }
        };
    }

    @Override public String toString() {
        return ranges.toString();
    }

    @Override public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        TreePathRanges that = (TreePathRanges) object;
        return ranges.equals(that.ranges);
    }

    @Override public int hashCode() {
        return Objects.hash(ranges);
    }

    /**
     * Returns null when the order holds and a message otherwise, comparing each range with the
     * previous one through its last path, parent and last index.
     */
    private String findOrderError() {
        if (ranges.isEmpty()) {
            return null;
        }
        @Nullable TreePath lastParent = null;
        @Nullable TreePath lastPath = null;
        // The -1 is never compared, because lastPath is still null for the first range.
        int lastIndex = -1;
        for (TreePathRange range : ranges) {
            if (lastPath != null) {
                if (!range.first().isAfter(lastPath)) {
                    return "ranges must ascend and may not overlap, ranges=" + ranges;
                }
                // Ranges under the same parent that touch, for example indexes 0..2 then 3..5 (3
                // == 2 + 1), are rejected.
                if (range.pathToParent.equals(lastParent) && range.indexRange.first() == lastIndex + 1) {
                    return "ranges must not be consecutive, ranges=" + ranges;
                }
            }
            lastPath = range.last();
            lastParent = range.pathToParent;
            lastIndex = range.indexRange.last();
        }
        return null;
    }

}
