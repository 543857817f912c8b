package com.calnolio.base.time;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
            assertEquals(b, Scotty.replicate(b));
            assertEquals(b, Scotty.materialize(Scotty.beam(TransporterSettings.of(Version.V1, Encoding.JSON), b), b.getClass()));
        }
    }

    @Test
    void epochMillisAreReadBeforeTheEpoch() throws IOException
    {
        assertEquals("1969-12-31T23:59:59.999Z", read("InstantInMillis:ln-2f1", InstantInMillis.class).toString());
        assertEquals("1969-12-31T23:59:59.999", read("LocalDateTimeInMillis:ln-4ko", LocalDateTimeInMillis.class).toString());
        assertEquals("1969-12-31T23:59:59Z", read("Instant:ln-4kq", Instant.class).toString());
    }

    private static <T extends Beamable> T read(String type, Class<T> c) throws IOException
    {
        return Scotty.materialize(("{\"" + type + "\":[\"value\",-1]}").getBytes(StandardCharsets.UTF_8), c);
    }
}
