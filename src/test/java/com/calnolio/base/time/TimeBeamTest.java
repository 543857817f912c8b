/*
 * Checks that each time type survives Scotty: replicated in memory, or beamed to JSON and
 * materialized again, it equals the original. The read helper wraps a raw JSON value under a type
 * key, as given, to check how numbers before the epoch and text forms are read. It also checks
 * which malformed forms fail as IOException and which as IllegalArgumentException.
 */
package com.calnolio.base.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.scotty.TransporterSettings.Encoding;
import com.calnolio.base.scotty.TransporterSettings.Version;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class TimeBeamTest
{
    @Test
    void everyTimeParticleBeamsAndReadsBack() throws IOException
    {
        MonthOfYear month = MonthOfYear.of(1960, 2);
        for (Beamable b : List.of(Instant.of(1960, 2, 29, 1, 2, 3), InstantInMillis.of(-1L), LocalDate.of(1960, 2, 29),
                LocalTime.of(1, 2, 3), LocalTimeInMillis.of(1, 2, 3, 4), LocalDateTime.of(LocalDate.of(1960, 2, 29), LocalTime.of(1, 2, 3)),
                LocalDateTimeInMillis.of(1960, 2, 29, 1, 2, 3, 4), Duration.of(-3_661), DurationInMillis.of(-500), Year.of(1960),
                month, MonthOfYearInterval.of(month, month.plus(13)), WeekOfYear.of(2020, 53), DayOfMonth.of(2, 29),
                CalendarMonth.FEBRUARY, WeekDay.SUNDAY))
        {
            // Replication is compared by equals.
            assertEquals(b, Scotty.replicate(b));
            // Beams with version 1 JSON settings, then materializes by the value's own class.
            assertEquals(b, Scotty.materialize(Scotty.beam(TransporterSettings.of(Version.V1, Encoding.JSON), b), b.getClass()));
        }
    }

    @Test
    void epochMillisAreReadBeforeTheEpoch() throws IOException
    {
        // -1 read as an InstantInMillis is one millisecond before the epoch; the same -1 gives
        // 23:59:59.999 as a local date-time in millis.
        assertEquals("1969-12-31T23:59:59.999Z", read("InstantInMillis:ln-2f1", "-1", InstantInMillis.class).toString());
        assertEquals("1969-12-31T23:59:59.999", read("LocalDateTimeInMillis:ln-4ko", "-1", LocalDateTimeInMillis.class).toString());
        // For Instant the same -1 gives 23:59:59, a whole second before the epoch.
        assertEquals("1969-12-31T23:59:59Z", read("Instant:ln-4kq", "-1", Instant.class).toString());
    }

    @Test
    void textFormsAreReadAndMalformedOnesRefused() throws IOException
    {
        assertEquals(Instant.of(1960, 2, 29, 1, 2, 3), read("Instant:ln-4kq", "\"1960-02-29T01:02:03Z\"", Instant.class));
        assertEquals("1960-02-29T01:02:03.400", read("LocalDateTimeInMillis:ln-4ko", "\"1960-02-29T01:02:03.4\"", LocalDateTimeInMillis.class).toString());
        // A full date is accepted for coarser types: 2021-01-03 lies in 2020w53, and 1960-02-29
        // gives its month and its year.
        assertEquals("2020w53 1960-02 1960", read("WeekOfYear:ln-345", "\"2021-01-03\"", WeekOfYear.class) + " "
                + read("MonthOfYear:ln-2ui", "\"1960-02-29\"", MonthOfYear.class) + " " + read("Year:ln-38u", "\"1960-02-29\"", Year.class));
        // A one-digit hour fails the text parse with an IOException naming the missing ':'.
        assertEquals("could not parse '1:02:03Z': ':' expected at 2, was 0",
                assertThrows(IOException.class, () -> read("Instant:ln-4kq", "\"1960-02-29T1:02:03Z\"", Instant.class)).getMessage());
        // A space in place of T, and a one-digit month, also fail as IOException.
        assertThrows(IOException.class, () -> read("LocalDateTimeInMillis:ln-4ko", "\"1960-02-29 01:02:03.004\"", LocalDateTimeInMillis.class));
        assertThrows(IOException.class, () -> read("DayOfMonth:ln-2uj", "\"--2-29\"", DayOfMonth.class));
        // February 30 passes the text format but fails the date check, so it is an
        // IllegalArgumentException.
        assertEquals("Invalid day: was 30", assertThrows(IllegalArgumentException.class,
                () -> read("InstantInMillis:ln-2f1", "\"1960-02-30T01:02:03.004Z\"", InstantInMillis.class)).getMessage());
        // 2021w53 parses, but 2021 has no week 53, so it fails as an argument.
        assertThrows(IllegalArgumentException.class, () -> read("WeekOfYear:ln-345", "\"2021w53\"", WeekOfYear.class));
    }

    private static <T extends Beamable> T read(String type, String json, Class<T> c) throws IOException
    {
        // Puts the JSON value as the value field of an array under the type key, encodes it as
        // UTF-8 and materializes it as c.
        return Scotty.materialize(("{\"" + type + "\":[\"value\"," + json + "]}").getBytes(StandardCharsets.UTF_8), c);
    }
}
