/*
 * Represents a local date and time with nanosecond precision. For comparison and serialization it
 * is stored as a second count plus a nanosecond-of-second, and the calendar date and time of day
 * are kept alongside as transient fields. Every factory and arithmetic result goes through the
 * private constructor, where TimeSugar turns the date and time fields into the second count. The
 * reader constructor goes the other way: it reads the count and the nanos and rebuilds date and
 * time through computeDate and computeTime. Arithmetic, differences and zone conversion round-trip
 * through java.time types, while equality, hashing and ordering look only at the two stored
 * numbers.
 */
package com.calnolio.base.time;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.TransientFinalValueGenerator;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.sugar.CheckedIllegalArgumentException;
import com.calnolio.base.sugar.SweetComparable;
import com.calnolio.base.time._internal.TimeSugar;

import java.io.IOException;
import java.time.DateTimeException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Objects;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

public final class LocalDateTimeInNanos extends FacelessBeamableValue implements SweetComparable<LocalDateTimeInNanos> {
    /**
     * BEAM_INFO must be declared before FIRST and LAST because building them runs
     * BEAM_INFO.validate, and static fields initialize top to bottom. Below them it would still be
     * null at that point.
     */
    private static final BeamInfo<LocalDateTimeInNanos> BEAM_INFO = BeamInfo.of(LocalDateTimeInNanos.class, 779, 3993);
    public static final LocalDateTimeInNanos FIRST = LocalDateTimeInNanos.of(LocalDate.FIRST, LocalTimeInNanos.FIRST);
    public static final LocalDateTimeInNanos LAST = LocalDateTimeInNanos.of(LocalDate.LAST, LocalTimeInNanos.LAST);

    /**
     * Reads the clock in the JVM default time zone and copies its fields, nanoseconds included,
     * into the date and time types.
     */
    public static LocalDateTimeInNanos now() {
        java.time.LocalDateTime now = java.time.LocalDateTime.now();
        LocalDate d = LocalDate.of(now.getYear(), now.getMonthValue(), now.getDayOfMonth());
        LocalTimeInNanos t = LocalTimeInNanos.of(now.getHour(), now.getMinute(), now.getSecond(), now.getNano());
        return of(d, t);
    }

    public static LocalDateTimeInNanos of(int year, int month, int day, int hour, int minute, int second, int nano) {
        return new LocalDateTimeInNanos(LocalDate.of(year, month, day), LocalTimeInNanos.of(hour, minute, second, nano));
    }

    /**
     * Applies the same checks as the seven-argument of, run through
     * CheckedIllegalArgumentException.validate so that the signature carries the checked exception
     * type.
     */
    public static LocalDateTimeInNanos tryOf(int year, int month, int day, int hour, int minute, int second, int nano) throws CheckedIllegalArgumentException {
        return CheckedIllegalArgumentException.validate(() -> of(year, month, day, hour, minute, second, nano));
    }

    public static LocalDateTimeInNanos of(@NotNull LocalDate date, @NotNull LocalTimeInNanos timeInNanos) {
        return new LocalDateTimeInNanos(date, timeInNanos);
    }


    /**
     * Second count derived from the date and time. Together with nanoOfSecond it is the only state
     * read from the stream and the only state used by equals, hashCode and compareTo.
     */
    private final long epochSeconds;
    private final int nanoOfSecond;
    /**
     * Derived views, rebuilt from epochSeconds and nanoOfSecond after reading, hence transient.
     */
    @NotNull private final transient LocalDate date;
    @NotNull private final transient LocalTimeInNanos time;

    private LocalDateTimeInNanos(LocalDate date, LocalTimeInNanos timeInNanos) {
        this.date = Objects.requireNonNull(date, "date is null");
        this.time = Objects.requireNonNull(timeInNanos, "timeInNanos is null");
        this.epochSeconds =
            TimeSugar.toEpochSeconds(date.year(), date.month(), date.day(), timeInNanos.hours(), timeInNanos.minutes(), timeInNanos.seconds());
        this.nanoOfSecond = timeInNanos.nanos();
        // Runs last so that validation sees every field already assigned.
        BEAM_INFO.validate(this);
    }

    LocalDateTimeInNanos(BeamableObjectReader beam, GenericReader<?>[] generics) throws IOException {
        super(beam);
        // The long second count is read before the int nanos. The derived fields come after both
        // because computeDate and computeTime read them.
        ValueReader reader = beam.position("yyyymmddSecondOfDay");
        this.epochSeconds = reader.readLong();
        this.nanoOfSecond = reader.readInt();
        this.date = computeDate();
        this.time = computeTime();
        beam.validate(this, BEAM_INFO);
    }


    @NotNull
    public LocalDate date() {
        return this.date;
    }

    @NotNull
    public LocalTimeInNanos timeInNanos() {
        return this.time;
    }

    /**
     * Adds the duration's total nanoseconds through java.time.LocalDateTime, carrying across day,
     * month and year boundaries; e.g. 2024-02-28T23:00 plus one hour gives 2024-02-29T00:00. A
     * result outside java.time's range raises DateTimeException, which is rethrown as
     * IllegalArgumentException.
     */
    @NotNull
    public LocalDateTimeInNanos plus(@NotNull DurationInNanos durationInNanos) {
        Objects.requireNonNull(durationInNanos);
        try {
            java.time.LocalDateTime res =
                java.time.LocalDateTime.of(this.date.year(), this.date.month(), this.date.day(), this.time.hours(), this.time.minutes(), this.time.seconds(), this.time.nanos())
                    .plusNanos(durationInNanos.total());
            return new LocalDateTimeInNanos(
                LocalDate.of(res.getYear(), res.getMonthValue(), res.getDayOfMonth()),
                LocalTimeInNanos.of(res.getHour(), res.getMinute(), res.getSecond(), res.getNano())
            );
        } catch (DateTimeException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Mirror of plus that subtracts the nanoseconds; e.g. 2024-03-01T00:00 minus 1 ns gives
     * 2024-02-29T23:59:59.999999999.
     */
    @NotNull
    public LocalDateTimeInNanos minus(@NotNull DurationInNanos durationInNanos) {
        Objects.requireNonNull(durationInNanos);
        try {
            java.time.LocalDateTime res =
                java.time.LocalDateTime.of(this.date.year(), this.date.month(), this.date.day(), this.time.hours(), this.time.minutes(), this.time.seconds(), this.time.nanos())
                    .minusNanos(durationInNanos.total());
            return new LocalDateTimeInNanos(
                LocalDate.of(res.getYear(), res.getMonthValue(), res.getDayOfMonth()),
                LocalTimeInNanos.of(res.getHour(), res.getMinute(), res.getSecond(), res.getNano())
            );
        } catch (DateTimeException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns signed nanoseconds from this to other, negative when other is earlier. The result is
     * computed by java.time on the field values, so no time zone is involved. Spans too long for a
     * long nanosecond count (about 292 years) make ChronoUnit.NANOS.between throw
     * ArithmeticException.
     */
    @NotNull
    public DurationInNanos until(@NotNull LocalDateTimeInNanos other) {
        Objects.requireNonNull(other);
        java.time.LocalDateTime t1 = java.time.LocalDateTime.of(this.date.year(), this.date.month(), this.date.day(), this.time.hours(), this.time.minutes(), this.time.seconds(), this.time.nanos());
        java.time.LocalDateTime t2 = java.time.LocalDateTime
            .of(other.date.year(), other.date.month(), other.date.day(), other.time.hours(), other.time.minutes(), other.time.seconds(), other.time.nanos());

        return DurationInNanos.of(ChronoUnit.NANOS.between(t1, t2));
    }

    /**
     * Reads the fields as wall-clock time in the JVM default zone and converts to UTC; e.g. with
     * the default zone at UTC+02:00, 2024-06-01T12:00 becomes 10:00 UTC. For a time inside a
     * daylight-saving gap, ZonedDateTime.of moves forward by the gap length, and in an overlap it
     * takes the earlier offset.
     */
    @NotNull
    public InstantInNanos toInstantInNanos() {
        ZonedDateTime zdt = ZonedDateTime
            .of(this.date.year(), this.date.month(), this.date.day(), this.time.hours(), this.time.minutes(), this.time.seconds(), this.time.nanos(),
                TimeZone.getDefault().toZoneId()).withZoneSameInstant(ZoneOffset.UTC);
        return new InstantInNanos(
            LocalDate.of(zdt.getYear(), zdt.getMonthValue(), zdt.getDayOfMonth()),
            LocalTimeInNanos.of(zdt.getHour(), zdt.getMinute(), zdt.getSecond(), zdt.getNano())
        );
    }

    @Override
    public int compareTo(@NotNull LocalDateTimeInNanos other) {
        Objects.requireNonNull(other);
        // Orders by whole seconds first and by nanos only on a tie; e.g. (10 s, 7 ns) sorts after
        // (10 s, 5 ns) and before (11 s, 0 ns).
        int cmp = Long.compare(this.epochSeconds, other.epochSeconds);
        return cmp != 0 ? cmp : Integer.compare(this.nanoOfSecond, other.nanoOfSecond);
    }

    @Override
    public String toString() {
        return this.date.toString() + 'T' + this.time.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LocalDateTimeInNanos that = (LocalDateTimeInNanos) o;
        // Uses only the stored numbers, matching compareTo, so values that compare as 0 are equal
        // and hash alike.
        return this.epochSeconds == that.epochSeconds && this.nanoOfSecond == that.nanoOfSecond;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.epochSeconds, this.nanoOfSecond);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }


    // transient fields

    @TransientFinalValueGenerator("date")
    private LocalDate computeDate() {
        // Rejects a stored count that TimeSugar treats as out of range before any conversion
        // happens.
        if (TimeSugar.isEpochSecondsInvalid(this.epochSeconds)) throw new IllegalArgumentException("yyyymmddSecondOfDay out of allowed range, was " + this.epochSeconds);
        // Interprets the count at offset UTC, so no zone shift applies; e.g. 86400 seconds and 0
        // nanos give 1970-01-02.
        java.time.LocalDateTime asLocalDateTime = java.time.LocalDateTime.ofEpochSecond(this.epochSeconds, this.nanoOfSecond, ZoneOffset.UTC);
        return LocalDate.of(asLocalDateTime.getYear(), asLocalDateTime.getMonthValue(), asLocalDateTime.getDayOfMonth());
    }

    @TransientFinalValueGenerator("time")
    private LocalTimeInNanos computeTime() {
        // Repeats computeDate's check and UTC conversion, so each generator works on its own.
        if (TimeSugar.isEpochSecondsInvalid(this.epochSeconds)) throw new IllegalArgumentException("yyyymmddSecondOfDay out of allowed range, was " + this.epochSeconds);
        java.time.LocalDateTime asLocalDateTime = java.time.LocalDateTime.ofEpochSecond(this.epochSeconds, this.nanoOfSecond, ZoneOffset.UTC);
        return LocalTimeInNanos.of(asLocalDateTime.getHour(), asLocalDateTime.getMinute(), asLocalDateTime.getSecond(), asLocalDateTime.getNano());
    }

}
