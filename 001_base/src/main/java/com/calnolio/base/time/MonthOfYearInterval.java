/*
 * Holds an inclusive range of MonthOfYear values whose start is never after its end when built
 * through of. Containment, overlap, intersection and union are all decided by comparing endpoints,
 * and union and partial intersections build their results through of, so the ordering check runs
 * again. The reader constructor and writeFields move start and then end in the same order, and
 * BEAM_INFO supplies the beam id for both validation and beamId. Iteration builds the months once
 * into a transient list that later iterator calls reuse.
 */
package com.calnolio.base.time;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.sugar.Checks;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A range of calendar months.
 */
public final class MonthOfYearInterval extends FacelessBeamableValue implements ObjectIterable<MonthOfYear> {

    /**
     * Used both by the reader constructor's validate call and by beamId; the two numbers are
     * passed to BeamInfo.of as given.
     */
    public static final BeamInfo<MonthOfYearInterval> BEAM_INFO = BeamInfo.of(MonthOfYearInterval.class, 779, 3697);

    @NotNull private final MonthOfYear start;
    @NotNull private final MonthOfYear end;
    /**
     * Filled by the first iterator call and reused afterwards; writeFields writes only start and
     * end, so it is never part of the written form.
     */
    private transient IList<MonthOfYear> cachedMonths;

    /**
     * Create a new interval of one month.
     */
    public static MonthOfYearInterval of(@NotNull MonthOfYear oneMonth) {
        return of(oneMonth, oneMonth);
    }

    /**
     * Create a new interval. The order of months must be correct!
     */
    public static MonthOfYearInterval of(@NotNull MonthOfYear first, @NotNull MonthOfYear last) {
        // Equal months are allowed and give a one-month interval; a reversed pair is rejected by
        // Checks.checkArgument.
        Checks.checkArgument(!first.isAfter(last));
        return new MonthOfYearInterval(first, last);
    }

    private MonthOfYearInterval(@NotNull MonthOfYear start, @NotNull MonthOfYear end) {
        this.start = start;
        this.end = end;
    }

    MonthOfYearInterval(BeamableObjectReader reader) throws IOException {
        super(reader);
        // Start is read before end, matching the order writeFields writes them; reversing either
        // side would swap the endpoints.
        ValueReader fieldReader = reader.position("first");
        this.start = fieldReader.readBeamable(MonthOfYear.class);
        this.end = fieldReader.readBeamable(MonthOfYear.class);
        // Validation runs only after both fields are assigned, so it sees a fully built instance.
        reader.validate(this, BEAM_INFO);
    }

    static void writeFields(MonthOfYearInterval o, ValueWriter w) throws IOException {
        w.writeBeamable(o.start).writeBeamable(o.end);
    }

    @NotNull
    @Override
    public MonthOfYear first() {
        return start;
    }

    @NotNull
    public MonthOfYear last() {
        return end;
    }

    public boolean contains(@NotNull MonthOfYear monthAt) {
        return (monthAt.compareTo(start) >= 0) && (monthAt.compareTo(end) <= 0);
    }

    public boolean contains(@NotNull MonthOfYearInterval other) {
        // Since other is itself ordered, both of its endpoints lying inside this range puts every
        // month between them inside too.
        return contains(other.start) && contains(other.end);
    }

    public boolean intersects(@NotNull MonthOfYearInterval other) {
        // Ranges overlap unless one ends before the other starts; m1..m3 and m3..m5 share m3,
        // while m1..m2 and m3..m5 do not.
        return (other.end.compareTo(start) >= 0) && (other.start.compareTo(end) <= 0);
    }

    /**
     * Create an intersection of two intervals. Will return null if no intersection exists.
     */
    @Nullable
    public MonthOfYearInterval intersection(@NotNull MonthOfYearInterval other) {
        Objects.requireNonNull(other);
        if (!intersects(other)) {
            return null;
        }
        if (this.contains(other)) {
            return other;
        }
        if (other.contains(this)) {
            return this;
        }
        // Only partial overlap reaches here, so the later start and the earlier end bound the
        // result; m1..m4 with m3..m6 gives m3..m4, and calling it the other way round gives the
        // same.
        return this.start.isBefore(other.start) ? MonthOfYearInterval.of(other.start, this.end)
                : MonthOfYearInterval.of(this.start, other.end);
    }

    @NotNull
    public MonthOfYearInterval union(@NotNull MonthOfYearInterval other) {
        Objects.requireNonNull(other);
        // Any gap between the ranges is filled: m1..m2 with m5..m6 gives m1..m6.
        MonthOfYear minMonth = start.isBefore(other.start) ? start : other.start;
        MonthOfYear maxMonth = end.isAfter(other.end) ? end : other.end;
        return MonthOfYearInterval.of(minMonth, maxMonth);
    }

    @Override
    @NotNull
    public ObjectIterator<@NotNull MonthOfYear> iterator() {
        if (cachedMonths == null) {
            IListBuilder<MonthOfYear> b = IListBuilder.of();
            MonthOfYear t = start;
            while (t != null) {
                b.inject(t);
                // Testing equality with end keeps end itself in the list, and next is never called
                // on end.
                t = (t.equals(end)) ? null : t.next();
            }
            cachedMonths = b.build();
        }
        return cachedMonths.iterator();
    }

    @Override
    public int size() {
        // Counts both endpoints, so a one-month interval has size 1; the cached list is not needed
        // for this.
        return end.index() + 1 - start.index();
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MonthOfYearInterval that = (MonthOfYearInterval) o;
        // Only the endpoints matter; the cached month list plays no part in equality or the hash.
        return start.equals(that.start) && end.equals(that.end);
    }

    @Override
    public int hashCode() {
        return Objects.hash(start, end);
    }

    @NotNull
    @Override
    public String toString() {
        return start + ".." + end;
    }
}
