/*
 * Checks instants in seconds and millis around the 1970 epoch, their conversion to and from local
 * date-times in the default time zone, and the range between FIRST and LAST that construction and
 * arithmetic keep.
 */
package com.calnolio.base.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class InstantTest
{
    @Test
    void instantInSecondsMovesByDurationsAcrossTheEpoch()
    {
        Instant i = Instant.of(1969, 12, 31, 23, 59, 59);
        // One second before the epoch is -1.
        assertEquals(-1, i.epochSeconds());
        assertEquals("1969-12-31T23:59:59Z", i.toString());
        assertEquals("1970-01-01T00:00:01Z", i.plus(Duration.of(2)).toString());
        assertEquals("1969-12-30T23:59:59Z", i.minus(Duration.of(86_400)).toString());
        // From 00:00:01 on January 1, 1970 back to midnight of December 31, 1969 is -86401 s,
        // printed PT-24H-1S.
        assertEquals("PT-24H-1S", Instant.of(1970, 1, 1, 0, 0, 1).until(Instant.of(1969, 12, 31, 0, 0, 0)).toString());
        // Depends on the clock, so it only checks that now lies after the start of 2020.
        assertTrue(Instant.now().compareTo(Instant.of(2020, 1, 1, 0, 0, 0)) > 0);
    }

    @Test
    void instantInMillisBeforeTheEpochFloorsItsSecond()
    {
        // -1 ms lies in second -1, at millisecond 999 of it, so the second is floored, not
        // truncated toward zero.
        InstantInMillis i = InstantInMillis.of(-1L);
        assertEquals("1969-12-31T23:59:59.999Z", i.toString());
        assertEquals(-1, i.epochSeconds());
        assertEquals(i, InstantInMillis.of(1969, 12, 31, 23, 59, 59, 999));
        assertEquals("1970-01-01T00:00:00.001Z", i.plus(DurationInMillis.of(2)).toString());
        // 1 - 1002 = -1001 ms, which is 23:59:58.999 on December 31, 1969.
        assertEquals("1969-12-31T23:59:58.999Z", InstantInMillis.of(1L).minus(DurationInMillis.of(1_002)).toString());
        // From 1 ms to -1001 ms is -1002 ms.
        assertEquals("PT-1.002S", InstantInMillis.of(1L).until(InstantInMillis.of(-1_001L)).toString());
    }

    @Test
    void localDateTimesAreInTheDefaultZone()
    {
        TimeZone zone = TimeZone.getDefault();
        // TimeZone.setDefault changes the whole JVM, so the old zone is restored in finally; a
        // fixed offset of one hour has no daylight saving.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
        try
        {
            // 23:00 UTC plus one hour is midnight of the next local day.
            assertEquals("1960-07-01T00:00:00", Instant.of(1960, 6, 30, 23, 0, 0).toLocalDateTime().toString());
            assertEquals("1970-01-01T00:59:59.999", InstantInMillis.of(-1L).toLocalDateTimeInMillis().toString());
            // Local midnight on June 1 is 23:00 UTC the day before; the last argument is millis
            // here and nanos in the next check.
            assertEquals("1960-05-31T23:00:00.005Z",
                    LocalDateTimeInMillis.of(1960, 6, 1, 0, 0, 0, 5).toInstantInMillis().toString());
            assertEquals("1960-05-31T23:00:00.000000005Z",
                    LocalDateTimeInNanos.of(1960, 6, 1, 0, 0, 0, 5).toInstantInNanos().toString());
        }
        finally
        {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void instantsStayWithin1753And9999()
    {
        assertEquals("1753-01-01T00:00:00.000Z", InstantInMillis.FIRST.toString());
        assertThrows(IllegalArgumentException.class, () -> Instant.of(1752, 12, 31, 23, 59, 59));
        // 1753-01-01 lies 79257 days before the epoch (217 years with 52 leap days), which is
        // -6847804800000 ms, so one ms less is refused.
        assertThrows(IllegalArgumentException.class, () -> InstantInMillis.of(-6_847_804_800_001L));
        assertThrows(IllegalArgumentException.class, () -> Instant.LAST.plus(Duration.of(1)));
        // Millis run from 0 to 999.
        assertThrows(IllegalArgumentException.class, () -> InstantInMillis.of(2000, 1, 1, 0, 0, 0, 1_000));
    }
}
