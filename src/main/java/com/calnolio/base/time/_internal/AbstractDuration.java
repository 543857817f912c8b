package com.calnolio.base.time._internal;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.TransientFinalValueGenerator;
import com.calnolio.base.sugar.SweetComparable;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A time-based amount of time, modelled using a single {@code long}.
 *
 * @param <D> sweet duration type
 */
abstract public class AbstractDuration<D extends AbstractDuration<?>> extends BeamableParticle
        implements SweetComparable<D> {

    public static final BeamInfo<AbstractDuration> BEAM_INFO = BeamInfo
            .ofAbstract(AbstractDuration.class, 779, 4024);

    protected final long total;
    private final transient int hours;
    private final transient int minutes;
    private final transient int seconds;

    protected AbstractDuration(long total) {
        this.total = total;
        hours = computeHours();
        minutes = computeMinutes();
        seconds = computeSeconds();
    }

    protected AbstractDuration(long total, int hours, int minutes, int seconds) {
        this.total = total;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    /**
     * Get the hours from the start of the day up to this duration.
     *
     * @return hours component
     */
    public final int hours() {
        return hours;
    }

    /**
     * Get the minutes from the start of the hour up to this duration.
     *
     * @return minutes component
     */
    public final int minutes() {
        return minutes;
    }

    /**
     * Get the seconds from the start of the minute up to this duration.
     *
     * @return seconds component
     */
    public final int seconds() {
        return seconds;
    }

    /**
     * Get the length in the unit of the duration (seconds, milliseconds, nanoseconds).
     *
     * @return the total
     */
    public final long total() {
        return total;
    }

    /**
     * Get the number of total seconds, from the start of the day.
     */
    abstract protected long secondOfDay();

    /**
     * Negate the duration.
     *
     * @return the negated duration
     */
    @NotNull
    abstract protected D negated();

    /**
     * Returns this duration with a positive length.
     *
     * @return the absolute, can be the same instance
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public final D abs() {
        return isNegative() ? negated() : (D) this;
    }

    /**
     * Check whether duration is zero.
     *
     * @return true if zero
     */
    public final boolean isZero() {
        return total == 0;
    }

    /**
     * Check whether duration is negative.
     *
     * @return true if negative
     */
    public final boolean isNegative() {
        return total < 0;
    }

    /**
     * Add a duration to this duration.
     *
     * @param other duration to add
     * @return the summed up duration
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public final D plus(@NotNull D other) {
        Objects.requireNonNull(other);
        return other.total == 0 ? (D) this : newInstance(total + other.total);
    }

    /**
     * Subtract a duration from this duration.
     *
     * @param other other duration
     * @return the difference
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public final D minus(@NotNull D other) {
        Objects.requireNonNull(other);
        return other.total == 0 ? (D) this : newInstance(total - other.total);
    }

    @Override
    public final int compareTo(@NotNull D o) {
        Objects.requireNonNull(o);
        return Long.compare(total, o.total);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AbstractDuration<?> that = (AbstractDuration<?>) o;
        return total == that.total;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(total);
    }

    /**
     * Create a new instance from the given total.
     *
     * @param newTotal duration total
     * @return the duration
     */
    abstract protected D newInstance(long newTotal);

    /**
     * Get the string representation of this duration.
     */
    abstract public String toString();

    @TransientFinalValueGenerator("hours")
    private int computeHours() {
        return (int) (secondOfDay() / 3_600);
    }

    @TransientFinalValueGenerator("minutes")
    private int computeMinutes() {
        return (int) ((secondOfDay() / 60) - this.computeHours() * 60L);
    }

    @TransientFinalValueGenerator("seconds")
    private int computeSeconds() {
        return (int) (secondOfDay() - this.computeHours() * 3600L - this.computeMinutes() * 60L);
    }
}
