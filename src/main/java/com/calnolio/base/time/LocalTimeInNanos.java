/*
 * Represents a time of day as nanoseconds since midnight in a long. Because the constructor is
 * private, of is the only way to build new values beyond FIRST and LAST. toString renders the
 * fraction padded to nine digits, and calcSecondOfDay divides by 10^9 for the base class.
 */
package com.calnolio.base.time;

import com.calnolio.base.time._internal.AbstractLocalTime;
import com.calnolio.base.time._internal.TimeSugar;

/**
 * A time of day down to the nanosecond, format "HH:mm:ss.nnnnnnnnn".
 */
public final class LocalTimeInNanos extends AbstractLocalTime<LocalTimeInNanos> {
    public static final LocalTimeInNanos FIRST = new LocalTimeInNanos(0L);
    /**
     * 86,399,999,999,999 ns is 23:59:59.999999999.
     */
    public static final LocalTimeInNanos LAST = new LocalTimeInNanos(86_399_999_999_999L);


    public static LocalTimeInNanos of(int hour, int minute, int second, int nanos) {
        if (hour < 0 || hour > 23) throw new IllegalArgumentException("hour out of range, was " + hour);
        if (minute < 0 || minute > 59) throw new IllegalArgumentException("minute of range, was " + minute);
        if (second < 0 || second > 59) throw new IllegalArgumentException("second out of range, was " + second);
        if (nanos < 0 || nanos > 999_999_999) throw new IllegalArgumentException("nanos out of range, was " + nanos);
        // The long arithmetic matters because 23:59:59 is 86,399 s, and times 10^9 that far
        // exceeds int range.
        return new LocalTimeInNanos((hour * 3600L + minute * 60L + second) * 1_000_000_000L + nanos);
    }


    private LocalTimeInNanos(long nanosOfDay) {
        super(nanosOfDay);
    }


    public int nanos() {
        return (int) (this.value % 1_000_000_000L);
    }

    @Override
    public String toString() {
        // %09d pads the fraction, so 5 ns prints as ".000000005".
        return TimeSugar.twoDigits(this.hours()) + ':' + TimeSugar.twoDigits(this.minutes()) + ':' + TimeSugar.twoDigits(this.seconds())
            + '.' + String.format("%09d", this.nanos());
    }


    /**
     * For example, 3,723,000,000,005 ns gives second 3723.
     */
    @Override protected long calcSecondOfDay() {
        return this.value / 1_000_000_000L;
    }
}
