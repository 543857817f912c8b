/*
 * Represents a time of day as milliseconds since midnight, held in the inherited value. Instances
 * come from field values through of, from "HH:mm:ss.SSS" text through parse, or from a beam
 * reader, which reads the same string that write emits through toString. Both constructors pass
 * the new instance to a BEAM_INFO validation step. calcSecondOfDay overrides the base class hook
 * by dropping the millisecond part.
 */
package com.calnolio.base.time;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableParticleReader;
import com.calnolio.base.scotty.underthehood.BeamableParticleWriter;
import com.calnolio.base.time._internal.AbstractLocalTime;
import com.calnolio.base.time._internal.ParseSugar;
import com.calnolio.base.time._internal.TimeSugar;

import java.io.IOException;

/**
 * A time of day down to the millisecond, format "HH:mm:ss.SSS".
 */
public final class LocalTimeInMillis extends AbstractLocalTime<LocalTimeInMillis> {
    /**
     * BEAM_INFO must be declared before FIRST and LAST. Their constructor calls BEAM_INFO.validate
     * during static initialization, and if the fields were reordered it would still be null at
     * that point.
     */
    public static final BeamInfo<LocalTimeInMillis> BEAM_INFO = BeamInfo.ofParticle(LocalTimeInMillis.class, 779, 5932);
    public static final LocalTimeInMillis FIRST = new LocalTimeInMillis(0L);
    /**
     * 86,399,999 ms is 23:59:59.999, the last millisecond of a 24-hour day.
     */
    public static final LocalTimeInMillis LAST = new LocalTimeInMillis(86_399_999L);


    /**
     * Each field is range-checked, so a leap second of 60 is rejected. For example, 01:02:03.004
     * gives (3600 + 120 + 3) * 1000 + 4 = 3,723,004.
     */
    public static LocalTimeInMillis of(int hour, int minute, int second, int millis) {
        if (hour < 0 || hour > 23) throw new IllegalArgumentException("hour out of range, was " + hour);
        if (minute < 0 || minute > 59) throw new IllegalArgumentException("minute of range, was " + minute);
        if (second < 0 || second > 59) throw new IllegalArgumentException("second out of range, was " + second);
        if (millis < 0 || millis > 999) throw new IllegalArgumentException("millis out of range, was " + millis);
        return new LocalTimeInMillis((hour * 3600L + minute * 60L + second) * 1000L + millis);
    }


    LocalTimeInMillis(long millisOfDay) {
        super(millisOfDay);
        BEAM_INFO.validate(this);
    }

    /**
     * A round trip only works while write's toString layout and parseMillisOfDay agree on
     * character positions.
     */
    LocalTimeInMillis(BeamableParticleReader beam) throws IOException {
        super(parseMillisOfDay(beam.readString()));
        beam.validate(this, BEAM_INFO);
    }


    static void write(LocalTimeInMillis value, BeamableParticleWriter writer) throws IOException {
        writer.writeString(value.toString());
    }

    static LocalTimeInMillis parse(String s) throws IOException {
        return new LocalTimeInMillis(parseMillisOfDay(s));
    }

    /**
     * The colons must sit at offsets 2 and 5 of the extracted time part. Two-digit fields are read
     * at 0, 3 and 6, and a three-digit fraction from offset 8. For example, "12:34:56.789" gives
     * 45,296 * 1000 + 789 = 45,296,789.
     */
    private static long parseMillisOfDay(String s) throws IOException {
        String timePart = ParseSugar.extractTimePart(s);
        ParseSugar.ensureChar(timePart, 2, ':');
        ParseSugar.ensureChar(timePart, 5, ':');
        return (ParseSugar.parseNN(timePart, 0) * 3600L +
            ParseSugar.parseNN(timePart, 3) * 60L +
            ParseSugar.parseNN(timePart, 6)) * 1000L +
            ParseSugar.parseFraction(timePart, 8, 3);
    }


    /**
     * The millisecond part is the remainder, e.g. 3,723,004 gives 4.
     */
    public int millis() {
        return (int) (this.value % 1000L);
    }

    @Override
    public String toString() {
        return TimeSugar.twoDigits(this.hours()) + ':' + TimeSugar.twoDigits(this.minutes()) + ':' + TimeSugar.twoDigits(this.seconds())
            + '.' + TimeSugar.threeDigits(this.millis());
    }


    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    /**
     * The division truncates, e.g. 3,723,004 gives 3723.
     */
    @Override protected long calcSecondOfDay() {
        return this.value / 1000L;
    }
}
