/*
 * Tests the TimeMachine epoch helpers and TimeSugar.parseDuration: negative epoch values must
 * round toward negative infinity, each day from 1753 to 9999 must convert to its date, and
 * durations must scale to the requested number of fractional digits.
 */
package com.calnolio.base.time._internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class TimeMachineTest
{
    @Test
    void epochArithmeticFloorsBeforeTheEpoch()
    {
        // Division floors, so -1 ms falls in second -1 and -1001 ms falls in second -2.
        assertEquals("-1 -1 -2 0", TimeMachine.calcEpochSecond(-1L) + " " + TimeMachine.calcEpochSecond(-1_000L) + " "
                + TimeMachine.calcEpochSecond(-1_001L) + " " + TimeMachine.calcEpochSecond(999L));
        // The remainder stays non-negative, so -1 ms leaves 999.
        assertEquals("999 0 1", TimeMachine.calcAbsMilliSecond(-1L) + " " + TimeMachine.calcAbsMilliSecond(-1_000L) + " "
                + TimeMachine.calcAbsMilliSecond(1L));
        assertEquals("-1 -1 -2 0", TimeMachine.calcEpochDay(-1L) + " " + TimeMachine.calcEpochDay(-86_400L) + " "
                + TimeMachine.calcEpochDay(-86_401L) + " " + TimeMachine.calcEpochDay(86_399L));
        assertEquals(86_399, TimeMachine.calcDaySecond(-1L));
        // Day -1 starts at -86400, and adding 5 seconds gives -86395.
        assertEquals(-86_395, TimeMachine.calcEpochSecond(-1, 5));
    }

    @Test
    void everyEpochDayFrom1753To9999IsItsDate()
    {
        // java.time is the reference here, and each date is packed as YYYYMMDD, so 1753-01-01
        // becomes 17530101.
        for (long day = LocalDate.of(1753, 1, 1).toEpochDay(); day <= LocalDate.of(9999, 12, 31).toEpochDay(); day++)
        {
            LocalDate d = LocalDate.ofEpochDay(day);
            assertEquals(d.getYear() * 10_000 + d.getMonthValue() * 100 + d.getDayOfMonth(), TimeMachine.calcYYYYMMDD((int) day));
        }
    }

    @Test
    void durationsParseSignedPartsAndFractions() throws IOException
    {
        assertEquals(-3_661, TimeSugar.parseDuration("PT-1H-1M-1S", 0));
        // The second argument sets the number of fractional digits, so -0.500 at 3 digits gives
        // -500.
        assertEquals(-500, TimeSugar.parseDuration("PT-0.500S", 3));
        assertEquals(1_500, TimeSugar.parseDuration("PT1.5S", 3));
        assertEquals(-1, TimeSugar.parseDuration("PT-0.000000001S", 9));
        // A fraction finer than the scale, a fraction on minutes, a day part and a missing T are
        // each rejected.
        assertThrows(IOException.class, () -> TimeSugar.parseDuration("PT1.5S", 0));
        assertThrows(IOException.class, () -> TimeSugar.parseDuration("PT1.5M", 3));
        assertThrows(IOException.class, () -> TimeSugar.parseDuration("PT1D", 0));
        assertThrows(IOException.class, () -> TimeSugar.parseDuration("P1S", 0));
    }
}
