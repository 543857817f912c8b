/*
 * A nanosecond duration kept in the inherited total and formatted by TimeSugar with 9 fractional
 * digits; it has no beam info, read or write.
 */
package com.calnolio.base.time;

import com.calnolio.base.time._internal.AbstractDuration;
import com.calnolio.base.time._internal.TimeSugar;

import org.jetbrains.annotations.NotNull;

/**
 * A duration in nanoseconds, formatted as ISO-8601 string "PT1H2M3.000000004S".
 */
public final class DurationInNanos extends AbstractDuration<DurationInNanos> {

    public static DurationInNanos of(long nanos) {
        return new DurationInNanos(nanos);
    }

    private DurationInNanos(long nanos) {
        super(nanos);
    }

    @Override
    protected long secondOfDay() {
        // Integer division truncates toward zero. For example, 1_500_000_000 nanoseconds gives 1.
        return total / 1_000_000_000;
    }

    @Override
    protected @NotNull DurationInNanos negated() {
        return new DurationInNanos(-total);
    }

    @Override
    protected DurationInNanos newInstance(long newTotal) {
        return new DurationInNanos(newTotal);
    }

    @Override
    public String toString() {
        return TimeSugar.toDurationString(this, 9);
    }
}
