/*
 * Stateless helpers that convert between epoch milliseconds, epoch seconds, epoch days and second
 * of day, rounding negative inputs toward the earlier instant, and turn an epoch day into a packed
 * yyyymmdd int. The date path runs calcYYYYMMDD → calcYearAndDayOfYear, which peels off 400-year
 * cycles counted from 2000, then centuries, four-year groups and single years to get year * 1_000
 * + zero-based day of year, then calcMonthDay maps that day onto month * 100 + day.
 */
package com.calnolio.base.time._internal;

/**
 * Safe arithmetic for seconds, days, weeks...
 */
public final class TimeMachine {

    /**
     * Days from 1970-01-01 to 2000-01-01: 30 * 365 plus 7 leap days.
     */
    private static final int Y2K_EPOCH_DAYS = 10957;
    private static final int DAYS_PER_CENTURY = 36525;
    private static final int DAYS_PER_CENTURY_NO_LEAP = 36524;
    private static final int DAYS_PER_400_YEARS = 146097;
    private static final int DAYS_PER_4_YEARS = 4 * 365 + 1;
    /**
     * Days before each month in a non-leap year, index 0 being January; leap years are adjusted in
     * calcMonthDay.
     */
    private static final int[] CUMULATIVE_DAYS_BEFORE_MONTH = new int[]{0, 31, (31 + 28), (31 + 28 + 31), (31 + 28 + 31 + 30),
            (31 + 28 + 31 + 30 + 31), (31 + 28 + 31 + 30 + 31 + 30),
            (31 + 28 + 31 + 30 + 31 + 30 + 31),
            (31 + 28 + 31 + 30 + 31 + 30 + 31 + 31),
            (31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30),
            (31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31),
            (31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31 + 30)};

    private TimeMachine() {
    }

    public static long calcEpochSecond(int epochDay, int secondOfDay) {
        assert secondOfDay >= 0 && secondOfDay < 86400;
        // Multiplying by a long literal keeps large day counts from overflowing int.
        return epochDay * 86400L + secondOfDay;
    }

    public static int calcEpochDay(long epochSecond) {
        if (epochSecond >= 0) {
            return (int) (epochSecond / 86400L);
        } else {
            // Floor division: -1 gives 0 / 86400 - 1 = -1, and -86401 gives -86400 / 86400 - 1 =
            // -2.
            return (int) ((epochSecond + 1) / 86400L) - 1;
        }
    }

    /**
     * Calculate epoch second from epoch millisecond.
     *
     * <p> Returned second not absolute: epoch second benefits over epoch
     * millisecond when it comes to epoch day calculation, remainder calculation,
     * etc.
     */
    public static long calcEpochSecond(long epochMilli) {
        // Negative values not on a whole second round down, so -1 ms gives second -1;
        // calcAbsMilliSecond then supplies 999 to make the pair add up to -1 ms.
        if (epochMilli >= 0 || epochMilli % 1_000 == 0) {
            return epochMilli / 1_000;
        } else {
            return epochMilli / 1_000 - 1;
        }
    }

    /**
     * Calculate the absolute millisecond from {@code epochMilli}.
     */
    public static int calcAbsMilliSecond(long epochMilli) {
        int milliSecond = (int) (Math.abs(epochMilli) % 1_000);
        if (epochMilli >= 0 || milliSecond == 0) {
            return milliSecond;
        } else {
            return 1_000 - milliSecond;
        }
    }

    /**
     * Calculate the second of the day.
     */
    public static int calcDaySecond(long epochSecond) {
        // Java's remainder keeps the sign, so -1 yields -1 and is shifted to 86399.
        int daySecond = (int) (epochSecond % 86400L);
        return daySecond >= 0 ? daySecond : 86400 + daySecond;
    }

    public static int calcYYYYMMDD(int epochDay) {
        final int yearAndDay = calcYearAndDayOfYear(epochDay);
        // For negative years the packed value is year * 1_000 - day, so truncating division
        // recovers the year and the absolute remainder the day; the result is negated afterwards
        // so its digits stay intact.
        final int year = yearAndDay / 1_000;
        final int dayOfYear = Math.abs(yearAndDay % 1_000);
        final int yyyymmdd = Math.abs(year * 10_000) + calcMonthDay(year, dayOfYear);
        return year < 0 ? -yyyymmdd : yyyymmdd;
    }

    private static boolean isLeapYear(int year) {
        return ((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0);
    }

    /**
     * @return year and dayOfYear: {@code year * 1_000 + dayOfYear}. Example:
     * {@code 2020 * 1_000 + 1} (January 2, 2020).
     */
    private static int calcYearAndDayOfYear(int days) {
        if (days >= Y2K_EPOCH_DAYS) {
            days -= Y2K_EPOCH_DAYS;
            int numOf400Years = days / DAYS_PER_400_YEARS;
            int extractedYear = 2000 + 400 * numOf400Years;
            days -= numOf400Years * DAYS_PER_400_YEARS;
            assert days < DAYS_PER_400_YEARS;

            // The first century of each cycle starts with a leap year divisible by 400 and so has
            // 36525 days.
            if (days < DAYS_PER_CENTURY) {
                // first century of the 400 years starts with a leap year
                return calcYearWithin400Years(extractedYear, days);
            }
            days -= DAYS_PER_CENTURY;

            // The remaining days fit in at most three 36524-day centuries; the +1 counts the
            // century already removed, so 2 * 36524 + 5 days lands on day 5 of 2300.
            int numOfCenturies = days / DAYS_PER_CENTURY_NO_LEAP;
            extractedYear += 100 * (numOfCenturies + 1);
            days -= numOfCenturies * DAYS_PER_CENTURY_NO_LEAP;
            return calcYearWithinCentury(extractedYear, days);
        } else {
            // Moves the day forward by whole 400-year cycles, which repeat the calendar exactly,
            // then subtracts the same years; day 0 becomes 146097, resolves to 2370, then 1970.
            int numOf400Years = (Y2K_EPOCH_DAYS - days) / DAYS_PER_400_YEARS + 1;
            int yearAndDay = calcYearAndDayOfYear(days + numOf400Years * DAYS_PER_400_YEARS);
            final int year = yearAndDay / 1_000;
            final int dayOfYear = yearAndDay - (year * 1_000);
            assert dayOfYear >= 0 && dayOfYear < 366;
            int compensatedYear = year - 400 * numOf400Years;
            return compensatedYear >= 0 ? compensatedYear * 1_000 + dayOfYear : compensatedYear * 1_000 - dayOfYear;
        }
    }

    private static int calcYearWithin400Years(int centuryStartYear, int days) {
        assert days < DAYS_PER_CENTURY;
        assert centuryStartYear % 400 == 0;

        // Within such a century every fourth year from the start is a leap year: 25 groups of 1461
        // days.
        int numOf4Years = days / DAYS_PER_4_YEARS;
        int extractedYear = centuryStartYear + 4 * numOf4Years;
        days -= numOf4Years * (DAYS_PER_4_YEARS);

        return calcYearWithin4Years(extractedYear, days);
    }

    private static int calcYearWithinCentury(int centuryStartYear, int days) {
        assert days < DAYS_PER_CENTURY_NO_LEAP;
        // A century start not divisible by 400 is not a leap year, so its first four years hold 4
        // * 365 days before regular groups of four resume.
        if (days < 365 * 4) {
            // first four years of such a century have no leap year
            int year = days / 365;
            return (centuryStartYear + year) * 1_000 + (days - (year * 365));
        }
        days -= 365 * 4;
        int numOf4Years = days / DAYS_PER_4_YEARS;
        int extractedYear = centuryStartYear + 4 + 4 * numOf4Years;
        days -= numOf4Years * DAYS_PER_4_YEARS;
        return calcYearWithin4Years(extractedYear, days);
    }

    private static int calcYearWithin4Years(int quadStartYear, int days) {
        assert quadStartYear % 4 == 0;
        assert days < DAYS_PER_4_YEARS;

        if (days < 366) {
            // first year of the quad is a leap year
            return quadStartYear * 1_000 + days;
        }
        days -= 366;

        // three years: 365, 365, 365
        final int year = days / 365;
        // Example: 741 days leaves 375 after the leap year, giving year offset 1, so the year is
        // the group start + 2 and the day is 10.
        return (quadStartYear + 1 + year) * 1_000 + (days - (year * 365));
    }

    /**
     * Takes a zero-based day of year; in a leap year day 59 returns 229 and later days are shifted
     * back one, so leap-year day 60 gives 301.
     */
    private static int calcMonthDay(int year, int dayOfYear) {
        assert dayOfYear < 366;

        int month;
        if (dayOfYear < CUMULATIVE_DAYS_BEFORE_MONTH[1]) {
            return 100 + dayOfYear + 1;

        } else if (dayOfYear < CUMULATIVE_DAYS_BEFORE_MONTH[2]) {
            return 200 + dayOfYear + 1 - CUMULATIVE_DAYS_BEFORE_MONTH[1];

        } else if (isLeapYear(year)) {
            if (dayOfYear == CUMULATIVE_DAYS_BEFORE_MONTH[2]) {
                return 229;
            }
            --dayOfYear;
        }
        for (month = 3; month < 12; month++) { // Jan and Feb handled above
            if (dayOfYear < CUMULATIVE_DAYS_BEFORE_MONTH[month]) {
                return month * 100 + dayOfYear + 1 - CUMULATIVE_DAYS_BEFORE_MONTH[month - 1];
            }
        }
        // Days past November's cumulative total fall in December.
        return 1_200 + dayOfYear + 1 - CUMULATIVE_DAYS_BEFORE_MONTH[11];
    }
}
