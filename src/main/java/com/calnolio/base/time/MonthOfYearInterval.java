/*
 * Represents a closed range of months from a first to a last MonthOfYear, both included. The
 * public factories require that first is not after last. Containment, overlap, intersection and
 * union are computed from endpoint comparisons. Iteration walks from the first month with next
 * until it has returned the last, and size comes from the difference of the endpoints' month
 * indexes. Serialization writes and reads the two endpoints in the same order.
 */
package com.calnolio.base.time;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;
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

public final class MonthOfYearInterval extends FacelessBeamableValue implements ObjectIterable<MonthOfYear> {

    public static final BeamInfo<MonthOfYearInterval> BEAM_INFO = BeamInfo.of(MonthOfYearInterval.class, 779, 3697);


    public static MonthOfYearInterval of(@NotNull MonthOfYear month) {
        return of(month, month);
    }

    public static MonthOfYearInterval of(@NotNull MonthOfYear first, @NotNull MonthOfYear last) {
        Checks.checkArgument(!first.isAfter(last));
        return new MonthOfYearInterval(first, last);
    }

    private MonthOfYearInterval(@NotNull MonthOfYear first, @NotNull MonthOfYear last) {
        this.start = first;
        this.end = last;
    }

    /**
     * Reads start then end, the same order write emits them.
     */
    MonthOfYearInterval(BeamableObjectReader beam) throws IOException {
        super(beam);

        ValueReader reader = beam.position("first");
        this.start = reader.readBeamable(MonthOfYear.class);
        this.end = reader.readBeamable(MonthOfYear.class);

        beam.validate(this, BEAM_INFO);
    }


    static void write(MonthOfYearInterval value, ValueWriter writer) throws IOException {
        writer
            .writeBeamable(value.start)
            .writeBeamable(value.end);
    }




    @NotNull private final MonthOfYear start;
    @NotNull private final MonthOfYear end;


    @Override
    @NotNull
    public MonthOfYear first() {
        return this.start;
    }

    @NotNull
    public MonthOfYear last() {
        return this.end;
    }

    public boolean contains(@NotNull MonthOfYear month) {
        return (month.compareTo(this.start) >= 0) && (month.compareTo(this.end) <= 0);
    }

    public boolean contains(@NotNull MonthOfYearInterval month) {
        return this.contains(month.start) && this.contains(month.end);
    }

    /**
     * Inclusive overlap test: intervals that share only an endpoint month still intersect, e.g.
     * 2024-01..2024-03 and 2024-03..2024-05.
     */
    public boolean intersects(@NotNull MonthOfYearInterval month) {
        return (month.end.compareTo(this.start) >= 0) && (month.start.compareTo(this.end) <= 0);
    }

    /**
     * Returns null when the intervals are disjoint. If one interval contains the other, the inner
     * instance is returned as is. Otherwise the later start and the earlier end form the result;
     * e.g. 2024-01..2024-06 with 2024-04..2024-09 gives 2024-04..2024-06. Equal starts always land
     * in a containment branch.
     */
    @Nullable
    public MonthOfYearInterval intersection(@NotNull MonthOfYearInterval other) {
        Objects.requireNonNull(other);
        if (this.intersects(other)) {
            if (this.contains(other)) {
                return other;
            } else if (other.contains(this)) {
                return this;
            } else {
                return this.start.isBefore(other.start) ? of(other.start, this.end) : of(this.start, other.end);
            }
        } else {
            return null;
        }
    }

    /**
     * Spans from the earlier start to the later end, covering any gap between disjoint inputs;
     * e.g. 2024-01..2024-02 with 2024-06..2024-07 gives 2024-01..2024-07.
     */
    @NotNull
    public MonthOfYearInterval union(@NotNull MonthOfYearInterval other) {
        Objects.requireNonNull(other);
        MonthOfYear min = this.start.isBefore(other.start) ? this.start : other.start;
        MonthOfYear max = this.end.isAfter(other.end) ? this.end : other.end;
        return of(min, max);
    }


    @Override
    @NotNull
    public ObjectIterator<@NotNull MonthOfYear> iterator() {
        return new MonthIterator();
    }

    /**
     * Counts both endpoints: 2024-01..2024-03 gives 3, and a single month gives 1.
     */
    @Override
    public int size() {
        return this.end.index() + 1 - this.start.index();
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
        return this.start.equals(that.start) && this.end.equals(that.end);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.start, this.end);
    }

    @Override
    @NotNull
    public String toString() {
        return this.start + ".." + this.end;
    }


private final class MonthIterator extends AbstractObjectIterator<MonthOfYear> {

    /**
     * Each iterator has its own cursor, so several can walk one interval at once.
     */
    private MonthOfYear cursor = MonthOfYearInterval.this.start;

    @Override
    @NotNull
    protected MonthOfYear provideNext() {
        // Returns the current month, then advances. After the end month has been handed out the
        // cursor becomes null, which hasNext reports as exhausted.
        MonthOfYear result = this.cursor;
        this.cursor = this.cursor.equals(MonthOfYearInterval.this.end) ? null : this.cursor.next();
        return result;
    }

    @Override
    public boolean hasNext() {
        return this.cursor != null;
    }
}

}
