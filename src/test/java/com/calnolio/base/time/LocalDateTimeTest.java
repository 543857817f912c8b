/*
 * Checks local times that wrap around midnight and local date-times in millis and nanos stepping
 * across the 1970 epoch, with their distances, text forms and bounds.
 */
package com.calnolio.base.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class LocalDateTimeTest
{
    @Test
    void localTimesWrapAroundMidnight() throws IOException
    {
        // Times wrap: 23:59:59 plus 2 s is 00:00:01, and 00:00:01 minus 2 s is 23:59:59.
        assertEquals("00:00:01", LocalTime.of(23, 59, 59).plus(Duration.of(2)).toString());
        assertEquals("23:59:59", LocalTime.of(0, 0, 1).minus(Duration.of(2)).toString());
        // until counts forward without wrapping: 23:00:00 - 00:00:01 = 82799 s.
        assertEquals("PT22H59M59S", LocalTime.of(0, 0, 1).until(LocalTime.parse("23:00:00")).toString());
        // A one-digit fraction means tenths: .7 is 700 ms.
        assertEquals("12:34:56.700", LocalTimeInMillis.parse("12:34:56.7").toString());
        // The fourth argument is nanos, so 999 prints at the far end of nine digits.
        assertEquals("23:59:59.000000999", LocalTimeInNanos.of(23, 59, 59, 999).toString());
        assertThrows(IllegalArgumentException.class, () -> LocalTime.of(24, 0, 0));
        // Hours need two digits; 24 parses but is refused as a value, so it fails as an argument
        // instead.
        assertThrows(IOException.class, () -> LocalTime.parse("1:02:03"));
        assertThrows(IllegalArgumentException.class, () -> LocalTime.parse("24:00:00"));
        assertThrows(IllegalArgumentException.class, () -> LocalTimeInMillis.of(0, 0, 0, 1_000));
    }

    @Test
    void localDateTimeInMillisAcrossTheEpoch()
    {
        LocalDateTimeInMillis t = LocalDateTimeInMillis.of(1970, 1, 1, 0, 0, 0, 0);
        assertEquals("1969-12-31T23:59:59.999", t.minus(DurationInMillis.of(1)).toString());
        assertEquals(t, LocalDateTimeInMillis.of(1969, 12, 31, 23, 59, 59, 999).plus(DurationInMillis.of(1)));
        // From 1970 back to 1969-01-01T00:00:00.001 is 365 days less 1 ms: -(8760 h - 1 ms),
        // printed as -8759 h -59 min -59.999 s.
        assertEquals("PT-8759H-59M-59.999S", t.until(LocalDateTimeInMillis.of(1969, 1, 1, 0, 0, 0, 1)).toString());
        // compareTo answers exactly -1, not just any negative number.
        assertEquals(-1, t.minus(DurationInMillis.of(1)).compareTo(t));
        assertThrows(IllegalArgumentException.class, () -> LocalDateTimeInMillis.LAST.plus(DurationInMillis.of(1)));
    }

    @Test
    void localDateTimeInNanosAcrossTheEpoch()
    {
        LocalDateTimeInNanos t = LocalDateTimeInNanos.of(1970, 1, 1, 0, 0, 0, 0);
        assertEquals("1969-12-31T23:59:59.999999999", t.minus(DurationInNanos.of(1)).toString());
        assertEquals(t, LocalDateTimeInNanos.of(1969, 12, 31, 23, 59, 59, 999_999_999).plus(DurationInNanos.of(1)));
        // From 1970 midnight back to 23:59:58.000000001 is 2 s less 1 ns.
        assertEquals("PT-1.999999999S", t.until(LocalDateTimeInNanos.of(1969, 12, 31, 23, 59, 58, 1)).toString());
        assertEquals(-1, t.minus(DurationInNanos.of(1)).compareTo(t));
    }
}
