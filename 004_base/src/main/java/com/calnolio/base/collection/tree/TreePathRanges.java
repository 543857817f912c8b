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

/**
 *  An immutable ascending list of {@link TreePathRange}s with no overlaps
 *  and no consecutive ranges.
  */

public final class TreePathRanges extends FacelessBeamableValue 
    implements ObjectIterable<TreePath>
{

    /**
     * Factory method creating an instance covering just a single path range = the
     * specified parameter.   */
    public static TreePathRanges of(@NotNull TreePathRange range)
    {
        return range.isEmpty() ? EMPTY : new TreePathRanges(IList.of(range));
    }

    /**
     * Factory method creating an instance covering an ascending list of path ranges
     * with no overlaps and no consecutive ranges.
     */
    public static TreePathRanges of(@NotNull IList<TreePathRange> list)
    {
        return list.isEmpty() ? EMPTY : new TreePathRanges(list);
    }


    /** The underlying beam info of this class. */
    public static final BeamInfo<TreePathRanges> BEAM_INFO =
        BeamInfo.of(TreePathRanges.class, 0x30b, 0x11ff).check(TreePathRanges::validationError)
            .build();

    /** A default empty instance of {@link TreePathRanges}. */
    public static final TreePathRanges EMPTY =
        new TreePathRanges(IList.of());

    /** A list of non-overlapping, non-consecutive tree path ranges. */
    @NotNull
    public final IList<TreePathRange> ranges;

    /** Creates a list of ascending path ranges. */

    private TreePathRanges(@NotNull IList<TreePathRange> list)
    {
        this.ranges = list;

        BEAM_INFO.validate(this);
    }


    /** Reads an instance from the specified reader. */
    @NoSuperJava
    private TreePathRanges(BeamableObjectReader reader)
        throws IOException
    {
        super(reader);

        ranges = reader.position("ranges")
            .<TreePathRange, IList<TreePathRange>>readBeamable(IList.class, (GenericReader<TreePathRange>[]) new GenericReader[]
            {
                r -> r.readBeamable(TreePathRange.class)
            });

        reader.validate(this, BEAM_INFO);
    }

    /**
     *  Reads checked and simplified. If {@link #ranges} turn out to be empty, an
     * {@link #EMPTY} instance is returned instead.
     */
    @NoSuperJava
    static @NotNull TreePathRanges readChecked(BeamableObjectReader reader)
        throws IOException
    {
        TreePathRanges obj = new TreePathRanges(reader);
        return obj.isEmpty() ? EMPTY : obj;
    }

    /**
     * Sub-value method, writing individual fields of a {@link TreePathRanges} value to
     * the specified writer.
     */
    @NoSuperJava
    static void write(TreePathRanges value, ValueWriter writer)
        throws IOException
    {
        writer.writeBeamable(value.ranges, (GenericWriter<TreePathRange>[]) new
            GenericWriter[]{ValueWriter::writeBeamable});
    }


    /** {@inheritDoc} */
    @Override
    public boolean isPresent()
    {
        return ranges.isPresent();
    }

    /** Returns the path of the first tree path range's first element. */
    @NotNull
    @Override
    public TreePath first()
    {
        return ranges.first().first();
    }

    /**
     * Returns the path of the last tree path range's last element.
     */
    @NotNull
    public TreePath last()
    {
        return ranges.last().last();
    }


    /**
     * The returned iterator iterates over all tree paths within
     * the tree path ranges of this instance.
     */
    @NotNull
    @Override
    public ObjectIterator<TreePath> iterator()
    {
        if (ranges.isEmpty())
            return IList.<TreePath>of().iterator();

        return new AbstractObjectIterator<TreePath>()
        {
            private final ObjectIterator<TreePathRange> rangeIterator = ranges.iterator();
            @Nullable private ObjectIterator<TreePath> pathIterator;
            @Override
            public boolean hasNext()
            {
                if (rangeIterator.hasNext())
                    return true;

                assert pathIterator != null;
                return pathIterator.hasNext();
            }

            @Override
            protected @NotNull TreePath provideNext()
            {
                if (pathIterator == null || !pathIterator.hasNext())
                    pathIterator = rangeIterator.next().iterator();

                return pathIterator.next();
            }
        };
    }


    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        return ranges.toString();
    }


    /**
     * Returns the underlying beam id  object.
     */
    @Override
    public BeamId beamId()
    {
        return BEAM_INFO.beamId();
    }

    /**
     *  {@inheritDoc}  Two instances are equal if their {@link #ranges} are equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        final TreePathRanges that = (TreePathRanges) o;
        return this.ranges.equals(that.ranges);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode()
    {
        return Objects.hash(ranges);
    }


    /**
     * Returns {@code null} if the input is valid, and some (user-friendly!) error message
     * otherwise.   */
    private String validationError()
    {
        if (ranges.isEmpty())
            return null;
        @Nullable TreePath previousRangeLastPath = null;
        @Nullable TreePath previousRangeParentPath = null;
        int previousRangeParentLastIndex = -1;
        for (TreePathRange rng : ranges)
        {
            if (previousRangeLastPath != null)
            {
                if (!rng.first().isAfter(previousRangeLastPath))
                    return "ranges must ascend and may not overlap, " + "ranges=" + ranges;
                if (rng.pathToParent.equals(previousRangeParentPath) && rng.indexRange.first() ==
                    previousRangeParentLastIndex + 1)
                    return "ranges must not be consecutive, " + "ranges=" + ranges;
            }

            previousRangeLastPath = rng.last();
            previousRangeParentPath = rng.pathToParent;
            previousRangeParentLastIndex = rng.indexRange.last();
        }
        return null;
    }
}
