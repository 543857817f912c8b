package com.calnolio.base.time._internal;

import java.io.IOException;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.WeekFields;

import org.jetbrains.annotations.Nullable;

/**
 * Sugar for calendar calculations and formats (Gregorian calendar, UTC, ISO-8601 weeks).
 */
public final class TimeSugar {

    /** A date that is in ISO week 1 of every year (January 4th). */
    public static final LocalDate DATE_IN_WEEK_1 = LocalDate.of(2000, 1, 4);

    /** Epoch seconds of 1753-01-01T00:00:00Z and 9999-12-31T23:59:59Z. */
    private static final long FIRST_EPOCH_SECOND = -6847804800L;
    private static final long LAST_EPOCH_SECOND = 253402300799L;

    private TimeSugar() {
    }

    public static boolean isLeapYear(int year) {
        return java.time.Year.isLeap(year);
    }

    public static int getLastDayOfMonth(int year, int month) {
        return Month.of(month).length(isLeapYear(year));
    }

    /**
     * @return the last day the month can have in any year (29 for February)
     */
    public static int getLastDayOfMonth(int month) {
        return Month.of(month).maxLength();
    }

    /**
     * @return the number of ISO-8601 weeks of the year, 52 or 53
     */
    public static int weeks(int year) {
        // December 28th is always in the last week of its year
        return LocalDate.of(year, 12, 28).get(WeekFields.ISO.weekOfWeekBasedYear());
    }

    public static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public static String threeDigits(int value) {
        return value < 10 ? "00" + value : value < 100 ? "0" + value : String.valueOf(value);
    }

    /**
     * @return the UTC epoch seconds of the given date and time
     * @throws IllegalArgumentException if a field is out of range
     */
    public static long toEpochSeconds(int year, int month, int day, int hour, int minute, int second) {
        try {
            return LocalDateTime.of(year, month, day, hour, minute, second).toEpochSecond(ZoneOffset.UTC);
        } catch (DateTimeException e) {
            // rewrite exception type
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @return true if outside 1753-01-01T00:00:00Z .. 9999-12-31T23:59:59Z
     */
    public static boolean isEpochSecondsInvalid(long epochSeconds) {
        return epochSeconds < FIRST_EPOCH_SECOND || epochSeconds > LAST_EPOCH_SECOND;
    }

    /**
     * @return the given UTC date and time in the system default time zone
     */
    public static ZonedDateTime toZonedDateTime(int year, int month, int day, int hour, int minute, int second,
            int nanoOfSecond) {
        return ZonedDateTime.of(year, month, day, hour, minute, second, nanoOfSecond, ZoneOffset.UTC)
                .withZoneSameInstant(ZoneId.systemDefault());
    }

    /**
     * @return the UTC date and time of the epoch milliseconds
     */
    public static ZonedDateTime toZonedDateTime(long epochMillis) {
        return java.time.Instant.ofEpochMilli(epochMillis).atZone(ZoneOffset.UTC);
    }

    public static @Nullable String checkSecondOfDay(long secondOfDay) {
        return secondOfDay >= 0 && secondOfDay < 86_400 ? null : "second of day out of range, was " + secondOfDay;
    }

    /**
     * Formats a duration as ISO-8601 "PT1H2M3.004S" (each part signed, "PT0S" if zero).
     *
     * @param digits the digits of the fraction of a second the duration's total counts in
     */
    public static String toDurationString(AbstractDuration<?> duration, int digits) {
        final long fraction = duration.total() % (long) Math.pow(10, digits);
        final StringBuilder result = new StringBuilder("PT");
        if (duration.hours() != 0) {
            result.append(duration.hours()).append('H');
        }
        if (duration.minutes() != 0) {
            result.append(duration.minutes()).append('M');
        }
        if (duration.seconds() != 0 || fraction != 0 || result.length() == 2) {
            result.append(duration.seconds() == 0 && fraction < 0 ? "-0" : String.valueOf(duration.seconds()));
            if (fraction != 0) {
                result.append('.').append(String.format("%0" + digits + "d", Math.abs(fraction)));
            }
            result.append('S');
        }
        return result.toString();
    }

    /**
     * Parses the format of {@link #toDurationString(AbstractDuration, int)}.
     *
     * @return the total in units of 10^-digits seconds
     */
    public static long parseDuration(String text, int digits) throws IOException {
        ParseSugar.ensureChar(text, 0, 'P');
        ParseSugar.ensureChar(text, 1, 'T');
        final long unit = (long) Math.pow(10, digits);
        long total = 0;
        for (ParseSugar.Part part : ParseSugar.split(text, 2)) {
            if (part.identifier != 'S' || digits == 0) {
                part.ensureNoFraction(text);
            }
            switch (part.identifier) {
                case 'H' -> total += part.integer() * 3_600 * unit;
                case 'M' -> total += part.integer() * 60 * unit;
                case 'S' -> total += part.integer() * unit + part.fraction(digits);
                default -> throw new IOException("could not parse '" + text + "': unknown part " + part.identifier);
            }
        }
        return total;
    }
}
