/*
 * A time of day held as one long whose unit the subclass defines; the subclass turns it into a
 * second of day through calcSecondOfDay, from which hours, minutes and seconds are derived, and
 * every constructor ends by validating that second of day through BEAM_INFO. Ordering and equality
 * use only the raw value, and equality also requires the same concrete class.
 */
package com.calnolio.base.time._internal;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.TransientFinalValueGenerator;
import com.calnolio.base.sugar.SweetComparable;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

abstract public class AbstractLocalTime<T extends AbstractLocalTime> extends BeamableParticle
        implements SweetComparable<T> {

    /**
     * The check runs against calcSecondOfDay, so an instance whose value maps outside the range
     * TimeSugar accepts fails in the constructor.
     */
    public static final BeamInfo<AbstractLocalTime> BEAM_INFO = BeamInfo
            .ofAbstract(AbstractLocalTime.class, 779, 4033)
            .check(v -> TimeSugar.checkSecondOfDay(v.calcSecondOfDay()))
            .build();

    protected final long value;
    private final transient int hours;
    private final transient int minutes;
    private final transient int seconds;

    /**
     * calcSecondOfDay runs here before any subclass constructor body, so it may rely only on value
     * and not on subclass fields.
     */
    protected AbstractLocalTime(long value) {
        this.value = value;
        hours = computeHours();
        minutes = computeMinutes();
        seconds = computeSeconds();
        BEAM_INFO.validate(this);
    }

    /**
     * The given components are stored as passed; validation checks the second of day only, so the
     * caller must pass components that agree with value.
     */
    protected AbstractLocalTime(long value, int hours, int minutes, int seconds) {
        this.value = value;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        BEAM_INFO.validate(this);
    }

    public final int hours() {
        return hours;
    }

    public final int minutes() {
        return minutes;
    }

    public final int seconds() {
        return seconds;
    }

    @Override
    public final int compareTo(@NotNull T o) {
        Objects.requireNonNull(o);
        return Long.compare(value, o.value);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means two different subclasses holding the same value are never
        // equal.
        if (o == null || getClass() != o.getClass()) return false;
        AbstractLocalTime<?> that = (AbstractLocalTime<?>) o;
        return value == that.value;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(value);
    }

    abstract protected long calcSecondOfDay();

    @TransientFinalValueGenerator("hours")
    private int computeHours() {
        return (int) (calcSecondOfDay() / 3_600);
    }

    @TransientFinalValueGenerator("minutes")
    private int computeMinutes() {
        // Example: second of day 3725 gives hours 1 (3725 / 3600), minutes 62 - 60 = 2 and, below,
        // seconds 3725 - 3600 - 120 = 5.
        return (int) ((calcSecondOfDay() / 60) - computeHours() * 60L);
    }

    @TransientFinalValueGenerator("seconds")
    private int computeSeconds() {
        return (int) (calcSecondOfDay() - computeHours() * 3600L - computeMinutes() * 60L);
    }
}
