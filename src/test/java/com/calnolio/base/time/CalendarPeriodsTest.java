/*
 * Checks the calendar period types Year, MonthOfYear, MonthOfYearInterval, WeekOfYear, DayOfMonth,
 * CalendarMonth and WeekDay: stepping, distances, bounds and printed forms. Counts cross the 1970
 * epoch on purpose, and nothing before 1753 is accepted. Weeks follow ISO numbering, with a week
 * 53 in some years, and DayOfMonth runs through a year of 366 days that always holds February 29.
 */
package com.calnolio.base.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CalendarPeriodsTest
{
    @Test
    void year()
    {
        Year y = Year.of(1960);
        // 1960 is a leap year of 366 days; 1900, a century not divisible by 400, has 365. until
        // counts whole years: 1960 to 1970 is 10.
        assertEquals("true 366 365 1960-12-31 1961 10", y.isLeapYear() + " " + y.days() + " " + Year.of(1900).days()
                + " " + y.lastLocalDate() + " " + y.next() + " " + y.until(Year.of(1970)));
        // 2020 has an ISO week 53; the last month of a year is December.
        assertEquals("1960w01 2020w53 1960-12", y.firstWeekOfYear() + " " + Year.of(2020).lastWeekOfYear() + " " + y.lastMonthOfYear());
        assertThrows(IllegalArgumentException.class, () -> Year.of(1752));
    }

    @Test
    void monthOfYearCountsAcrossTheEpoch()
    {
        assertEquals("1970-01 1969-12 1959-12", MonthOfYear.of(1969, 12).next() + " " + MonthOfYear.of(1970, 1).previous()
                + " " + MonthOfYear.of(1960, 1).minus(1));
        // From 1960-01 to 1971-02 is 11 years of 12 months plus 1, so 133.
        assertEquals(133, MonthOfYear.of(1960, 1).until(MonthOfYear.of(1971, 2)));
        // Backward counts are negative: 1970-03 back to 1969-09 is -6.
        assertEquals(-6, MonthOfYear.of(1970, 3).until(MonthOfYear.of(1969, 9)));
        assertTrue(MonthOfYear.of(1969, 12).isBefore(MonthOfYear.of(1970, 1)));
        assertEquals("1960-02-29", MonthOfYear.of(1960, 2).lastLocalDate().toString());
        // 1753-01 is the first month, so previous fails as a state error, while month 13 fails as
        // an argument.
        assertThrows(IllegalStateException.class, () -> MonthOfYear.of(1753, 1).previous());
        assertThrows(IllegalArgumentException.class, () -> MonthOfYear.of(1960, 13));
    }

    @Test
    void monthOfYearIntervalIteratesItsMonths()
    {
        // Both ends are inclusive: November to February gives four months.
        MonthOfYearInterval a = MonthOfYearInterval.of(MonthOfYear.of(1969, 11), MonthOfYear.of(1970, 2));
        StringBuilder months = new StringBuilder();
        for (MonthOfYear m : a)
        {
            months.append(m).append(' ');
        }
        assertEquals("1969-11 1969-12 1970-01 1970-02 ", months.toString());
        assertEquals(4, a.size());
        MonthOfYearInterval b = MonthOfYearInterval.of(MonthOfYear.of(1970, 1), MonthOfYear.of(1970, 6));
        // The overlap is 1970-01 to 1970-02; the union spans from the earlier start to the later
        // end.
        assertEquals("1970-01..1970-02 1969-11..1970-06", a.intersection(b) + " " + a.union(b));
        // Disjoint intervals have a null intersection.
        assertNull(a.intersection(MonthOfYearInterval.of(MonthOfYear.of(1970, 3))));
        assertThrows(IllegalArgumentException.class, () -> MonthOfYearInterval.of(MonthOfYear.of(1970, 2), MonthOfYear.of(1970, 1)));
    }

    @Test
    void weekOfYearFollowsIsoWeeksWithWeek53()
    {
        // 2021-01-03 is a Sunday and 1960-01-01 a Friday, so both fall in the last week of the
        // year before.
        assertEquals("2020w53 1959w53", LocalDate.of(2021, 1, 3).weekOfYear() + " " + LocalDate.of(1960, 1, 1).weekOfYear());
        // 2020 has 53 weeks, so 2020w52 steps to w53; 2019 has 52, so 2019w52 steps to 2020w01.
        assertEquals("2021w01 2020w53 2020w53 2020w01", WeekOfYear.of(2020, 53).next() + " " + WeekOfYear.of(2021, 1).previous()
                + " " + WeekOfYear.of(2020, 52).next() + " " + WeekOfYear.of(2019, 52).next());
        // Weeks run Monday to Sunday, so a week can start in the previous year: 2020w01 starts on
        // 2019-12-30.
        assertEquals("2020-12-28..2021-01-03 2019-12-30", WeekOfYear.of(2020, 53).firstLocalDate() + ".."
                + WeekOfYear.of(2020, 53).lastLocalDate() + " " + WeekOfYear.of(2020, 1).firstLocalDate());
        assertEquals(53, WeekOfYear.of(2020, 1).until(WeekOfYear.of(2021, 1)));
        // Stepping back 60: ten weeks reach 1959w53, since 1959 has 53 weeks, and 50 more reach
        // 1959w03.
        assertEquals("1959w03", WeekOfYear.of(1960, 10).minus(60).toString());
        assertThrows(IllegalArgumentException.class, () -> WeekOfYear.of(2021, 53));
    }

    @Test
    void dayOfMonthGoesRoundALeapYear()
    {
        // Without a year, February 29 always exists, so February 28 steps to 29, and December 31
        // and January 1 wrap into each other.
        assertEquals("--02-29 --03-01 --01-01 --12-31", DayOfMonth.of(2, 28).next() + " " + DayOfMonth.of(2, 29).next()
                + " " + DayOfMonth.of(12, 31).next() + " " + DayOfMonth.of(1, 1).previous());
        // March 5 minus 40: 4 days to March 1, 29 back to February 1, 7 more to January 25. The
        // cycle is 366 days, so minus 365 is plus 1 and plus 366 comes back to the same day.
        assertEquals("--01-25 --03-02 --03-01", DayOfMonth.of(3, 5).minus(40) + " " + DayOfMonth.of(3, 1).minus(365)
                + " " + DayOfMonth.of(3, 1).plus(366));
        assertEquals(1, DayOfMonth.of(2, 29).until(DayOfMonth.of(3, 1)));
        // The distance from February 28 to March 1 passes February 29, so it is 2.
        assertEquals(2, DayOfMonth.of(2, 28).until(DayOfMonth.of(3, 1)));
        // FEBRUARY gives 29 days, matching the February 29 that DayOfMonth accepts.
        assertEquals(29, CalendarMonth.FEBRUARY.days());
        assertThrows(IllegalArgumentException.class, () -> DayOfMonth.of(4, 31));
        assertThrows(IllegalArgumentException.class, () -> DayOfMonth.of(13, 1));
    }

    @Test
    void calendarMonthAndWeekDayOfTheirNumbers()
    {
        // Months count 1 to 12 and week days 1 to 7 with SUNDAY as 7; 13 and 0 are refused.
        assertEquals("FEBRUARY 2 SUNDAY 7", CalendarMonth.of(2) + " " + CalendarMonth.FEBRUARY.value() + " " + WeekDay.of(7) + " " + WeekDay.SUNDAY.value());
        assertThrows(IllegalArgumentException.class, () -> CalendarMonth.of(13));
        assertThrows(IllegalArgumentException.class, () -> WeekDay.of(0));
    }
}
