/*
 * Represents a calendar month of a year, packed into one integer key as year * 100 + month.
 * BEAM_INFO checks the key against years 1753 to 9999 and months 1 to 12. Through the index and
 * ofIndex overrides, each month maps to a zero-based count from 1970-01 and back. Text is read
 * either as a YYYY-MM form or as a bare integer, and it is written as the year, a dash and a
 * two-digit month.
 */
package com.calnolio.base.time;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableParticleReader;
import com.calnolio.base.sugar.CheckedIllegalArgumentException;
import com.calnolio.base.time._internal.ParseSugar;
import com.calnolio.base.time._internal.TimeMachine;
import com.calnolio.base.time._internal.TimeSugar;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MonthOfYear extends Period<MonthOfYear> {
    public static final BeamInfo<MonthOfYear> BEAM_INFO = BeamInfo.ofParticle(MonthOfYear.class, 779, 3690)
        .check(o -> o.year() >= 1753 && o.year() <= 9999 ? null : "year is not within the permitted range")
        .check(o -> o.month() >= 1 && o.month() <= 12 ? null : "month is not within the permitted range")
        .build();
    /**
     * Built with of, so it must come after BEAM_INFO, whose checks those calls run.
     */
    private static final MonthOfYearInterval SUPPORTED_RANGE = MonthOfYearInterval.of(MonthOfYear.of(1753, 1), MonthOfYear.of(9999, 12));


    public static MonthOfYear now() {
        java.time.LocalDate now = java.time.LocalDate.now();
        return new MonthOfYear(now.getYear(), now.getMonthValue());
    }

    public static MonthOfYear of(int year, int month) {
        return new MonthOfYear(year, month);
    }

    public static MonthOfYear tryOf(int year, int month) throws CheckedIllegalArgumentException {
        return CheckedIllegalArgumentException.validate(() -> of(year, month));
    }


    /**
     * Inverse of index, where 0 is 1970-01; e.g. 25 gives 1972-02. For a negative index the year
     * is pulled back by 400 on each return from recursion; e.g. -1 becomes 4799, which is 2369-12,
     * giving 1969-12.
     */
    private static MonthOfYear fromIndex(int index) {
        if (index >= 0) {
            int y = index / 12;
            int m = (index - (y * 12)) + 1;
            return MonthOfYear.of(1970 + y, m);
        } else {
            // shift by 400 years (4800 months) until the index is non-negative
            MonthOfYear e = fromIndex(index + 4800);
            return MonthOfYear.of(e.year() - 400, e.month());
        }
    }


    private MonthOfYear(int year, int month) {
        super(year * 100 + month);
        BEAM_INFO.validate(this);
    }

    MonthOfYear(BeamableParticleReader beam) throws IOException {
        super(beam, MonthOfYear::parse);
        beam.validate(this, BEAM_INFO);
    }


    /**
     * Accepts two forms, and both yield the year * 100 + month key. The first is YYYY-MM with an
     * optional leading minus, whose position 7 ensureLengthOrSeparator checks against the end of
     * the text or '-' or 'T'. The second is a bare integer. E.g. 2024-03 and 202403 each give
     * 202403.
     */
    private static int parse(String s) throws IOException {
        int start = 0;
        boolean minus = ParseSugar.isMinus(s, start);
        if (minus) start++;

        if (ParseSugar.isChar(s, '-', start + 4)) {
            ParseSugar.ensureLengthOrSeparator(s, start + 7, '-', 'T');
            int y = ParseSugar.parseNNNN(s, start);
            int m = ParseSugar.parseNN(s, start + 5);
            return minus ? -(y * 100 + m) : y * 100 + m;
        } else {
            long idx = ParseSugar.parseInteger(s);
            int y, m;
            // An integer under a million in magnitude is taken as a packed year and month. A
            // larger one goes through TimeMachine to a yyyymmdd date whose year and month are
            // split out; e.g. 20240315 gives 2024 and 3.
            if (Math.abs(idx) < 1000000) {
                y = (int)idx / 100;
                m = (int)idx % 100;
            } else {
                int yyyymmdd = TimeMachine.calcYYYYMMDD(TimeMachine.calcEpochDay(TimeMachine.calcEpochSecond(idx)));
                y = yyyymmdd / 10000;
                m = (yyyymmdd % 10000) / 100;
            }
            return y * 100 + m;
        }
    }


    public int year() {
        return this.key / 100;
    }

    public int month() {
        // Takes the absolute value so that a negative key still yields a month in 1..12, while
        // year keeps the sign; e.g. key -4403 gives year -44 and month 3.
        return Math.abs(this.key) % 100;
    }

    @NotNull
    public CalendarMonth calendarMonth() {
        return CalendarMonth.of(this.month());
    }

    @NotNull
    public LocalDate firstLocalDate() {
        return LocalDate.of(this.year(), this.month(), 1);
    }

    @NotNull
    public LocalDate lastLocalDate() {
        return LocalDate.of(this.year(), this.month(), TimeSugar.getLastDayOfMonth(this.year(), this.month()));
    }

    public int days() {
        return TimeSugar.getLastDayOfMonth(this.year(), this.month());
    }


    @NotNull
    @Override
    public MonthOfYearInterval allSupported() {
        return SUPPORTED_RANGE;
    }

    @Override
    public int index() {
        int year = this.year();
        // Counts zero-based months since 1970-01, negative before it; e.g. 1972-02 gives 25,
        // 1969-12 gives -1 and 1969-01 gives -12.
        return year >= 1970 ? ((year - 1970) * 12 + this.month() - 1) : -( ((1969 - year) * 12) + (13 - this.month()));
    }

    @Override
    public String toString() {
        return this.year() + "-" + TimeSugar.twoDigits(this.month());
    }


    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }


    @Override
    @Nullable
    String label() {
        return WeekOfYear.isValid(this.year(), this.month()) ? null : "invalid value, was " + this.key;
    }

    @Override
    MonthOfYear ofIndex(int i) {
        return fromIndex(i);
    }
}
