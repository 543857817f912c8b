/*
 * Checks LocalDate day counting from the 1970 epoch, week days, stepping within and across months
 * and years, the bounds FIRST and LAST, and parsing of ISO dates, compact digits, epoch millis and
 * date-times.
 */
package com.calnolio.base.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class LocalDateTest
{
    @Test
    void localDateBeforeTheEpoch() throws IOException
    {
        LocalDate d = LocalDate.parse("1969-12-31");
        assertEquals(LocalDate.of(1969, 12, 31), d);
        // The day before the epoch is day -1.
        assertEquals(-1, d.epochDay());
        assertEquals(WeekDay.WEDNESDAY, d.weekDay());
        assertEquals(WeekDay.MONDAY, LocalDate.FIRST.weekDay());
        assertEquals("1970-01-01", d.next().toString());
        assertTrue(d.isBefore(d.next()) && LocalDate.of(1970, 1, 1).compareTo(LocalDate.of(1969, 1, 2)) > 0);
        // 1960 to 1970 is 10 years with three leap days, 1960, 1964 and 1968: 3650 + 3.
        assertEquals(-3653, LocalDate.of(1970, 1, 1).until(LocalDate.of(1960, 1, 1)));
        assertEquals("1960-02 --02-29 FEBRUARY", LocalDate.of(1960, 2, 29).monthOfYear() + " "
                + LocalDate.of(1960, 2, 29).dayOfMonth() + " " + LocalDate.of(1960, 2, 29).calendarMonth());
    }

    @Test
    void plusWithinTheMonthIntoTheNextAndBeyond()
    {
        assertEquals("1960-02-29", LocalDate.of(1960, 2, 28).plus(1).toString());
        // 1960-01-31 plus 29 lands on the leap day.
        assertEquals("1960-02-29", LocalDate.of(1960, 1, 31).plus(29).toString());
        assertEquals("2024-01-01", LocalDate.of(2023, 12, 31).plus(1).toString());
        assertEquals("2024-01-31", LocalDate.of(2023, 12, 31).plus(31).toString());
        // 1969 is no leap year, so 365 days back from 1970-03-01 give 1969-03-01 and one more
        // gives February 28.
        assertEquals("1969-02-28", LocalDate.of(1970, 3, 1).minus(366).toString());
        // FIRST and LAST bound the range; stepping past them throws.
        assertThrows(IllegalArgumentException.class, () -> LocalDate.FIRST.previous());
        assertThrows(IllegalArgumentException.class, () -> LocalDate.LAST.plus(1));
    }

    @Test
    void parseReadsDatesDigitsAndEpochMillis() throws IOException
    {
        assertEquals("1960-02-29", LocalDate.parse("19600229").toString());
        // A long number is read as epoch millis: 3653 days × 86400000 = 315619200000 before the
        // epoch.
        assertEquals("1960-01-01", LocalDate.parse("-315619200000").toString());
        // A time after T is ignored.
        assertEquals("1960-02-29", LocalDate.parse("1960-02-29T10:00:00").toString());
        // A date needs exactly ten chars or a T after them; 1960-2-29 has nine.
        assertEquals("could not parse '1960-2-29': length=10 or [T] expected",
                assertThrows(IOException.class, () -> LocalDate.parse("1960-2-29")).getMessage());
        assertEquals("not a leap year: year=2023, month=2, day=29",
                assertThrows(IllegalArgumentException.class, () -> LocalDate.of(2023, 2, 29)).getMessage());
        assertThrows(IllegalArgumentException.class, () -> LocalDate.of(1960, 4, 31));
    }
}
