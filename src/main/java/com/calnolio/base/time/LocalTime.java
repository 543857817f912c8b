/*
 * Represents a wall-clock time of day at one-second resolution, held as a second-of-day value in
 * AbstractLocalTime. The public factories range-check hour, minute and second before building.
 * Arithmetic wraps around midnight, while until measures within a single day. The serialized form
 * is the HH:MM:SS text from toString: write emits it, and the reader constructor and parse turn it
 * back into a second count.
 */
package com.calnolio.base.time;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableParticleReader;
import com.calnolio.base.scotty.underthehood.BeamableParticleWriter;
import com.calnolio.base.sugar.CheckedIllegalArgumentException;
import com.calnolio.base.time._internal.AbstractLocalTime;
import com.calnolio.base.time._internal.ParseSugar;
import com.calnolio.base.time._internal.TimeSugar;

import java.io.IOException;
import java.time.temporal.ChronoUnit;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class LocalTime extends AbstractLocalTime<LocalTime> {
    /**
     * Declared ahead of FIRST and LAST because their constructors call BEAM_INFO.validate during
     * static initialization.
     */
    public static final BeamInfo<LocalTime> BEAM_INFO = BeamInfo.ofParticle(LocalTime.class, 779, 5931);
    public static final LocalTime FIRST = new LocalTime(0, 0, 0);
    public static final LocalTime LAST = new LocalTime(23, 59, 59);


    public static LocalTime now() {
        java.time.LocalTime now = java.time.LocalTime.now();
        return new LocalTime(now.getHour(), now.getMinute(), now.getSecond());
    }

    public static LocalTime of(int hour, int minute, int second) {
        if (hour < 0 || hour > 23) throw new IllegalArgumentException("hour out of range, was " + hour);
        if (minute < 0 || minute > 59) throw new IllegalArgumentException("minute of range, was " + minute);
        if (second < 0 || second > 59) throw new IllegalArgumentException("second out of range, was " + second);
        return new LocalTime(hour, minute, second);
    }

    public static LocalTime tryOf(int hour, int minute, int second) throws CheckedIllegalArgumentException {
        return CheckedIllegalArgumentException.validate(() -> of(hour, minute, second));
    }


    /**
     * Package-private entry point that takes a ready second of day and leaves validation to
     * BEAM_INFO.validate.
     */
    LocalTime(int secondOfDay) {
        super(secondOfDay);
        BEAM_INFO.validate(this);
    }

    private LocalTime(int hour, int minute, int second) {
        super(hour * 3600L + minute * 60L + second, hour, minute, second);
        BEAM_INFO.validate(this);
    }

    LocalTime(BeamableParticleReader beam) throws IOException {
        super(parseSecondOfDay(beam.readString()));
        beam.validate(this, BEAM_INFO);
    }


    static void write(LocalTime value, BeamableParticleWriter writer) throws IOException {
        writer.writeString(value.toString());
    }

    static LocalTime parse(String s) throws IOException {
        return new LocalTime(parseSecondOfDay(s));
    }

    /**
     * Requires colons at positions 2 and 5 of the extracted time text and reads the two-digit
     * fields at 0, 3 and 6; e.g. 13:45:30 gives 13*3600 + 45*60 + 30 = 49530.
     */
    private static int parseSecondOfDay(String s) throws IOException {
        String timePart = ParseSugar.extractTimePart(s);
        ParseSugar.ensureChar(timePart, 2, ':');
        ParseSugar.ensureChar(timePart, 5, ':');
        return (int)(ParseSugar.parseNN(timePart, 0) * 3600L +
            ParseSugar.parseNN(timePart, 3) * 60L +
            ParseSugar.parseNN(timePart, 6));
    }


    @NotNull
    public LocalTime plus(@NotNull Duration duration) {
        Objects.requireNonNull(duration);
        return plusSeconds(duration.total());
    }

    @NotNull
    public LocalTime minus(@NotNull Duration duration) {
        Objects.requireNonNull(duration);
        return plusSeconds(-duration.total());
    }

    /**
     * Measures the difference within one day via java.time. It is negative when other is earlier
     * and never wraps past midnight; e.g. 23:00:00 until 01:00:00 gives -79200 seconds.
     */
    @NotNull
    public Duration until(@NotNull LocalTime other) {
        Objects.requireNonNull(other);
        java.time.LocalTime t1 = java.time.LocalTime.of(this.hours(), this.minutes(), this.seconds());
        java.time.LocalTime t2 = java.time.LocalTime.of(other.hours(), other.minutes(), other.seconds());
        return Duration.of(ChronoUnit.SECONDS.between(t1, t2));
    }

    @Override
    public String toString() {
        return TimeSugar.twoDigits(this.hours()) + ':' + TimeSugar.twoDigits(this.minutes()) + ':' + TimeSugar.twoDigits(this.seconds());
    }


    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override protected long calcSecondOfDay() {
        return this.value;
    }


    /**
     * The double modulo folds any shift, whether negative or longer than a day, into 0..86399, and
     * the sum then wraps at a day. E.g. 00:30:00 minus one hour: -3600 folds to 82800, and 1800 +
     * 82800 = 84600, which is 23:30:00. A shift of whole days returns this unchanged.
     */
    private LocalTime plusSeconds(long amountToAdd) {
        long secondsToPlus = ((amountToAdd % 86400L) + 86400L) % 86400L;
        if (secondsToPlus == 0L) return this;
        long sum = this.hours() * 3600L + this.minutes() * 60L + this.seconds() + secondsToPlus;
        return new LocalTime((int)(sum % 86400L));
    }
}
